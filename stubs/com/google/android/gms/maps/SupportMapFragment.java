/*
 * Stand-in for the Maps SDK's SupportMapFragment (its renderer needs Play services, absent here):
 * it shows a plain view and hands its GoogleMap stand-in to every getMapAsync callback.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** The callback gets the map on the main thread, after the caller has returned. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Any thread may call this here, while the SDK requires getMapAsync to be called on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
