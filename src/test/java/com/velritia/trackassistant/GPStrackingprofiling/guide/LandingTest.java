/*
 * Tests the landing screen: the language popup, a stored language shown again after restart, and
 * start without permissions. The language tests read button text and titles in the chosen
 * language. The permission test steps through the explanation dialog and the permission library's
 * request activity, grants the permissions, and follows the landing screen to the home screen.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.DexterActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.HomeScreenActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.LandingActivity;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    @Test
    public void languagePopupSwitchesTheAppLanguage() throws Exception {
        // StartApp.landing() gives the landing screen; the popup comes from the application
        // shadow, as PopupWindow isn't a Dialog.
        Activity landing = StartApp.landing();
        landing.findViewById(R.id.btn_lang).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(Screens.withText(popup.getContentView(), "English"));
        Locale before = Locale.getDefault();
        Screens.tapText(popup.getContentView(), "Español");
        // The JVM default locale is put back right after the tap; the checks read the app's
        // resource configuration and the landing button instead.
        Locale.setDefault(before);
        assertEquals("es", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The landing activity is read through its static instance, since after the switch the
        // shown screen may be another object than the one the test started with.
        assertEquals("INICIAR", Screens.text(LandingActivity.getInstance(), R.id.btn_start_app));
    }

    @Test
    public void theChosenLanguageIsShownAgainAfterARestart() throws Exception {
        // The language is stored under "locale"/"language" before start, as a previous run would
        // leave it.
        RuntimeEnvironment.getApplication().getSharedPreferences("locale", 0).edit().putString("language", "de").commit();
        Locale before = Locale.getDefault();
        HomeScreenActivity home = Screens.home();
        Locale.setDefault(before);
        // Both the landing button and the home screen's title and drawer must show German text
        // after start-up.
        assertEquals("STARTEN", Screens.text(LandingActivity.getInstance(), R.id.btn_start_app));
        assertEquals("GPS-Tracking", home.getSupportActionBar().getTitle().toString());
        NavigationView drawer = home.findViewById(R.id.nav_view);
        assertEquals("Familien-Tracking", drawer.getMenu().findItem(R.id.nav_family_tracking).getTitle().toString());
    }

    @Test
    public void startWithoutPermissionsExplainsThenAsksAndOpensHome() throws Exception {
        Screens.resetDexter();
        Activity landing = StartApp.landing();
        landing.findViewById(R.id.btn_start_app).performClick();
        StartApp.pass(1);
        // "Allow" is in the explanation shown before the system request; only after it does the
        // landing screen start the permission activity.
        Screens.tapText(ShadowDialog.getLatestDialog(), "Allow");
        Intent request = shadowOf(landing).getNextStartedActivity();
        DexterActivity asking = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        // The permissions asked are read from the request activity's shadow, and fine location
        // must be among them.
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A fresh int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // permission comes back granted, matching what was just granted on the application.
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertTrue(StartApp.follow(landing, 1) instanceof HomeScreenActivity);
    }
}
