/*
 * Opens ElevationMapsActivity and drives it by typing coordinates into its four fields, using the
 * menu and dragging markers, while the elevation requests go to a WebApiServer on loopback. The
 * server's base URL reaches the app through the maps.api.base system property, set before every
 * test and cleared after it. Heights on the chart are compared with WebApiServer.height converted
 * by FEET, and distances with Location.distanceBetween. chart waits for a chart fragment that
 * differs from the one passed in, so a test can tell a redrawn profile from the old one. The tests
 * also cover a server error, the 40 km limit and a German locale without location permission.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velritia.trackassistant.GPStrackingprofiling.guide.ElevationProfile.ElevationMapsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import webapi.WebApiServer;

/** The elevation profile, opened from Home, asking the Elevation stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ElevationProfileTest {

    /**
     * Feet per metre; the chart's heights are the server's metres times this.
     */
    private static final float FEET = 3.281f;
    private WebApiServer server;
    private ElevationMapsActivity screen;

    @Before
    public void start() throws Exception {
        server = WebApiServer.start();
        // Set before the activity opens, so even its first request goes to this server.
        System.setProperty("maps.api.base", server.base());
        StartApp.grantPermissions();
        screen = (ElevationMapsActivity) StartApp.open(new Intent(RuntimeEnvironment.getApplication(), ElevationMapsActivity.class));
    }

    @After
    public void stop() {
        // Cleared so the property cannot leak into tests that follow in the same JVM.
        System.clearProperty("maps.api.base");
        server.stop();
    }

    private void typePoints(String lat1, String lng1, String lat2, String lng2) {
        type(R.id.latitude_point1, lat1);
        type(R.id.longitude_point1, lng1);
        type(R.id.latitude_point2, lat2);
        type(R.id.longitude_point2, lng2);
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The heights the chart shows, once a new chart is in. */
    private List<PointValue> chart(Fragment before) throws InterruptedException {
        // Passing the previous helper fragment, or null for the first chart, makes the wait hold
        // only once a different, non-null chart is visible.
        MapLayers.waitFor(() -> screen.helper != before && screen.helper != null && screen.helper.isVisible());
        // Only the first line of the chart data carries the profile.
        return ((LineChartView) screen.helper.getView()).getLineChartData().getLines().get(0).getValues();
    }

    private static float km(double lat1, double lng1, double lat2, double lng2) {
        float[] metres = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, metres);
        // distanceBetween fills index 0 with metres; dividing by 1000 matches the chart's x values
        // in kilometres.
        return metres[0] / 1000;
    }

    @Test
    public void heightsBetweenTwoTypedPointsAreDrawnAndRedrawnAfterMovingAPoint() throws Exception {
        type(R.id.latitude_point1, "46.5");
        type(R.id.longitude_point1, "7.9");
        type(R.id.latitude_point2, "46.55");
        type(R.id.longitude_point2, "7.95");
        // Typing the fourth field is enough to request a profile; no menu item is tapped first.
        List<PointValue> profile = chart(null);

        // The profile is sampled at 64 points: x runs from 0 at point 1 to the full distance at
        // index 63, about 6.8 km for these points.
        assertEquals(64, profile.size());
        assertEquals(0, profile.get(0).getX(), 1e-6);
        assertEquals(WebApiServer.height(46.5, 7.9) * FEET, profile.get(0).getY(), 0.01);
        assertEquals(km(46.5, 7.9, 46.55, 7.95), profile.get(63).getX(), 0.01);
        assertEquals(WebApiServer.height(46.55, 7.95) * FEET, profile.get(63).getY(), 0.01);

        // Show profile after moving a point draws the new profile
        Fragment first = screen.helper;
        type(R.id.latitude_point2, "46.53");
        // Changing a field alone is not checked here; the menu item draws the new profile.
        shadowOf(screen).clickMenuItem(R.id.elev_tracks_id);
        profile = chart(first);

        assertNotSame(first, screen.helper);
        assertEquals(64, profile.size());
        assertEquals(WebApiServer.height(46.53, 7.95) * FEET, profile.get(63).getY(), 0.01);
    }

    @Test
    public void aServerErrorShowsNoProfile() throws Exception {
        // Changed after the screen opened, so this test relies on the URL being read when the
        // request is made.
        System.setProperty("maps.api.base", server.base() + "/none"); // answers 404
        typePoints("46.5", "7.9", "46.55", "7.95");
        // Waiting for the progress dialog to close makes sure the failed request has finished
        // before the check.
        MapLayers.waitFor(() -> !screen.progressDialog.isShowing());
        StartApp.pass(1);
        // No LineChartView anywhere inside the graph container means no profile was drawn.
        assertNull(Screens.find(screen.findViewById(R.id.height_graph_fragment), LineChartView.class));
    }

    @Test
    public void afterARefreshTheMenuDrawsTheProfileOfPointsEditedByTyping() throws Exception {
        typePoints("46.5", "7.9", "46.55", "7.95");
        chart(null);
        // This menu item starts a new activity, which is opened as the new screen under test.
        shadowOf(screen).clickMenuItem(R.id.add_marker_id);
        screen = (ElevationMapsActivity) StartApp.open(shadowOf(screen).getNextStartedActivity());
        // over 40 km apart: a warning and no profile, until Point 1's latitude is typed anew
        typePoints("46.0", "7.9", "46.55", "7.95");
        // Latitude 46.0 to 46.55 is about 61 km; going back to 46.5 brings the points to about 7
        // km, under the limit.
        type(R.id.latitude_point1, "46.5");
        shadowOf(screen).clickMenuItem(R.id.elev_tracks_id);

        assertEquals(WebApiServer.height(46.5, 7.9) * FEET, chart(null).get(0).getY(), 0.01);
    }

    @Test
    public void withoutLocationPermissionPlacesShowAndDraggingPointOneInGermanMovesPointOne() throws Exception {
        Screens.savePlace("Hut", "park", "Hut road", "lat/lng: (46.6,7.9)");
        // The German setting is stored before the screen opens, so its marker titles come out in
        // German, such as Punkt 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("locale", 0).edit().putString("language", "de").commit();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Locale before = Locale.getDefault();
        screen = (ElevationMapsActivity) StartApp.open(new Intent(RuntimeEnvironment.getApplication(), ElevationMapsActivity.class));
        // Opening in German changes the JVM's default locale, so the earlier one is put back for
        // the rest of the run.
        Locale.setDefault(before);
        List<String> titles = MapLayers.titles(MapLayers.markers(screen.map));
        assertTrue(titles.toString(), titles.contains("Hut"));

        // 46.5 to 47.0 is about 56 km, so no request is made, yet both markers still get placed.
        typePoints("46.5", "7.9", "47.0", "7.9"); // over 40 km: no request
        // The marker is found by its German title, not by position in the list.
        Marker one = MapLayers.markers(screen.map).get(MapLayers.titles(MapLayers.markers(screen.map)).indexOf("Punkt 1"));
        GoogleMap.OnMarkerDragListener drag = MapLayers.read(screen.map, "markerDragListener");
        // The full start, drag and end sequence is replayed on the listener that the map holds.
        drag.onMarkerDragStart(one);
        one.setPosition(new LatLng(46.52, 7.91));
        drag.onMarkerDrag(one);
        drag.onMarkerDragEnd(one);
        assertEquals("46.52", Screens.text(screen, R.id.latitude_point1));
        // Only point 1's field changes; point 2 keeps what was typed.
        assertEquals("47.0", Screens.text(screen, R.id.latitude_point2));
    }
}
