package app.sensors;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The device's compass: heading and pitch from the accelerometer and the magnetic field sensor.
 * Between start and stop, every new reading of either sensor gives the listener the heading in
 * degrees clockwise from magnetic north (0 to 360) and the pitch in degrees.
 */
public class CompassSensor implements SensorEventListener {

    public interface CompassListener {
        void onHeadingChanged(float heading, float pitch);
    }

    /**
     * Weight of the previous smoothed value against a new reading, so the dial does not jitter.
     */
    private static final float SMOOTHING = 0.97f;

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final Sensor magnetometer;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity = false;
    private boolean hasGeomagnetic = false;
    private CompassListener listener;

    public CompassSensor(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setListener(CompassListener listener) {
        this.listener = listener;
    }

    public void start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                smooth(event.values, gravity, hasGravity);
                hasGravity = true;
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                smooth(event.values, geomagnetic, hasGeomagnetic);
                hasGeomagnetic = true;
            }
            if (!hasGravity || !hasGeomagnetic) {
                return;
            }
            float[] rotation = new float[9];
            float[] inclination = new float[9];
            if (!SensorManager.getRotationMatrix(rotation, inclination, gravity, geomagnetic)) {
                return;
            }
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            float heading = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
            float pitch = (float) Math.toDegrees(orientation[1]);
            if (listener != null) {
                listener.onHeadingChanged(heading, pitch);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static void smooth(float[] reading, float[] smoothed, boolean hasPrevious) {
        for (int i = 0; i < 3; i++) {
            smoothed[i] = hasPrevious ? SMOOTHING * smoothed[i] + (1 - SMOOTHING) * reading[i] : reading[i];
        }
    }
}
