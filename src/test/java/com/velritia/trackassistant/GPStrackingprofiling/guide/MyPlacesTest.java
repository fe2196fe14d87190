package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.NearbyPlaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import places.Place2;
import tracker.storage.TrackDatabase;

/** My Places, opened from Home with the last position. */
@RunWith(RobolectricTestRunner.class)
public class MyPlacesTest {

    @Test
    public void placeAddedAtMapCentreThroughTheFormIsStoredAndShown() throws Exception {
        StartApp.grantPermissions();
        Activity landing = StartApp.follow(StartApp.launch(), 3);
        NearbyPlaces screen = (NearbyPlaces) StartApp.open(new Intent(landing, NearbyPlaces.class)
                .putExtra("lati", Double.valueOf(48.2)).putExtra("longi", Double.valueOf(11.5)));

        shadowOf(screen).clickMenuItem(R.id.custom);
        screen.findViewById(R.id.marker_position).performClick();
        StartApp.pass(1);
        assertEquals("lat/lng: (48.2,11.5)", ((TextView) screen.findViewById(R.id.place_location)).getText().toString());
        ((EditText) screen.findViewById(R.id.place_name)).setText("Old Fort");
        Spinner category = screen.findViewById(R.id.place_category);
        category.setSelection(20);
        assertEquals(screen.getString(R.string.Parks), category.getSelectedItem());
        screen.findViewById(R.id.place_save).performClick();
        StartApp.pass(1);

        List<Place2> stored = new TrackDatabase(screen).getAllPlaces();
        assertEquals(1, stored.size());
        assertEquals("Old Fort", stored.get(0).getName());
        assertEquals("park", stored.get(0).getCategory());
        assertEquals("lat/lng: (48.2,11.5)", stored.get(0).getLocation());
        assertNull("the form is closed", screen.findViewById(R.id.place_save));
        List<Marker> markers = MapLayers.markers(screen.map);
        assertEquals(1, markers.size());
        assertEquals("Old Fort", markers.get(0).b());
        assertEquals(48.2, markers.get(0).a().latitude, 0);
        assertEquals(11.5, markers.get(0).a().longitude, 0);
    }
}
