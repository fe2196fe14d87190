/*
 * Tests the My Places screen: adding a place at the map centre through the form, deleting one only
 * after Yes, stopping its GPS updates on destroy, opening from a link without a place, and
 * recycled category rows. Places are written through TrackDatabase before the screen opens, or by
 * the form, and read back from the database and from the map's marker list via MapLayers. The
 * open() helper goes through the landing screen first, as the app does, and returns the activity
 * controller so a test can drive the screen's lifecycle.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.NearbyPlaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import places.SavedPlace;
import tracker.storage.TrackDatabase;

/** My Places, opened from Home with the last position. */
@RunWith(RobolectricTestRunner.class)
public class MyPlacesTest {

    @Test
    public void placeAddedAtMapCentreThroughTheFormIsStoredAndShown() throws Exception {
        StartApp.grantPermissions();
        // The landing screen is followed three steps before My Places is opened with its context.
        Activity landing = StartApp.follow(StartApp.launch(), 3);
        // The coordinates are passed as boxed Double extras, the position the screen starts from.
        NearbyPlaces screen = (NearbyPlaces) StartApp.open(new Intent(landing, NearbyPlaces.class)
                .putExtra("lati", Double.valueOf(48.2)).putExtra("longi", Double.valueOf(11.5)));

        shadowOf(screen).clickMenuItem(R.id.custom);
        screen.findViewById(R.id.marker_position).performClick();
        StartApp.pass(1);
        // The marker-position button fills the location field from the map centre in the same
        // "lat/lng: (lat,lng)" form that is stored.
        assertEquals("lat/lng: (48.2,11.5)", ((TextView) screen.findViewById(R.id.place_location)).getText().toString());
        ((EditText) screen.findViewById(R.id.place_name)).setText("Old Fort");
        Spinner category = screen.findViewById(R.id.place_category);
        // Index 20 is expected to be the Parks entry; the shown label is stored as the category
        // "park".
        category.setSelection(20);
        assertEquals(screen.getString(R.string.Parks), category.getSelectedItem());
        screen.findViewById(R.id.place_save).performClick();
        StartApp.pass(1);

        List<SavedPlace> stored = new TrackDatabase(screen).getAllPlaces();
        assertEquals(1, stored.size());
        assertEquals("Old Fort", stored.get(0).getName());
        assertEquals("park", stored.get(0).getCategory());
        assertEquals("lat/lng: (48.2,11.5)", stored.get(0).getLocation());
        // After a save the form's views are gone, so finding the save button gives null.
        assertNull("the form is closed", screen.findViewById(R.id.place_save));
        List<Marker> markers = MapLayers.markers(screen.map);
        assertEquals(1, markers.size());
        assertEquals("Old Fort", markers.get(0).getTitle());
        assertEquals(48.2, markers.get(0).getPosition().latitude, 0);
        assertEquals(11.5, markers.get(0).getPosition().longitude, 0);
    }

    /** My Places opened by the intent given, after the landing screen as in the app. */
    private static ActivityController<NearbyPlaces> open(Intent intent) throws Exception {
        StartApp.grantPermissions();
        StartApp.follow(StartApp.launch(), 3);
        ActivityController<NearbyPlaces> controller = Robolectric.buildActivity(NearbyPlaces.class,
                intent.setClass(RuntimeEnvironment.getApplication(), NearbyPlaces.class)).setup();
        StartApp.pass(1);
        return controller;
    }

    @Test
    public void deletingAPlaceWaitsForYesAndLeavingTheScreenStopsItsGps() throws Exception {
        Screens.savePlace("Old Fort", "park", "Fort road", "lat/lng: (48.2,11.5)");
        ActivityController<NearbyPlaces> controller = open(new Intent().putExtra("lati", 48.2).putExtra("longi", 11.5));
        NearbyPlaces screen = controller.get();
        Marker fort = MapLayers.markers(screen.map).get(0);
        // The marker click listener is read from the map and called directly.
        GoogleMap.OnMarkerClickListener taps = MapLayers.read(screen.map, "markerClickListener");
        TrackDatabase places = new TrackDatabase(screen);
        // No comes first: the place survives it, so the same marker can be tapped again for the
        // Yes round, which removes both the row and the marker.
        for (int answer : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            taps.onMarkerClick(fort);
            screen.findViewById(R.id.btn_delete).performClick();
            StartApp.pass(1);
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
            StartApp.pass(1);
            boolean kept = answer == DialogInterface.BUTTON_NEGATIVE;
            assertEquals(kept ? 1 : 0, places.getAllPlaces().size());
            assertEquals(kept, MapLayers.markers(screen.map).contains(fort));
        }

        LocationManager gps = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // While resumed, the screen itself is a registered location listener.
        assertTrue(shadowOf(gps).getRequestLocationUpdateListeners().contains(screen));
        // After pause, stop and destroy, the screen must no longer be registered with the location
        // manager.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(gps).getRequestLocationUpdateListeners().contains(screen));
    }

    @Test
    public void aLinkWithoutAPlaceOpensTheScreenWithTheSavedPlaces() throws Exception {
        Screens.savePlace("Old Fort", "park", "Fort road", "lat/lng: (48.2,11.5)");
        // A view link carries no lati/longi extras, so the screen has no place to start from and
        // must still show the stored place as a marker.
        NearbyPlaces screen = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.example/places"))).get();
        assertEquals(List.of("Old Fort"), MapLayers.titles(MapLayers.markers(screen.map)));
    }

    @Test
    public void categoryRowsScrolledBackShowNoSavedPlacesGrid() throws Exception {
        SavedPlace fort = new SavedPlace();
        fort.setName("Old Fort");
        fort.setCategory("park");
        fort.setAddress("Fort road");
        fort.setLocation("lat/lng: (48.2,11.5)");
        // Inserted straight into the database with a bitmap icon, so the grid has an entry with a
        // picture to bind.
        fort.setIcon(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        new TrackDatabase(RuntimeEnvironment.getApplication()).insertPlace(fort);
        NearbyPlaces screen = open(new Intent()).get();
        RecyclerView rows = screen.findViewById(R.id.horizontal_recycler_view);
        // The adapter is set from work on another thread, so the test waits for it.
        MapLayers.waitFor(() -> rows.getAdapter() != null);
        // The last row is the custom row; every other row is a category row.
        int last = rows.getAdapter().getItemCount() - 1;
        // a list 300 px high shows a few rows, so scrolling to the end and back reuses their holders
        for (int row : new int[]{0, last, 0}) {
            rows.scrollToPosition(row);
            // Each pass measures and lays out at 1080 by 300 px so the scroll takes effect and the
            // rows in view are bound before they are checked.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 300);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View shown = rows.getChildAt(i);
                boolean custom = rows.getChildAdapterPosition(shown) == last;
                // Only the custom row shows its custom part; every other row must show its main
                // part, even when bound into a holder that last showed the custom row.
                assertEquals(custom ? View.VISIBLE : View.GONE, shown.findViewById(R.id.llcustom).getVisibility());
                assertEquals(custom ? View.GONE : View.VISIBLE, shown.findViewById(R.id.llmain).getVisibility());
            }
        }
    }
}
