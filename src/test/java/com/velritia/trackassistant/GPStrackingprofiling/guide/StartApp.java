/*
 * Starts the app under Robolectric the way the launcher does, and holds the shared helpers other
 * tests use to move between screens. launch builds the manifest's launcher activity. pass advances
 * main-looper time so delayed handovers run without real waiting. follow takes the next intent a
 * screen started and builds it with open. show prints a screen's visible texts and writes a 1080 ×
 * 1920 picture of its window to target/screens. The start test chains these as splash, landing and
 * Home, granting permissions before Start is tapped.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app under Robolectric as Android would (the launcher
 * activity of the manifest, with the app's Application), lets the splash hand over to the landing
 * screen, taps Start with the permissions granted, and for each screen prints its class and visible
 * texts and saves a picture of its window to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = launch();
        show(splash);
        // Three seconds let the splash start the landing screen.
        Activity landing = follow(splash, 3);
        // Three more seconds let the landing screen show its Start button before its texts and
        // picture are taken.
        pass(3);
        show(landing);
        // Permissions are granted before the tap, as landing() callers do too.
        grantPermissions();
        landing.findViewById(R.id.btn_start_app).performClick();
        show(follow(landing, 1));
    }

    /** The landing screen, once its Start button shows (3 s after the splash hands over). */
    static Activity landing() throws Exception {
        Activity landing = follow(launch(), 3);
        pass(3);
        return landing;
    }

    static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // This is the intent Android builds from the manifest's launcher entry, so the activity
        // opened is the one the manifest marks as launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(launcher);
    }

    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void pass(int seconds) {
        // The main looper's clock moves forward by the given seconds, and every task due in that
        // span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets the given seconds pass, then opens the screen that the given one started. */
    static Activity follow(Activity from, int seconds) throws Exception {
        pass(seconds);
        // Returns the oldest pending start and removes it from the queue.
        Intent next = shadowOf(from).getNextStartedActivity();
        // A screen that started nothing fails with its simple name in the message.
        assertNotNull(from.getClass().getSimpleName() + " started no screen", next);
        return open(next);
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) {
        try {
            // The intent must name a component; an implicit intent has none and fails here.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup brings the activity to resumed and visible. Idling afterwards runs work posted
            // during those steps, so callers see a settled screen.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void show(Activity screen) throws Exception {
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // Laid out at the picture's size, so drawing has real bounds.
        Screens.layOut(root);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Files are named by simple class name, so a second picture of the same screen overwrites
        // the first.
        File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getPath());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
