/*
 * Stand-in for the Places SDK's PlacesClient (its answers come from a Google server, absent here):
 * a place id, the text a place was found by, is resolved through the platform Geocoder. A place
 * has no photo, so fetching one fails.
 */
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PlacesClient {

    /** Status codes: the Geocoder could not be reached, and any other failure (nothing found). */
    private static final int NETWORK_ERROR = 7, ERROR = 13;

    private final Context context;

    public PlacesClient(Context context) {
        this.context = context;
    }

    /**
     * The Geocoder's first match for the id, named by its feature name (else by the id) and
     * addressed by its address lines. From Android 13 the Geocoder answers through a listener.
     */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        Task<FetchPlaceResponse> task = new Task<>();
        Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(request.placeId, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    finish(task, request.placeId, found);
                }

                @Override
                public void onError(String message) {
                    task.finish(null, new ApiException(new Status(NETWORK_ERROR, message)));
                }
            });
        } else {
            try {
                // Before Android 13 the blocking Geocoder lookup runs on the caller's thread, so
                // fetchPlace returns only after it ends, unlike the SDK, whose fetch returns at
                // once.
                finish(task, request.placeId, geocoder.getFromLocationName(request.placeId, 1));
            } catch (IOException e) {
                task.finish(null, new ApiException(new Status(NETWORK_ERROR, e.getMessage())));
            }
        }
        return task;
    }

    public Task<FetchPhotoResponse> fetchPhoto(FetchPhotoRequest request) {
        return new Task<>(null, new ApiException(new Status(ERROR, "a place has no photo")));
    }

    private static void finish(Task<FetchPlaceResponse> task, String placeId, List<Address> found) {
        if (found == null || found.isEmpty() || !found.get(0).hasLatitude() || !found.get(0).hasLongitude()) {
            task.finish(null, new ApiException(new Status(ERROR, "no place for " + placeId)));
            return;
        }
        Address address = found.get(0);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        String name = address.getFeatureName() != null ? address.getFeatureName() : placeId;
        task.finish(new FetchPlaceResponse(new Place(placeId, name, lines.isEmpty() ? null : String.join(", ", lines),
                new LatLng(address.getLatitude(), address.getLongitude()))), null);
    }
}
