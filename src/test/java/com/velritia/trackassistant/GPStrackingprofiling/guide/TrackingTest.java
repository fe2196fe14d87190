/*
 * Drives live tracking through the app's own screens. Home opens the tracking screen, which starts
 * the GPS service after a delay, and fixes arrive through Robolectric's LocationManager shadow as
 * the GPS provider. The tests then read what the screen, its notification and TrackDatabase hold:
 * stored points, their reasons, waiting times and the track's status. The helpers are used in
 * order: home reaches Home from the landing screen, startTracking opens the tracking screen,
 * startedService creates the service that screen started, and each fix lets two seconds pass. Some
 * tests run AsyncTasks inline or instrument app.map.util so its clock follows the test's.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sun.net.httpserver.HttpServer;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.HomeScreenActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.NewGpsServicePackge.NewGpsServices;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.map.util.TimingData;
import app.map.util.TrackPoint;
import app.map.util.TrackRecord;
import tracker.storage.TrackDatabase;

/**
 * The tracking screen as Home opens it, its GPS service and the track it stores. Fixes come from
 * the platform's GPS provider, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened on the same application the app uses, so it reads the tables the service writes.
     */
    private final TrackDatabase database = new TrackDatabase(app);

    @Test
    public void startTrackingStoresTheFixesAndStopKeepsTheTrack() throws Exception {
        Activity home = home();
        MapsActivityForMaps screen = startTracking(home);
        // The screen starts its service two seconds after opening, so that time must pass before
        // the service appears among started services.
        ServiceController<NewGpsServices> service = startedService(2);

        // through city blocks at 10 m/s, turning at every fix: east, north, east ...
        for (int i = 0; i < 6; i++) {
            // Integer division makes latitude step at even i and longitude at odd i: i=0 (31.5,
            // 74.3), i=1 (31.5, 74.3002), i=2 (31.5002, 74.3002), up to i=5 (31.5004, 74.3006).
            fix(31.5 + i / 2 * 0.0002, 74.3 + (i + 1) / 2 * 0.0002, 10, System.currentTimeMillis());
        }
        // 10 m/s shows as 36 on the meter (10 × 3.6 km/h), and the notification text carries the
        // same number.
        assertEquals("36\nSpeed", Screens.text(screen, R.id.tv_speed_meter));
        // The 211 m of altitude in each fix shows as 692 ft (211 / 0.3048 ≈ 692.3).
        assertEquals("692 ft", Screens.text(screen, R.id.info_label));
        assertEquals("Runtime Markers 6", Screens.text(screen, R.id.trackcounter));
        assertEquals("Speed: 36", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        screen.findViewById(R.id.tv_speed_meter).performClick();
        StartApp.pass(1);
        String panel = Screens.text(screen, R.id.tracking_detail);
        // Whether measured straight or along the five steps of about 20 m, the distance rounds to
        // 0.1 km.
        assertTrue(panel, panel.endsWith("\n0.1 km"));
        // Back only closes the instrument panel here; the stop button below is still on the same
        // screen.
        screen.onBackPressed();

        ((AppCompatActivity) screen).getSupportActionBar().getCustomView().findViewById(R.id.btn_stopTracking).performClick();
        StartApp.pass(1);
        // The stop button asks first; only Yes, exit returns to Home with backchk set and stops
        // the service.
        Screens.tapText(ShadowDialog.getLatestDialog(), "Yes, exit");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("backchk", false));
        assertEquals(NewGpsServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();

        // The track id is kept in preferences as a long, while the database takes an int; the
        // stored track record's timestamp equals that id.
        int id = (int) app.getSharedPreferences("mytrack", Context.MODE_PRIVATE).getLong("id", -1);
        assertEquals("off", database.getTrackStatus(id));
        List<TrackRecord> tracks = database.getAllTracks();
        assertEquals(1, tracks.size());
        assertEquals(id, tracks.get(0).getTimestamp());
        List<TrackPoint> points = database.getTrackPoints(id);
        assertEquals(6, points.size());
        // The first stored point is marked as the track's first; the last carries the sixth fix's
        // position and 36 as its speed.
        assertEquals("first marker", points.get(0).getProvider());
        assertEquals(31.5, points.get(0).getLatitude(), 1e-9);
        assertEquals(31.5004, points.get(5).getLatitude(), 1e-9);
        assertEquals(74.3006, points.get(5).getLongitude(), 1e-9);
        assertEquals(36.0, points.get(5).getSpeed(), 0.0);
    }

    @Test
    public void aSuspendedTrackIsContinuedFromItsLastPoint() throws Exception {
        // Sets up a track as an unclosed session leaves it: two points stored, status suspended
        // and its id still in preferences.
        int id = (int) database.insertTrack("1700000000000", "1700000000000");
        // as the service stores fixes: lat, lng, speed, feet, time, bearing, km, reason
        database.insertPoint(id, "31.5", "74.3", "22", "692.0", "1700000000000", "0.0", "0.0", "first marker");
        long last = database.insertPoint(id, "31.5018", "74.3", "22", "692.0", "1700000020000", "0.0", "0.2", "regular marker after 20 sec");
        database.setTrackStatusSuspended(id);
        app.getSharedPreferences("mytrack", Context.MODE_PRIVATE).edit().putLong("id", id).commit();
        // mi/h is set so the new fix's 10 m/s shows as 22 (10 × 3600 / 1609.344 ≈ 22.4).
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("speed_unit", "mi/h").commit();
        // AsyncTasks then run inline on the calling thread, so the resume work is done before the
        // checks read the database.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Home reopens the screen of a track that was not closed
        Activity home = home();
        // Home decides in the background whether to reopen the track; this waits up to 1500 × 20
        // ms, about 30 seconds, for it to start the screen.
        for (int i = 0; i < 1500 && shadowOf(home).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        MapsActivityForMaps screen = (MapsActivityForMaps) StartApp.follow(home, 1);
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("The previous track was not closed properly", ((TextView) question.findViewById(R.id.txt_title)).getText().toString());
        // The first button continues the track and sets its status back to on; the service is
        // already started by then, so no time is passed.
        question.findViewById(R.id.btn1).performClick();
        StartApp.pass(1);
        assertEquals("on", database.getTrackStatus(id));
        startedService(0);

        // This fix comes 600 s after the first point's time and 580 s after the last stored one.
        fix(31.5036, 74.3, 10, 1700000600000L);
        assertEquals("22\nSpeed", Screens.text(screen, R.id.tv_speed_meter));
        assertEquals("Speed: 22", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        screen.findViewById(R.id.tv_speed_meter).performClick();
        StartApp.pass(1);
        // the instrument panel counts from the track's first point
        String panel = Screens.text(screen, R.id.tracking_detail);
        assertTrue(panel, panel.startsWith(new SimpleDateFormat("hh:mm:ss a").format(new Date(1700000000000L)) + "\n"));

        // the gap is bridged from the last stored point, and counted as waiting time
        List<TrackPoint> points = database.getTrackPoints(id);
        assertEquals("continuing Track", points.get(2).getProvider());
        assertEquals(31.5036, points.get(2).getLatitude(), 1e-9);
        // One waiting period, tied to the last stored point, whose length of 580000 ms is
        // 1700000600000 − 1700000020000, the gap from that point's time to the new fix's.
        List<TimingData> waits = database.getWaitingTimes(id);
        assertEquals(1, waits.size());
        assertEquals(last, waits.get(0).getPauseTime());
        assertEquals(580000L, waits.get(0).getEndTime() - waits.get(0).getStartTime());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRouteBetweenSavedPlacesIsAskedForInTheChosenTravelMode() throws Exception {
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port; maps.api.base then points the app's directions
        // requests at this server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/maps/api/directions/json", exchange -> {
            // Each request's query is kept so the origin, destination and travel mode can be
            // checked afterwards.
            asked.add(exchange.getRequestURI().getQuery());
            // one leg through the three points (38.5,-120.2) (40.7,-120.95) (43.252,-126.453)
            byte[] answer = ("{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"1.2 km\"},"
                    + "\"duration\":{\"text\":\"15 mins\"},\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}]}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.setProperty("maps.api.base", "http://127.0.0.1:" + server.getAddress().getPort());
        // AsyncTasks run inline, so the directions request has finished by the time the checks
        // run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MapsActivityForMaps screen;
        try {
            Screens.savePlace("Office", "Office", "Office street", "lat/lng: (31.52,74.35)");
            Screens.savePlace("Home", "Home", "Home street", "lat/lng: (31.48,74.28)");
            Activity home = home();
            screen = startTracking(home);

            screen.findViewById(R.id.btn_navigation).performClick();
            screen.findViewById(R.id.myplc1).performClick();
            ((Spinner) screen.findViewById(R.id.spinnermyplace1)).setSelection(2);
            screen.findViewById(R.id.myplc2).performClick();
            ((Spinner) screen.findViewById(R.id.spinnermyplace2)).setSelection(1);
            screen.findViewById(R.id.walking).performClick();
            screen.findViewById(R.id.button5).performClick();
            StartApp.pass(1);
        } finally {
            // Stopped, with the property cleared, even when a step fails, so later tests do not
            // reach a stopped server.
            server.stop(0);
            System.clearProperty("maps.api.base");
        }
        assertEquals(1, asked.size());
        // The origin is Home's saved position and the destination Office's, from the two spinner
        // choices above.
        assertTrue(asked.get(0), asked.get(0).startsWith("origin=31.48,74.28&destination=31.52,74.35&"));
        assertTrue(asked.get(0), asked.get(0).contains("&mode=walking&"));
        // the route's distance and time are shown in the route picture, and the search panel closes
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageview).getVisibility());
        assertTrue(Screens.showsRouteBox(screen, Gravity.NO_GRAVITY, "1.2 km", "15 mins"));
        assertEquals(View.GONE, screen.findViewById(R.id.navigation_layout).getVisibility());
    }

    /**
     * A walker's fixes, all under 5 m/s: those within two minutes of the first slow one are
     * skipped, and the first one after that is stored as slowing starts. LocationTracker's clock
     * follows the test's here.
     */
    @Test
    @Config(instrumentedPackages = "app.map.util")
    public void slowFixesAreSkippedForTwoMinutesThenSlowingIsStored() throws Exception {
        Activity home = home();
        MapsActivityForMaps screen = startTracking(home);
        startedService(2);
        // a fix every 35 s, 33 m further on each time
        for (int i = 0; i < 6; i++) {
            // Each fix is 35 s after the last, the 33 s passed here plus the 2 s inside fix, so
            // with the first at 0 s the fixes fall at 35, 70, 105, 140 and 175 s.
            fix(31.5 + i * 0.0003, 74.3, 1, 0);
            StartApp.pass(33);
        }

        List<TrackPoint> points = database.getTrackPoints((int) app.getSharedPreferences("mytrack", Context.MODE_PRIVATE).getLong("id", -1));
        // The fixes at 35, 70 and 105 s are within two minutes and skipped; the one at 140 s (31.5
        // + 4 × 0.0003 = 31.5012) is stored, and the one at 175 s is not.
        assertEquals(2, points.size());
        assertEquals("first marker", points.get(0).getProvider());
        assertEquals(31.5012, points.get(1).getLatitude(), 1e-9);
        assertEquals("Runtime Markers 2", Screens.text(screen, R.id.trackcounter));
    }

    /**
     * Standing still after a stored point is a break: its first fix is stored as the break start,
     * the next ones are not stored, and moving on stores its end and the waiting time between the
     * two. LocationTracker's clock follows the test's here.
     */
    @Test
    @Config(instrumentedPackages = "app.map.util")
    public void aStopNearTheLastPointIsStoredAsABreak() {
        StartApp.grantPermissions();
        // A track of its own, with its id in preferences, lets the service be created directly,
        // without the tracking screen.
        int id = (int) database.insertTrack("0", "0");
        app.getSharedPreferences("mytrack", Context.MODE_PRIVATE).edit().putLong("id", id).commit();
        Robolectric.buildService(NewGpsServices.class).create();

        // The second fix, 0.00225° north (about 250 m), is stored; the third is only 0.0002°
        // (about 22 m) further at speed 0, which starts the break.
        fix(31.5, 74.3, 10, 0);
        StartApp.pass(25);
        fix(31.50225, 74.3, 10, 0);
        StartApp.pass(25);
        fix(31.50245, 74.3, 0, 0);
        // Three more standing fixes at the same spot, 27 s apart, are not stored.
        for (int i = 0; i < 3; i++) {
            StartApp.pass(25);
            fix(31.50245, 74.3, 0, 0);
        }
        StartApp.pass(25);
        // Moving 0.00225° on, about 250 m, ends the break: the break end is stored at the standing
        // position, then this fix.
        fix(31.5047, 74.3, 10, 0);

        List<TrackPoint> points = database.getTrackPoints(id);
        assertEquals(5, points.size());
        assertEquals("regular marker after 20 sec\n Break time start", points.get(2).getProvider());
        assertEquals("regular marker after 40 sec\n Break time just over", points.get(3).getProvider());
        assertEquals(31.50245, points.get(3).getLatitude(), 1e-9);
        assertEquals(31.5047, points.get(4).getLatitude(), 1e-9);
        List<TimingData> waits = database.getWaitingTimes(id);
        assertEquals(1, waits.size());
        assertEquals(points.get(2).getTimestamp(), waits.get(0).getPauseTime());
        assertEquals(points.get(3).getTimestamp(), waits.get(0).getResumeTime());
    }

    @Test
    public void theGpsServiceStartedWithoutLocationPermissionStopsCleanly() {
        // No permission is granted here, so creating the service is all that happens before it is
        // destroyed; the stats preference must end as off.
        Robolectric.buildService(NewGpsServices.class).create().destroy();
        assertEquals("off", app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("stats", ""));
    }

    @Test
    public void backAfterTheMeterShowedNothingAsksToExit() throws Exception {
        Activity home = home();
        MapsActivityForMaps screen = startTracking(home);
        // a fix reaches the screen before it has stored its new track's id (1.5 s after opening)
        Robolectric.buildService(NewGpsServices.class).create();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.5);
        location.setLongitude(74.3);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Only queued work runs and no time passes, so the screen has not yet stored its track id
        // when the fix arrives.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.layout_instrumental_panel).performClick();
        screen.onBackPressed();
        // Back after the panel must still offer the exit dialog.
        assertNotNull(Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Exit Tracking"));
    }

    /** The screen's own threads: an error on one goes on to Android's handler; closing ends them. */
    @Test
    public void theScreensThreadsHandOnErrorsAndEndWhenItCloses() throws Exception {
        // The earlier default handler is restored in finally, so later tests keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> android = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> android.add(e));
        // Threads alive before the screen starts; any new thread with a frame from the screen's
        // classes, inner ones included by the name prefix, must be gone after destroy.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        try {
            StartApp.grantPermissions();
            ActivityController<MapsActivityForMaps> screen = Robolectric.buildActivity(MapsActivityForMaps.class,
                    new Intent(app, MapsActivityForMaps.class)).setup();
            RuntimeException error = new RuntimeException("broken");
            // Started after the screen is set up, so any default handler the screen installed is
            // in place; the error must still reach the one the test set, once.
            Thread failing = new Thread(() -> { throw error; });
            failing.start();
            failing.join();
            assertEquals(List.of(error), android);

            screen.pause().stop().destroy();
            MapLayers.waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> !earlier.contains(thread.getKey())
                    && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(MapsActivityForMaps.class.getName()))));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Permissions are granted after the landing screen is reached and before Start is tapped.
     */
    private Activity home() throws Exception {
        Activity landing = StartApp.landing();
        StartApp.grantPermissions();
        landing.findViewById(R.id.btn_start_app).performClick();
        return StartApp.follow(landing, 1);
    }

    /** The GPS service that the screen started the given seconds later, created as Android would. */
    private ServiceController<NewGpsServices> startedService(int seconds) {
        StartApp.pass(seconds);
        Intent started;
        do {
            // Other services may have been started first; they are skipped until the GPS service's
            // intent, and running out of started services fails the test.
            started = shadowOf(app).getNextStartedService();
            assertNotNull("the GPS service was not started", started);
        } while (!started.getComponent().getClassName().equals(NewGpsServices.class.getName()));
        // Created with the very intent the screen sent, then given one start command (flags 0,
        // start id 1), as Android would.
        return Robolectric.buildService(NewGpsServices.class, started).create().startCommand(0, 1);
    }

    private void fix(double latitude, double longitude, float speed, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(211);
        location.setSpeed(speed);
        location.setAccuracy(5);
        location.setTime(time);
        // The elapsed-realtime stamp comes from the test clock, while the wall time is whatever
        // the caller passes, including 0.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Two seconds pass after each fix so the service and screen handle it before the next one.
        StartApp.pass(2);
    }

    private Notification notification() {
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Notification last = posted.get(posted.size() - 1);
        // Only the latest notification is checked, and it must be on the app's channel.
        assertEquals(app.getString(R.string.noti_id), last.getChannelId());
        return last;
    }

    /** Home's start-tracking button, OK in its dialog, then the tracking screen it opens. */
    private static MapsActivityForMaps startTracking(Activity home) throws Exception {
        home.findViewById(R.id.track_menu_button).performClick();
        // The tracking screen is the activity Home starts once OK is tapped.
        Screens.tapText(ShadowDialog.getLatestDialog(), "OK");
        return (MapsActivityForMaps) StartApp.follow(home, 1);
    }
}
