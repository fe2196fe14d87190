/*
 * A plain record shared with GroupManager in the same package: GroupManager writes the fields
 * directly, while other packages read them through the getters. marker and polyline hold the map
 * objects currently drawn for this person, so they must be removed from the map before being
 * replaced.
 */
package mqtt.tracking;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * One person of the live group: the id, name and picture of their "person:" profile, and the
 * places their location messages have reported. The location stays null until the first one
 * arrives.
 */
public class PersonItem {
    String id = "";
    String name = "";
    /**
     * GroupManager always passes a non-null picture, falling back to the default one.
     */
    Bitmap avatar;
    LatLng location = null;

    // set once the person's own profile has arrived, not just a placeholder
    boolean profileKnown = false;
    // every reported place, oldest first; drawn as the trail
    List<LatLng> path = new ArrayList<>();
    /**
     * Null while nothing is drawn; showPerson removes both and sets them to null before drawing
     * again.
     */
    Marker marker;
    Polyline polyline;

    public PersonItem(String id, String name, Bitmap avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public Bitmap getAvatar() {
        return avatar;
    }
    public LatLng getLocation() {
        return location;
    }
}
