/*
 * Turns raw accelerometer and magnetometer readings into a heading. Each reading is low-pass
 * filtered into gravity or geomagnetic. Once both arrays have a value, degrees builds a rotation
 * matrix from them, and onSensorChanged passes the azimuth, shifted to 0 to 360, and the pitch to
 * the listener. Callers pair start with stop to register and release both sensors.
 */
package compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Device heading from the accelerometer and the magnetic field sensor. Between start and stop the
 * listener gets the azimuth (degrees clockwise from magnetic north, 0 to 360) and the pitch
 * (degrees) on each reading.
 */
public class OrientationSensor implements SensorEventListener {

    public interface Listener {
        void onOrientationChanged(float azimuth, float pitch);
    }

    /**
     * Share of the previous reading kept on each new one, which steadies the dial.
     */
    private static final float SMOOTHING = 0.97f;

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final Sensor magnetometer;
    private Listener listener;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * These stay false until the first reading of each sensor, which decides whether smoothing
     * starts from that reading itself.
     */
    private boolean hasGravity, hasGeomagnetic;

    public OrientationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        // Unregisters this listener from every sensor at once. The smoothed values and the has
        // flags are kept, so a later start resumes from them.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            smooth(gravity, event.values, hasGravity);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            smooth(geomagnetic, event.values, hasGeomagnetic);
            hasGeomagnetic = true;
        }
        // Nothing is reported until both sensors have delivered at least one reading.
        if (!hasGravity || !hasGeomagnetic) {
            return;
        }
        float[] degrees = degrees(gravity, geomagnetic);
        if (degrees != null && listener != null) {
            // Adding 360 before the remainder maps -90 to 270 and leaves 45 at 45; with a null
            // listener, the reading is dropped.
            listener.onOrientationChanged((degrees[0] + 360) % 360, degrees[1]);
        }
    }

    /**
     * Azimuth (-180 to 180, from magnetic north), pitch and roll in degrees, or null while the
     * device is in free fall or the field is too weak to give a direction.
     */
    public static float[] degrees(float[] gravity, float[] geomagnetic) {
        float[] rotation = new float[9];
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return null;
        }
        float[] orientation = SensorManager.getOrientation(rotation, new float[3]);
        // Roll is returned as well, but onSensorChanged uses only the first two entries.
        return new float[] {(float) Math.toDegrees(orientation[0]), (float) Math.toDegrees(orientation[1]),
                (float) Math.toDegrees(orientation[2])};
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static void smooth(float[] kept, float[] reading, boolean hasKept) {
        for (int i = 0; i < 3; i++) {
            // With SMOOTHING at 0.97, a kept value of 10 and a reading of 20 give 0.97 × 10 + 0.03
            // × 20 = 10.3. The first reading is copied in as it is, so the filter does not start
            // from zero.
            kept[i] = hasKept ? SMOOTHING * kept[i] + (1 - SMOOTHING) * reading[i] : reading[i];
        }
    }
}
