/*
 * Opens the Compass activity under Robolectric on a device that reports a compass, then feeds it
 * accelerometer and magnetic-field readings through the shadow sensor manager. openFacingEast
 * prepares the feature flag and both sensors, opens the screen and sends a flat, east-facing
 * reading, so every test starts from a heading of 90 degrees. One test checks the shown degrees
 * and the calibration hint that a low field accuracy brings up. The other sets up a location fix
 * and the OnePlaceGeocoder shadow, searches a place due north, turns the phone south and checks
 * that the place pointer keeps pointing at the place.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.Compass;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Service.LocationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** The compass on a device with a compass, opened as Home opens it. */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor field = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    /**
     * The compass, opened lying flat with its top towards east: north is on the phone's left (-x),
     * down into the ground (-z).
     */
    private Compass openFacingEast() {
        // The feature and both sensors are set up before the screen opens; the readings are sent
        // only afterwards, so they reach the listeners the screen registered.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(field);
        Compass screen = (Compass) StartApp.open(new Intent(app, Compass.class));
        // Gravity along +z only means the phone lies flat, screen up.
        send(gravity, 0, 0, 9.81f);
        // The horizontal part of the field is on -x alone, which with the doc comment's axes puts
        // the top of the phone at 90 degrees from north.
        send(field, -20, 0, -40);
        StartApp.pass(1);
        return screen;
    }

    private void send(Sensor sensor, float... values) {
        // Delivers one reading to every listener currently registered with the shadow sensor
        // manager for any sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void headingFromTheSensorsIsShownAndLowAccuracyAsksForCalibration() {
        Compass screen = openFacingEast();
        assertEquals("90°", ((TextView) screen.findViewById(R.id.txtDegrees)).getText().toString());

        // Every registered listener is told directly that the field sensor's accuracy is low.
        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            listener.onAccuracyChanged(field, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        }
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertTrue(hint.findViewById(R.id.dialog_pic).isShown());
        // No tap on the hint comes first: it has closed by itself once StartApp.pass(5) has run.
        StartApp.pass(5);
        assertTrue(!hint.isShowing());
    }

    /** A geocoder that finds every name at the one place a test gives. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        /**
         * Static and returned for every query, whatever the name or the limit; each test adds the
         * addresses it needs.
         */
        static final List<Address> FOUND = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int most) {
            return FOUND;
        }

        @Implementation
        protected void getFromLocationName(String name, int most, Geocoder.GeocodeListener listener) {
            // The listener form answers at once on the calling thread, with the same list as the
            // blocking form.
            listener.onGeocode(FOUND);
        }
    }

    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void thePlacePointerFollowsTheHeadingAfterATurn() throws Exception {
        StartApp.grantPermissions();
        Robolectric.buildService(LocationService.class).create();
        // The fix is sent again on every poll until LocationService has recorded latitude 0.5, so
        // the compass opens with a known position.
        MapLayers.waitFor(() -> {
            Screens.fix(0.5, 0, 0, 0);
            return LocationService.lastLocation != null && LocationService.lastLocation.getLatitude() == 0.5;
        });
        Compass screen = openFacingEast();

        // a place due north of here, looked up by name
        Address north = new Address(Locale.ENGLISH);
        north.setFeatureName("North Point");
        // Latitude 1 and longitude 0 from the fix at 0.5, 0 gives a bearing of 0 degrees, due
        // north.
        north.setLatitude(1);
        north.setLongitude(0);
        OnePlaceGeocoder.FOUND.add(north);
        Fragment search = MapLayers.read(screen, "autocompleteFragment");
        ((EditText) search.getView()).setText("North Point");
        ((EditText) search.getView()).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartApp.pass(1);
        assertEquals(View.VISIBLE, screen.buildingLayout.getVisibility());

        // the phone turns towards the south: the pointer stays on the place, north
        for (int i = 0; i < 20; i++) send(field, 0, -20, -40);
        StartApp.pass(1);
        assertTrue(screen.currentAzimuth > 120);
        float pointer = MapLayers.read(screen.buildingImage.getAnimation(), "mToDegrees");
        // The pointer's target angle plus the heading must be about 0 modulo 360; the double
        // modulo maps a negative sum into 0 to 360, so a pointer of -180 at a heading of 180 gives
        // 0.
        assertEquals(0, ((pointer + screen.currentAzimuth) % 360 + 360) % 360, 1);
    }
}
