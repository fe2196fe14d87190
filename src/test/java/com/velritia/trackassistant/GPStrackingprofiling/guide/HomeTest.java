/*
 * Tests the home screen end to end under Robolectric: map buttons, speed and altitude readouts,
 * drawer navigation, the speed service's broadcasts, exit, the GPS and offline dialogs, and the
 * fifteen-minute climb. Each test first writes the preferences or database rows the screen reads,
 * then reaches the screen through Screens.home(). It then drives the screen with clicks, menu
 * picks and GPS fixes from Screens.fix, and lets queued work run with StartApp.pass. Results are
 * read from views, started intents, shown dialogs and, through MapLayers, fields of the map
 * object.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.Compass;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.HomeScreenActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.NearbyPlaces;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.RouteFinder;
import com.velritia.trackassistant.GPStrackingprofiling.guide.ElevationProfile.ElevationMapsActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.History.history;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Settings.setting;
import com.velritia.trackassistant.GPStrackingprofiling.guide.SpeedMeter.GpsServices;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import app.account.SignUpFragment;
import tracker.storage.TrackDatabase;
import webapi.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Application context shared by the tests; preferences and rows written through it before
     * Screens.home() are what each test expects the screen to pick up.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aFixShowsSpeedInTheChosenUnitAndAltitudeAndTheMapButtonsWork() throws Exception {
        // commit() writes synchronously, so the unit choice is stored before the home screen is
        // built and reads it.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("speed_unit", "knots").commit();
        // The location is stored as text in the "lat/lng: (lat,lng)" form, and the next assertions
        // expect the screen to parse it back into a marker at 48.2, 11.5.
        Screens.savePlace("Lake", "park", "Lake road", "lat/lng: (48.2,11.5)");
        HomeScreenActivity home = Screens.home();
        // titles() keeps the order of the marker list, so the index of "Lake" in the titles also
        // picks its Marker; with duplicate titles, indexOf takes the first.
        Marker lake = MapLayers.markers(home.googleMap).get(MapLayers.titles(MapLayers.markers(home.googleMap)).indexOf("Lake"));
        assertEquals(new LatLng(48.2, 11.5), lake.getPosition());
        // The assertions read 100 as metres and 10 as metres per second: 100 m is about 328.08 ft,
        // shown as "328 ft", and 10 m/s is about 19.44 knots, shown as "19".
        Screens.fix(51.5, -0.12, 100, 10f);
        assertEquals("19\nSpeed", Screens.text(home, R.id.tv_speed_meter));
        assertEquals("328 ft", Screens.text(home, R.id.info_label));

        GoogleMap map = home.googleMap;
        // The fix leaves the camera at zoom 16; plus adds one (17) and two minus clicks take it to
        // 15, so each button steps exactly one level.
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        home.findViewById(R.id.home_plus).performClick();
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
        home.findViewById(R.id.home_minus).performClick();
        home.findViewById(R.id.home_minus).performClick();
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        // Moving the camera away first makes the my-location click observable, since it must bring
        // the target back to the fix's latitude 51.5.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(0, 0)));
        home.findViewById(R.id.mylocation).performClick();
        assertEquals(51.5, map.getCameraPosition().target.latitude, 1e-9);

        home.findViewById(R.id.map_type).performClick();
        // Lets the click's queued work run so the map-type chooser exists before the latest dialog
        // is read.
        StartApp.pass(1);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView types = Screens.find(chooser.getWindow().getDecorView(), ListView.class);
        // Entry 1 of the chooser's adapter is expected to be the satellite type; clicking that
        // same position must set the map's mapType field and dismiss the chooser.
        assertEquals("Satellite Map", ((maptype.MapType) types.getAdapter().getItem(1)).name);
        types.performItemClick(null, 1, 1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, (int) MapLayers.read(map, "mapType"));
        assertFalse(chooser.isShowing());

        // The compass button is tested with the compass sensor reported as present, and the
        // Compass screen is then expected as the first started intent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        home.findViewById(R.id.btn_compass).performClick();
        assertEquals(Compass.class.getName(), Screens.started(home).get(0).getComponent().getClassName());
        home.findViewById(R.id.btn_share_main).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.shareLayout).getVisibility());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        HomeScreenActivity home = Screens.home();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        Screens.fix(51.5, -0.12, 100, 10f);
        // Each row pairs a drawer item with what it must start: an activity class, compared by
        // component name, or an intent action for external targets. History and export both lead
        // to the history screen.
        Object[][] items = {{R.id.button3, NearbyPlaces.class}, {R.id.button2, RouteFinder.class},
                {R.id.button4, Compass.class}, {R.id.elevation, ElevationMapsActivity.class},
                {R.id.history, history.class}, {R.id.export_file, history.class}, {R.id.settings, setting.class},
                {R.id.street_view, Intent.ACTION_VIEW}, {R.id.share, Intent.ACTION_CHOOSER},
                {R.id.rate, Intent.ACTION_VIEW}, {R.id.more, Intent.ACTION_VIEW}, {R.id.feedback, Intent.ACTION_CHOOSER},
                {R.id.privacy, Intent.ACTION_VIEW}, {R.id.termofuse, Intent.ACTION_VIEW}};
        for (Object[] item : items) {
            Screens.pick(home, (int) item[0]);
            // Only the first intent started after the pick is checked.
            Intent screen = Screens.started(home).get(0);
            if (item[1] instanceof Class) {
                assertEquals(((Class<?>) item[1]).getName(), screen.getComponent().getClassName());
                // Class targets are also opened, to show the screen doesn't finish itself on start
                // with the current fix and compass feature.
                assertFalse(StartApp.open(screen).isFinishing());
            } else {
                assertEquals(item[1], screen.getAction());
            }
        }

        Screens.pick(home, R.id.account);
        // The started intents are read and dropped here; these items are checked through
        // fragments, the title or a dialog instead.
        Screens.started(home);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("account") instanceof SignUpFragment);

        Screens.pick(home, R.id.help);
        Screens.started(home);
        assertEquals("Help", home.getSupportActionBar().getTitle().toString());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("fragment_screen").isVisible());

        Screens.pick(home, R.id.import_file);
        Screens.started(home);
        AlertDialog files = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(files.isShowing());
        assertEquals("Choose a track file", shadowOf(files).getTitle().toString());

        // the weather: the instrument panel, with the weather of the city last looked up
        WebApiServer weather = WebApiServer.start();
        // The property is set before the weather item is picked, so the panel's request goes to
        // the local server; clearing it and stopping the server in finally keeps them from
        // outliving the test even if an assertion fails.
        System.setProperty("weather.api.base", weather.base());
        try {
            app.getSharedPreferences("Weather", Context.MODE_PRIVATE).edit().putString("city", "Munich").commit();
            Screens.pick(home, R.id.wether);
            Screens.started(home);
            assertEquals("Instrument Panel", home.getSupportActionBar().getTitle().toString());
            // The city text fills in from a background request, so the test waits on it instead of
            // asserting at once.
            MapLayers.waitFor(() -> Screens.text(home, R.id.city_field).startsWith("MUNICH"));
        } finally {
            System.clearProperty("weather.api.base");
            weather.stop();
        }

        // start tracking, and live group sharing, each through its dialog to the tracking screen
        Object[][] tracking = {{R.id.button6, "Start tracking", false}, {R.id.nav_family_tracking, "Start sharing track", true}};
        // Each row is drawer item, expected dialog text and the expected "isfromShare" extra; only
        // live group sharing sets it true.
        for (Object[] item : tracking) {
            // A fresh home screen for each row, since the previous round's OK has already moved on
            // to the tracking screen.
            HomeScreenActivity again = Screens.home();
            Screens.pick(again, (int) item[0]);
            Screens.started(again);
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(Screens.withText(ask.getWindow().getDecorView(), (String) item[1]) != null);
            Screens.tapText(ask, "OK");
            Intent screen = Screens.started(again).get(0);
            assertEquals(MapsActivityForMaps.class.getName(), screen.getComponent().getClassName());
            assertEquals(item[2], screen.getBooleanExtra("isfromShare", false));
        }
    }

    @Test
    public void theSpeedServiceHomeStartsBroadcastsEachFixWithTheSpeedInTheChosenUnit() throws Exception {
        // With miles per hour chosen, the fix's 10 m/s is about 22.37 mi/h, which the last
        // assertion expects as "22".
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("speed_unit", "mi/h").commit();
        Screens.home();
        ShadowApplication android = shadowOf(RuntimeEnvironment.getApplication());
        // Peeking first avoids a null component; the wait ends once the home screen has asked for
        // GpsServices.
        MapLayers.waitFor(() -> android.peekNextStartedService() != null
                && android.peekNextStartedService().getComponent().getClassName().equals(GpsServices.class.getName()));
        // The service is built from the intent home started, so it runs with the extras the screen
        // gave it.
        Robolectric.buildService(GpsServices.class, android.getNextStartedService()).create();
        List<Intent> sent = new ArrayList<>();
        // The fix is sent again on every round of the wait, so the service receives one once it is
        // ready; a broadcast counts only if it has the "location_update" action and a speed extra.
        MapLayers.waitFor(() -> {
            Screens.fix(48.2, 11.5, 500, 10f);
            for (Intent broadcast : android.getBroadcastIntents()) {
                if (broadcast.getAction().equals("location_update") && broadcast.hasExtra("speed")) sent.add(broadcast);
            }
            return !sent.isEmpty();
        });
        assertEquals(48.2, sent.get(0).getDoubleExtra("lati", 0), 0);
        assertEquals(11.5, sent.get(0).getDoubleExtra("longi", 0), 0);
        assertEquals("22", sent.get(0).getStringExtra("speed"));
    }

    @Test
    public void exitAsksThenEndsTheRunningTrackAndCloses() throws Exception {
        HomeScreenActivity home = Screens.home();
        // A track row is inserted and its id stored under "mytrack"/"id", the running track the
        // exit path is expected to close.
        TrackDatabase tracks = new TrackDatabase(app);
        long running = tracks.insertTrack("1700000000000", "1700000000000");
        app.getSharedPreferences("mytrack", Context.MODE_PRIVATE).edit().putLong("id", running).commit();

        Screens.pick(home, R.id.itemViewexit);
        Screens.started(home);
        Screens.tapText(ShadowDialog.getLatestDialog(), "OK");
        assertTrue(home.isFinishing());
        // The long id is narrowed to int for the status lookup; after OK the track is "off" and
        // the "stats" setting is also "off".
        assertEquals("off", tracks.getTrackStatus((int) running));
        assertEquals("off", app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("stats", null));
    }

    @Test
    public void gpsOffAndNoInternetBringTheirDialogs() throws Exception {
        // GPS is turned off before the screen is built, so the prompt comes from start-up.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeScreenActivity home = Screens.home();
        // Counting the showing dialogs with "GPS disabled" checks that start-up shows one prompt,
        // not several.
        assertEquals("one GPS prompt", 1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && Screens.withText(d.getWindow().getDecorView(), "GPS disabled") != null).count());
        Dialog gpsOff = ShadowDialog.getLatestDialog();
        assertTrue(gpsOff.isShowing());
        Screens.tapText(gpsOff, "OK");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Screens.started(home).get(0).getAction());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both Wi-Fi and mobile are reported disconnected, so no network path remains when the
        // live-share button is tapped.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        home.findViewById(R.id.btn_sharelivetrack).performClick();
        StartApp.pass(1);
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(Screens.withText(offline.getWindow().getDecorView(), "This feature needs an internet connection.") != null);
        Screens.tapText(offline, "Connect to Wi-Fi");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, Screens.started(home).get(0).getAction());
    }

    /** Home's clock follows the test's here. */
    @Test
    @Config(instrumentedPackages = "com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.HomeScreenActivity")
    public void theFifteenMinuteClimbComparesReadingsFifteenMinutesApart() throws Exception {
        HomeScreenActivity home = Screens.home();
        // Tapping the speed meter opens the panel whose one-minute altitude reading is checked
        // below.
        home.findViewById(R.id.tv_speed_meter).performClick();
        // a fix every 20 s for 21 minutes, climbing 1 m with each
        for (int k = 0; k < 63; k++) {
            // Altitude rises by one metre per fix, so it climbs three metres a minute at one fix
            // every 20 s.
            Screens.fix(51.5, -0.12, 100 + k, 1f);
            StartApp.pass(19);
        }
        // the newest minute's reading against the one 14 entries (at least 14 minutes, 42 m) before
        String shown = Screens.text(home, R.id.meter_height_reading_min);
        // The reading spans at least 14 minutes, 42 m, which is about 137.8 ft, so any value from
        // 137 ft up passes.
        assertTrue(shown, Integer.parseInt(shown.replace("ft", "")) >= 137);
    }

    @Test
    public void anExceptionNothingCatchesStillReachesTheHandlerBeforeHome() throws Exception {
        // The JVM-wide default handler is saved so the finally block can put it back and later
        // tests don't inherit the collecting handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> caught = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> caught.add(e));
        try {
            Screens.home();
            RuntimeException thrown = new IllegalStateException("worker failed");
            Thread worker = new Thread(() -> {
                // The worker throws with nothing to catch it; join() returns after the thread has
                // died, which is after its uncaught exception has been handed to the default
                // handler.
                throw thrown;
            });
            worker.start();
            worker.join();
            assertTrue(caught.contains(thrown));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
