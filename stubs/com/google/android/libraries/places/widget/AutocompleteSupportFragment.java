/*
 * Stand-in for the Places SDK's AutocompleteSupportFragment (its suggestions come from a Google
 * server, absent here): a one-line text field. When the user submits the typed text, it is
 * resolved through the stand-in PlacesClient (the platform Geocoder) and the listener gets the
 * place, which the field then shows by name, or the error.
 */
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.List;

public class AutocompleteSupportFragment extends Fragment {

    private List<Place.Field> placeFields;
    private PlaceSelectionListener listener;
    private CharSequence hint;
    private CharSequence text;
    private EditText field;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        field = new EditText(inflater.getContext());
        field.setSingleLine(true);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        field.setHint(hint);
        field.setText(text);
        // Any editor action, not only the search key, submits the text as it stands.
        field.setOnEditorActionListener((view, actionId, event) -> {
            search(view.getText().toString());
            return true;
        });
        return field;
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (field != null) {
            field.setHint(hint);
        }
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (field != null) {
            field.setText(text);
        }
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void search(String query) {
        if (listener == null) {
            return;
        }
        // No suggestions are offered: the typed text itself is the query, and the Geocoder's first
        // match becomes the selection.
        Places.createClient(requireContext()).fetchPlace(FetchPlaceRequest.builder(query, placeFields).build())
                .addOnSuccessListener(response -> {
                    setText(response.getPlace().getName());
                    listener.onPlaceSelected(response.getPlace());
                })
                .addOnFailureListener(e -> listener.onError(((ApiException) e).getStatus()));
    }
}
