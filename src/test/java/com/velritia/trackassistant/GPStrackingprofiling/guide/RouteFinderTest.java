/*
 * Drives the route screen end to end under Robolectric. Each test starts a local web API server
 * and points the app at it through the maps.api.base system property. It then reaches the landing
 * screen, saves a place, and opens RouteFinder with a fixed start coordinate. Places are picked
 * from the spinners, Go is tapped, and the test checks the drawn polyline, the markers and the
 * stored request URL. start and stop must bracket every test so neither the property nor the
 * server leaks into the next one. The first test feeds a GPS location through LocationService
 * first; the second turns GPS off and routes between two saved places.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.RouteFinder;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Service.LocationService;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import webapi.WebApiServer;

/** The route finder, opened from Home, asking the Directions stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class RouteFinderTest {

    /**
     * A new server is started in start and stopped in stop. Its base address is both the property
     * value and the prefix of the route URL the first test expects to find stored.
     */
    private WebApiServer server;
    /**
     * The screen the splash opens after three seconds of looper time. Intents and the location
     * manager are taken from it.
     */
    private Activity landing;

    @Before
    public void start() throws Exception {
        server = WebApiServer.start();
        // Set before any screen opens, because the stored route URL is expected to begin with this
        // address. stop clears it so later tests see no value.
        System.setProperty("maps.api.base", server.base());
        StartApp.grantPermissions();
        landing = StartApp.follow(StartApp.launch(), 3);
        // This location string is the one whose coordinates must come back as the route
        // destination and as the last route point.
        Screens.savePlace("Lake", "park", "Lake road", "lat/lng: (31.60123456,74.40123456)");
    }

    @After
    public void stop() {
        System.clearProperty("maps.api.base");
        server.stop();
    }

    /**
     * Both extras are boxed Doubles. With GPS on, the first test expects the route to start at
     * exactly these coordinates, within 1e-5.
     */
    private RouteFinder open() {
        return (RouteFinder) StartApp.open(new Intent(landing, RouteFinder.class)
                .putExtra("lati", Double.valueOf(31.520412345)).putExtra("longi", Double.valueOf(74.358712345)));
    }

    /** Opens a saved-place list by its button and picks the place at the position (1 = first). */
    private static void pick(RouteFinder screen, int button, int spinner, int position) {
        // The list's button is clicked before the selection is set, as a user would do it.
        screen.findViewById(button).performClick();
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
    }

    /** Taps Go and returns the line drawn once the answer is in. */
    private static List<LatLng> go(RouteFinder screen) throws InterruptedException {
        screen.findViewById(R.id.button5).performClick();
        // The answer arrives later, so the test polls until the route picture is visible before it
        // reads the map. Read earlier, the map would hold no line yet.
        MapLayers.waitFor(() -> screen.findViewById(R.id.imageview).getVisibility() == View.VISIBLE);
        List<com.google.android.gms.maps.model.Polyline> lines = MapLayers.lines(MapLayers.<GoogleMap>read(screen, "map"));
        // Exactly one line must be on the map; a leftover or doubled line fails here.
        assertEquals(1, lines.size());
        return MapLayers.points(lines.get(0));
    }

    private static void assertNear(double lat, double lng, LatLng point) {
        // A tolerance of 1e-5 degrees (about a metre of latitude) keeps the check from depending
        // on every decimal the nine-digit inputs carry.
        assertEquals(lat, point.latitude, 1e-5);
        assertEquals(lng, point.longitude, 1e-5);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void walkingRouteFromHereToASavedPlaceIsDrawnWithDistanceAndDuration() throws Exception {
        // The service is created first so that location callbacks update its static lastLocation.
        Robolectric.buildService(LocationService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.520412345);
        fix.setLongitude(74.358712345);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) landing.getSystemService(Context.LOCATION_SERVICE);
        // The location is sent again on every poll until the service reports it. A single send
        // could arrive before the listener is registered.
        MapLayers.waitFor(() -> {
            shadowOf(locations).simulateLocation(fix);
            return LocationService.lastLocation != null && LocationService.lastLocation.getLatitude() == 31.520412345;
        });

        RouteFinder screen = open();
        // Position 1 is Lake, the only saved place in this test.
        pick(screen, R.id.myplc2, R.id.spinnermyplace2, 1);
        // The walking choice must appear as mode=walking in the stored URL below.
        screen.findViewById(R.id.walking).performClick();
        List<LatLng> route = go(screen);

        assertNear(31.520412345, 74.358712345, route.get(0));
        assertNear(31.60123456, 74.40123456, route.get(route.size() - 1));
        // These texts must equal what the local server answers for this request.
        assertEquals("9.8 km", MapLayers.read(screen, "distanceText"));
        assertEquals("1 hour 58 mins", MapLayers.read(screen, "durationText"));
        // the box on the map shows them
        assertTrue(Screens.showsRouteBox(screen, Gravity.CENTER_HORIZONTAL, "9.8 km", "1 hour 58 mins"));
        List<Marker> markers = MapLayers.markers(MapLayers.<GoogleMap>read(screen, "map"));
        assertEquals("Lake road", markers.get(markers.size() - 1).getTitle());
        // The request is kept under route_url in the Route_Draw preferences. With GPS on, the
        // origin is the device location and the destination the picked place; the key parameter is
        // empty.
        SharedPreferences saved = screen.getSharedPreferences("Route_Draw", Context.MODE_PRIVATE);
        assertEquals(server.base() + "/maps/api/directions/json?origin=31.520412345,74.358712345"
                + "&destination=31.60123456,74.40123456&sensor=false&mode=walking&key=", saved.getString("route_url", null));

        // Choosing tracking from the menu must start the maps screen with isFoundRoute set to
        // true.
        shadowOf(screen).clickMenuItem(R.id.tracking);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapsActivityForMaps.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFoundRoute", false));
    }

    @Test
    public void withGpsOffARouteBetweenTwoSavedPlacesIsDrawn() throws Exception {
        // A second saved place is added, so position 1 is Lake and position 2 is Mill, in
        // insertion order.
        Screens.savePlace("Mill", "park", "Mill lane", "lat/lng: (31.55,74.3)");
        // With GPS disabled, the start must come from the first spinner, not from the device
        // location.
        shadowOf((LocationManager) landing.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        RouteFinder screen = open();
        pick(screen, R.id.myplc1, R.id.spinnermyplace1, 1);
        pick(screen, R.id.myplc2, R.id.spinnermyplace2, 2);
        List<LatLng> route = go(screen);

        // The start marker sits at Lake, the place picked as start, not at the coordinates in the
        // intent extras.
        assertEquals(new LatLng(31.60123456, 74.40123456), MapLayers.<Marker>read(screen, "startMarker").getPosition());
        assertNear(31.60123456, 74.40123456, route.get(0));
        // Compared exactly, so the last point must equal the stored coordinates of Mill.
        assertEquals(new LatLng(31.55, 74.3), route.get(route.size() - 1));
    }
}
