/*
 * Stand-in for the Places SDK's Place (its answers come from a Google server, absent here): a
 * place found through the platform Geocoder, with a name, an address and a position. Its id is the
 * text it was found by. A place has no photo.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

public final class Place {

    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG, PHOTO_METADATAS
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    public Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public List<PhotoMetadata> getPhotoMetadatas() {
        return Collections.emptyList();
    }
}
