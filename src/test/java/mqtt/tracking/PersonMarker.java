package mqtt.tracking;

import com.google.android.gms.maps.model.Marker;

/** For tests: the marker that GroupManager put on the map for a person (null while none is shown). */
public class PersonMarker {

    public static Marker of(PersonItem person) {
        return person.marker;
    }
}
