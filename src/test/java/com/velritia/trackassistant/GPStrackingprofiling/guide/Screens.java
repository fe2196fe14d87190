/*
 * Helpers the screen tests share. home() walks from splash through landing to Home with
 * permissions granted, and clears Dexter's static state first so a request left over from an
 * earlier test does not block. Other helpers feed a GPS location to listeners on every looper,
 * store tracks and places directly in TrackDatabase, and tap views found by their text.
 * showsRouteBox compares the route picture with a freshly drawn distance box. Most steps end with
 * StartApp.pass(1), so posted work has run before the caller asserts.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.HomeScreenActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import places.SavedPlace;
import tracker.storage.TrackDatabase;

/** Steps the job tests share: reach Home as a user does, feed a GPS fix, read the map. */
final class Screens {

    /** Dexter keeps one request at a time in a static; one another test left open would refuse the next. */
    static void resetDexter() throws Exception {
        // Reflection sets Dexter's private static instance to null, so the next permission request
        // starts with no pending request.
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
    }

    /** Splash, landing, Start with every permission granted, then Home. */
    static HomeScreenActivity home() throws Exception {
        // Reset comes first, because Home's startup may go through Dexter.
        resetDexter();
        Activity landing = StartApp.landing();
        StartApp.grantPermissions();
        // granted at install on a device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // Start is tapped only after landing() has waited for the button and the permissions are
        // granted.
        landing.findViewById(R.id.btn_start_app).performClick();
        // One second of looper time lets the landing screen start Home, which is then built.
        HomeScreenActivity home = (HomeScreenActivity) StartApp.follow(landing, 1);
        // Draining Home's started intents here runs any Dexter screen now. Later calls to started
        // then return only what the test itself triggers.
        started(home);
        return home;
    }

    /** Picks an item of Home's navigation drawer. */
    static void pick(HomeScreenActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // One second lets work posted by the drawer action run.
        StartApp.pass(1);
    }

    /** The screens the activity started since the last call; Dexter's own screen is run on the way. */
    static List<Intent> started(Activity from) {
        List<Intent> screens = new ArrayList<>();
        Intent next;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue; a
        // later call sees only newer starts.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            // Intents with no component, such as a chooser, are kept as started screens together
            // with every non-Dexter one.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(DexterActivity.class.getName())) {
                // Building and setting up Dexter's activity lets its pending permission request
                // complete; one second of looper time follows.
                Robolectric.buildActivity(DexterActivity.class, next).setup();
                StartApp.pass(1);
            } else {
                screens.add(next);
            }
        }
        return screens;
    }

    /** A GPS fix, delivered to every listener, whatever thread it listens on. */
    static void fix(double latitude, double longitude, double altitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Both the wall clock and the elapsed-realtime clock are set to now, so the location is
        // current in either time base.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Listeners on background loopers only receive the location once those loopers are idled.
        // The main looper is advanced afterwards by pass.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
        StartApp.pass(1);
    }

    /** A finished track of four points, as the tracking service stores them; returns its id. */
    static long storeTrack(long start) {
        TrackDatabase db = new TrackDatabase(RuntimeEnvironment.getApplication());
        // Both text fields of the track receive the start time as a decimal string.
        long id = db.insertTrack("" + start, "" + start);
        for (int k = 0; k < 4; k++) {
            // lat, lng, speed, altitude in ft, time, angle, distance in km, reason
            db.insertPoint((int) id, "" + (51.5 + k * 0.001), "" + (-0.12 + k * 0.001), "" + (10 + k * 5),
                    "" + (300 + k * 10), "" + (start + k * 60000L), "" + (45 + k), "0.13", "reason " + k);
        }
        // The track is marked off after its points are stored. The id is narrowed to int for these
        // calls, so it must fit in an int.
        db.setTrackStatusOff((int) id);
        return id;
    }

    /**
     * The location string is stored as given; callers write it in the form the screens later read
     * back.
     */
    static void savePlace(String name, String category, String address, String location) {
        SavedPlace place = new SavedPlace();
        place.setName(name);
        place.setCategory(category);
        place.setAddress(address);
        place.setLocation(location);
        new TrackDatabase(RuntimeEnvironment.getApplication()).insertPlace(place);
    }

    static void tapText(Dialog dialog, String text) {
        // Searches the dialog's whole window, not only its content view.
        tapText(dialog.getWindow().getDecorView(), text);
    }

    static void tapText(View view, String text) {
        // The search is depth-first and the first match wins, so when a label is shown twice the
        // earlier one in child order is tapped.
        View found = withText(view, text);
        if (found == null) throw new AssertionError("no \"" + text + "\" shown");
        found.performClick();
        // One second lets the click's posted work run before the caller checks.
        StartApp.pass(1);
    }

    /** Lays the view out on a 1080 x 1920 screen. */
    static void layOut(View view) {
        // Exact specs force the root to fill 1080 × 1920 whatever its layout asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Whether the screen's route picture is the distance box drawn with these texts (native graphics). */
    static boolean showsRouteBox(Activity screen, int gravity, String distance, String duration) {
        // Inflated without a parent and sized to its own content, the same way a view is drawn
        // into a bitmap.
        LinearLayout box = (LinearLayout) screen.getLayoutInflater().inflate(R.layout.distance_marker_layout, null);
        box.setGravity(gravity);
        ((TextView) box.findViewById(R.id.positionDistance)).setText(distance);
        ((TextView) box.findViewById(R.id.duration)).setText(duration);
        box.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        box.layout(0, 0, box.getMeasuredWidth(), box.getMeasuredHeight());
        // sameAs requires equal width, height, config and pixels. The shown bitmap matches only if
        // it is also RGB_565 with the same size, texts and gravity.
        Bitmap expected = Bitmap.createBitmap(box.getMeasuredWidth(), box.getMeasuredHeight(), Bitmap.Config.RGB_565);
        box.draw(new Canvas(expected));
        // The image view is expected to hold a BitmapDrawable; any other drawable fails the cast.
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageview)).getDrawable()).getBitmap();
        return shown.sameAs(expected);
    }

    /** Picks the named entry of the file chooser that shows. */
    static void pickFile(String name) {
        // The latest alert dialog is taken as the chooser, and every list item is treated as a
        // File; matching is on file name only.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView entries = chooser.getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (((File) entries.getAdapter().getItem(i)).getName().equals(name)) {
                shadowOf(chooser).clickOnItem(i);
                StartApp.pass(1);
                return;
            }
        }
        // A name that is not listed fails the test instead of returning quietly.
        throw new AssertionError(name + " not listed");
    }

    static <T extends View> T find(View view, Class<T> type) {
        // The view itself is returned when it matches; otherwise children are searched depth-first
        // and the first match is returned. Null means none was found.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView withText(View view, String text) {
        // The whole text is compared exactly, case included.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
