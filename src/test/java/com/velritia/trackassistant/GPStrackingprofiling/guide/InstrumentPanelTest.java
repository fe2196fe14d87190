package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.HomeScreenActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.meter.MeterScreenFragment;

@RunWith(RobolectricTestRunner.class)
public class InstrumentPanelTest {

    @Test
    public void thePanelShowsSpeedInTheChosenUnitAltitudeAndWeatherAndATapClosesIt() throws Exception {
        // the weather API on loopback, answering for the city asked
        HttpServer weather = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        weather.createContext("/data/2.5/weather", exchange -> {
            String city = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceAll("^q=([^&]*).*", "$1"), "UTF-8");
            byte[] body = ("{\"name\":\"" + city + "\",\"sys\":{\"country\":\"GB\",\"sunrise\":1700000000,\"sunset\":1700030000},"
                    + "\"weather\":[{\"description\":\"light rain\",\"id\":500}],\"main\":{\"temp\":12,\"humidity\":80,"
                    + "\"pressure\":1012},\"dt\":1700010000}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        weather.start();
        System.setProperty("weather.api.base", "http://127.0.0.1:" + weather.getAddress().getPort());
        try {
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("Weather", Context.MODE_PRIVATE).edit().putString("city", "London").commit();
            app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("speed_unit", "knots").commit();
            HomeScreenActivity home = Screens.home();
            home.findViewById(R.id.tv_speed_meter).performClick();
            StartApp.pass(1);
            assertEquals("Instrument Panel", home.getSupportActionBar().getTitle().toString());
            Screens.fix(51.5, -0.12, 100, 10f);
            assertEquals("19", Screens.text(home, R.id.speedometer_reading));
            assertEquals("knots", Screens.text(home, R.id.speedometer_reading_unit));
            assertEquals("328 ft", Screens.text(home, R.id.meter_height_reading));
            MapLayers.waitFor(() -> !Screens.text(home, R.id.city_field).isEmpty());
            assertTrue(Screens.text(home, R.id.city_field).startsWith("LONDON, GB\nLIGHT RAIN"));
            assertEquals("12°C", Screens.text(home, R.id.current_temperature_field));

            home.findViewById(R.id.meters).performClick();
            StartApp.pass(1);
            assertEquals("GPS Tracking", home.getSupportActionBar().getTitle().toString());
            for (Fragment shown : home.getSupportFragmentManager().getFragments()) assertFalse(shown instanceof MeterScreenFragment);
        } finally {
            System.clearProperty("weather.api.base");
            weather.stop(0);
        }
    }
}
