package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.velritia.trackassistant.GPStrackingprofiling.guide.ElevationProfile.ElevationMapsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import webapi.WebApiServer;

/** The elevation profile, opened from Home, asking the Elevation stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ElevationProfileTest {

    private static final float FEET = 3.281f;
    private WebApiServer server;
    private ElevationMapsActivity screen;

    @Before
    public void start() throws Exception {
        server = WebApiServer.start();
        System.setProperty("maps.api.base", server.base());
        StartApp.grantPermissions();
        screen = (ElevationMapsActivity) StartApp.open(new Intent(RuntimeEnvironment.getApplication(), ElevationMapsActivity.class));
    }

    @After
    public void stop() {
        System.clearProperty("maps.api.base");
        server.stop();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The heights the chart shows, once a new chart is in. */
    private List<PointValue> chart(Fragment before) throws InterruptedException {
        MapLayers.waitFor(() -> screen.helper != before && screen.helper != null && screen.helper.isVisible());
        return ((LineChartView) screen.helper.getView()).getLineChartData().getLines().get(0).getValues();
    }

    private static float km(double lat1, double lng1, double lat2, double lng2) {
        float[] metres = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, metres);
        return metres[0] / 1000;
    }

    @Test
    public void heightsBetweenTwoTypedPointsAreDrawnAndRedrawnAfterMovingAPoint() throws Exception {
        type(R.id.latitude_point1, "46.5");
        type(R.id.longitude_point1, "7.9");
        type(R.id.latitude_point2, "46.55");
        type(R.id.longitude_point2, "7.95");
        List<PointValue> profile = chart(null);

        assertEquals(64, profile.size());
        assertEquals(0, profile.get(0).getX(), 1e-6);
        assertEquals(WebApiServer.height(46.5, 7.9) * FEET, profile.get(0).getY(), 0.01);
        assertEquals(km(46.5, 7.9, 46.55, 7.95), profile.get(63).getX(), 0.01);
        assertEquals(WebApiServer.height(46.55, 7.95) * FEET, profile.get(63).getY(), 0.01);

        // Show profile after moving a point draws the new profile
        Fragment first = screen.helper;
        type(R.id.latitude_point2, "46.53");
        shadowOf(screen).clickMenuItem(R.id.elev_tracks_id);
        profile = chart(first);

        assertNotSame(first, screen.helper);
        assertEquals(64, profile.size());
        assertEquals(WebApiServer.height(46.53, 7.95) * FEET, profile.get(63).getY(), 0.01);
    }
}
