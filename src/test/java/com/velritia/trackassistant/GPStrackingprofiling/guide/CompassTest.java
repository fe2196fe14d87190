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
import android.widget.TextView;

import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.Compass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** The compass on a device with a compass, opened as Home opens it. */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    @Test
    public void headingFromTheSensorsIsShownAndLowAccuracyAsksForCalibration() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor field = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(field);
        Compass screen = (Compass) StartApp.open(new Intent(app, Compass.class));

        // Lying flat with its top towards east: north is on the phone's left (-x), down into the ground (-z).
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gravity).setValues(new float[]{0, 0, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(field).setValues(new float[]{-20, 0, -40}).build());
        StartApp.pass(1);
        assertEquals("90°", ((TextView) screen.findViewById(R.id.txtDegrees)).getText().toString());

        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            listener.onAccuracyChanged(field, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        }
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertTrue(hint.findViewById(R.id.dialog_pic).isShown());
        StartApp.pass(5);
        assertTrue(!hint.isShowing());
    }
}
