/*
 * Holds one saved place, with a getter and a setter for each field and no checks; every field
 * starts as 0 or null until it is set.
 */
package places;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Marker;

/**
 * A saved place: its category, name, address, location text "(lat,lng)" and picture. A screen
 * that shows the place on its map keeps the place's marker with it; the marker is not stored.
 */
public class SavedPlace {
    private int id;
    /**
     * All four are kept exactly as given; location is plain text and is neither parsed nor checked
     * here.
     */
    private String category, name, address, location;
    private Bitmap icon;
    /**
     * Null until setMarker is called; it is the same Marker object the map draws, so changes made
     * through it show on that map.
     */
    private Marker marker;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
