/*
 * Tests the instrument panel opened from the home screen's speed meter. The weather lookup is
 * answered by a loopback HTTP server that the weather.api.base property points to. The first test
 * checks the panel's speed, unit, altitude and weather, its GPS-off dialog, and that closing it
 * removes the fragment and stops its clock threads. The second test checks a panel rebuilt from
 * saved state. clockThreads() finds the threads whose classes are nested in MeterScreenFragment,
 * compared before opening and after closing.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpServer;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.HomeScreenActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import app.meter.MeterScreenFragment;

@RunWith(RobolectricTestRunner.class)
public class InstrumentPanelTest {

    @Test
    public void thePanelShowsSpeedInTheChosenUnitAltitudeAndWeatherAndATapClosesIt() throws Exception {
        // the weather API on loopback, answering for the city asked
        HttpServer weather = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler echoes the requested city back as "name", so the panel's city line shows
        // whatever it asked for with country GB, light rain and 12 degrees.
        weather.createContext("/data/2.5/weather", exchange -> {
            // The regex keeps only the value of a leading q= parameter, up to the next &; a query
            // not starting with q= stays unchanged and is echoed whole.
            String city = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceAll("^q=([^&]*).*", "$1"), "UTF-8");
            byte[] body = ("{\"name\":\"" + city + "\",\"sys\":{\"country\":\"GB\",\"sunrise\":1700000000,\"sunset\":1700030000},"
                    + "\"weather\":[{\"description\":\"light rain\",\"id\":500}],\"main\":{\"temp\":12,\"humidity\":80,"
                    + "\"pressure\":1012},\"dt\":1700010000}").getBytes(StandardCharsets.UTF_8);
            // The length sent is that of the UTF-8 bytes, not of the characters, so a city with
            // non-ASCII letters still gets an exact Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        weather.start();
        // Port 0 let the system pick a free port; the real one is read back from the server's
        // address to build the base URL.
        System.setProperty("weather.api.base", "http://127.0.0.1:" + weather.getAddress().getPort());
        try {
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("Weather", Context.MODE_PRIVATE).edit().putString("city", "London").commit();
            app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("speed_unit", "knots").commit();
            HomeScreenActivity home = Screens.home();
            // Snapshot taken before the panel opens, so threads left from earlier work are not
            // blamed on the panel.
            Set<Thread> clocksBefore = clockThreads();
            home.findViewById(R.id.tv_speed_meter).performClick();
            StartApp.pass(1);
            assertEquals("Instrument Panel", home.getSupportActionBar().getTitle().toString());
            Screens.fix(51.5, -0.12, 100, 10f);
            // The fix's 10 m/s is about 19.44 knots, shown as "19", and its 100 m is about 328.08
            // ft, shown as "328 ft".
            assertEquals("19", Screens.text(home, R.id.speedometer_reading));
            assertEquals("knots", Screens.text(home, R.id.speedometer_reading_unit));
            assertEquals("328 ft", Screens.text(home, R.id.meter_height_reading));
            MapLayers.waitFor(() -> !Screens.text(home, R.id.city_field).isEmpty());
            assertTrue(Screens.text(home, R.id.city_field).startsWith("LONDON, GB\nLIGHT RAIN"));
            assertEquals("12°C", Screens.text(home, R.id.current_temperature_field));

            // GPS switched off while the panel is open: the panel's own dialog (OK only) tells it
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // The provider is disabled before the stop event is sent, so a screen that checks the
            // provider on the event finds it off.
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            ((TargetSdkLocationManager) Shadow.extract(locations)).sendGpsStatus(GpsStatus.GPS_EVENT_STOPPED);
            StartApp.pass(1);
            boolean panelDialog = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View shown = dialog.getWindow().getDecorView();
                // Only a showing dialog with the enable-GPS text and no Exit button counts, which
                // keeps a dialog offering Exit from passing for the panel's own.
                panelDialog |= dialog.isShowing() && Screens.withText(shown, app.getString(R.string.please_enable_gps)) != null
                        && Screens.withText(shown, app.getString(R.string.Exit)) == null;
            }
            assertTrue(panelDialog);
            // GPS is turned back on before the panel is closed.
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

            home.findViewById(R.id.meters).performClick();
            StartApp.pass(1);
            assertEquals("GPS Tracking", home.getSupportActionBar().getTitle().toString());
            for (Fragment shown : home.getSupportFragmentManager().getFragments()) assertFalse(shown instanceof MeterScreenFragment);
            // the panel's clock stops with it
            Thread.sleep(500);
            Set<Thread> clocks = clockThreads();
            clocks.removeAll(clocksBefore);
            assertTrue(clocks.isEmpty());
        } finally {
            System.clearProperty("weather.api.base");
            weather.stop(0);
        }
    }

    @Test
    public void aPanelTheSystemRestoresShowsFixesAndATapClosesIt() throws Exception {
        HomeScreenActivity home = Screens.home();
        home.findViewById(R.id.tv_speed_meter).performClick();
        StartApp.pass(1);
        Bundle state = new Bundle();
        // The panel is open when the state is saved, so the restored activity is expected to bring
        // it back from the bundle.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, state);
        // The new activity gets the old intent and the saved bundle, as the system does when it
        // recreates one.
        HomeScreenActivity restored = Robolectric.buildActivity(HomeScreenActivity.class, home.getIntent()).setup(state).get();
        StartApp.pass(1);
        Screens.fix(51.5, -0.12, 100, 10f);
        // The restored instance's panel, not the old one, must show the fix.
        assertEquals("328 ft", Screens.text(restored, R.id.meter_height_reading));

        restored.findViewById(R.id.meters).performClick();
        StartApp.pass(1);
        assertEquals("GPS Tracking", restored.getSupportActionBar().getTitle().toString());
    }

    private static Set<Thread> clockThreads() {
        Set<Thread> clocks = new HashSet<>();
        // getAllStackTraces() lists live threads; a class name of MeterScreenFragment plus "$"
        // matches its nested and anonymous classes.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(MeterScreenFragment.class.getName() + "$")) clocks.add(thread);
        }
        return clocks;
    }
}
