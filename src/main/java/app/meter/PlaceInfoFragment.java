/*
 * Builds the save-place form from its arguments and, on OK, turns the fields into a SavedPlace
 * stored through TrackDatabase. The category spinner lists the translated LABELS. The chosen
 * position indexes CATEGORIES to find the stored category, falling back to that label's text where
 * CATEGORIES holds null. The picked picture is kept in a field between the picker callback and the
 * save.
 */
package app.meter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.NearbyPlaces;
import com.velritia.trackassistant.GPStrackingprofiling.guide.R;

import places.SavedPlace;
import tracker.storage.TrackDatabase;

import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;

/**
 * Form that saves the place under the map centre marker to My Places. It opens with the arguments
 * "name", "address" and "location" (the marker's "lat/lng: (a,b)" text); the user can change the
 * name and address, pick a category and add a picture. OK stores the place and goes back to the
 * map, which then shows it; Cancel only goes back.
 */
public class PlaceInfoFragment extends Fragment {
    /**
     * The database categories in the order of the category panel. For the five categories whose
     * panel tile searches by its own label text, the label is stored (null here).
     */
    static final String[] CATEGORIES = {"airport", "atm", "bank", null, "book_store", "movie_theater", null,
            "embassy", null, "gas_station", "gym", "cemetery", "hindu_temple", "Home", "hospital", null, "mosque",
            "museum", "Office", "parking", "park", "pharmacy", "Plot", "police", "post_office", null, "restaurant",
            "school", "shopping_mall", "university", "others"};
    /**
     * Spinner labels, one for each CATEGORIES entry at the same index. Both arrays hold 31 entries
     * and must stay in step, because one spinner position indexes both.
     */
    static final int[] LABELS = {R.string.Airports, R.string.ATMs, R.string.Banks, R.string.Building,
            R.string.BookStore, R.string.Cinemas, R.string.Crossing, R.string.Embassy, R.string.Factory,
            R.string.GasStations, R.string.Gyms, R.string.Graveyard, R.string.HinduTemple, R.string.home,
            R.string.Hospitals, R.string.Market, R.string.Mosques, R.string.Museums, R.string.office,
            R.string.Parking, R.string.Parks, R.string.Pharmacy, R.string.plot, R.string.PoliceStation,
            R.string.PostOffices, R.string.RailwayStation, R.string.Restaurants, R.string.Schools,
            R.string.ShoppingMalls, R.string.Universities, R.string.Others};

    NearbyPlaces activity;
    /**
     * Null until a picture is picked; a place saved without one stores a null icon.
     */
    Bitmap picture;
    ImageView pictureView;

    public PlaceInfoFragment(NearbyPlaces activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_info, container, false);
        final EditText nameField = view.findViewById(R.id.place_name);
        final EditText addressField = view.findViewById(R.id.place_address);
        final Spinner categorySpinner = view.findViewById(R.id.place_category);
        // getArguments must be set before the view is made. The location text is stored on the
        // place unchanged.
        final String location = getArguments().getString("location");
        pictureView = view.findViewById(R.id.place_picture);
        nameField.setText(getArguments().getString("name"));
        addressField.setText(getArguments().getString("address"));
        ((TextView) view.findViewById(R.id.place_location)).setText(location);

        // The labels are resolved once per view in the current resources' language, so the text
        // stored for a null category is in that language.
        final String[] labels = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            labels[i] = getResources().getString(LABELS[i]);
        }
        categorySpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, labels));
        // "others" is preselected.
        categorySpinner.setSelection(CATEGORIES.length - 1);

        // Picking again replaces the earlier picture. The picker dialog is shown through the
        // activity's fragment manager.
        pictureView.setOnClickListener(v -> PickImageDialog.build(new PickSetup())
                .setOnPickResult(result -> {
                    picture = result.getBitmap();
                    pictureView.setImageBitmap(picture);
                }).show(activity.getSupportFragmentManager()));

        view.findViewById(R.id.place_save).setOnClickListener(v -> {
            int position = categorySpinner.getSelectedItemPosition();
            SavedPlace place = new SavedPlace();
            // CATEGORIES holds null at position 3, so the stored category there is labels[3], the
            // text of R.string.Building; position 0 stores airport.
            place.setCategory(CATEGORIES[position] != null ? CATEGORIES[position] : labels[position]);
            place.setName(nameField.getText().toString());
            place.setAddress(addressField.getText().toString());
            place.setLocation(location);
            place.setIcon(picture);
            // The place is stored before reloadCategories runs, so the reload can include it.
            new TrackDatabase(activity).insertPlace(place);
            // The panel's row of places with pictures is rebuilt, and back redraws the saved
            // places on the map and refreshes the search suggestions.
            activity.reloadCategories();
            activity.onBackPressed();
        });
        // Cancel discards the fields and any picked picture without touching the database.
        view.findViewById(R.id.place_cancel).setOnClickListener(v -> activity.onBackPressed());
        return view;
    }
}
