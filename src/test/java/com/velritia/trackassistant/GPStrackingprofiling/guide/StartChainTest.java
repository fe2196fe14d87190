/*
 * Launches the app from its splash screen and follows each hand-over to the next screen on the
 * test clock. The splash shows its version and passes to the landing screen after three seconds,
 * finishing itself. The landing screen shows its Start button only after three more seconds.
 * Permissions are granted before the tap, which must lead to Home with its action bar title set.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.HomeScreenActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.LandingActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.SplashScreen.SplashScreen;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Utils.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start of the app: splash with the version, landing with Start, then Home. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void splashHandsOverToLandingAndStartOpensHome() throws Exception {
        Activity splash = StartApp.launch();
        assertTrue(splash instanceof SplashScreen);
        assertTrue(splash.getApplication() instanceof MainApplication);
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.vpnu_powered_title)).getText().toString());

        Activity landing = StartApp.follow(splash, 3);
        assertTrue(landing instanceof LandingActivity);
        assertTrue(splash.isFinishing());
        TextView start = landing.findViewById(R.id.btn_start_app);
        // Hidden at first; it becomes visible only once three more seconds of the test clock have
        // passed, as the next two checks show.
        assertTrue(start.getVisibility() != View.VISIBLE);
        StartApp.pass(3);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals("START", start.getText().toString());

        StartApp.grantPermissions();
        start.performClick();
        Activity home = StartApp.follow(landing, 1);
        assertTrue(home instanceof HomeScreenActivity);
        assertEquals("GPS Tracking", ((AppCompatActivity) home).getSupportActionBar().getTitle().toString());
    }
}
