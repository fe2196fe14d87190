/*
 * Turns accelerometer and magnetic-field readings into azimuth, pitch and roll for one listener.
 * The constructor registers this object for both sensors, and every reading goes through
 * onSensorChanged. It keeps the latest vector from each sensor and sends an angle on only when it
 * differs from the last one sent. setLocation changes the declination that later readings add to
 * the azimuth.
 */
package orientation;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import compass.OrientationSensor;

/**
 * Follows the device's orientation from the accelerometer and the magnetic field sensor from the
 * moment it is built until stop. The listener hears the azimuth (degrees clockwise from north, 0 to
 * 360), pitch and roll (degrees) when they change, and the magnetic sensor's accuracy
 * (SensorManager.SENSOR_STATUS_*, 3 being high) when it changes. Once a location is set, the
 * azimuth is turned from magnetic to true north by the declination there.
 */
public class OrientationTracker implements SensorEventListener {

    public interface Listener {
        void onAzimuthChanged(float azimuth);

        void onPitchChanged(float pitch);

        void onRollChanged(float roll);

        void onAccuracyChanged(int accuracy);
    }

    private final SensorManager sensorManager;
    private final Listener listener;
    /**
     * Latest raw vectors, copied out of the event so they outlive it; each is read only after its
     * has-flag is set.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity, hasGeomagnetic;
    private float declination = 0;
    /**
     * NaN until the first reading; since NaN equals nothing, the first computed value of each
     * angle is always sent.
     */
    private float azimuth = Float.NaN, pitch = Float.NaN, roll = Float.NaN;

    public OrientationTracker(Context context, Listener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setLocation(double latitude, double longitude) {
        // Altitude 0 and the current time feed the field model; the new declination shows only
        // from the next sensor reading on.
        GeomagneticField field = new GeomagneticField((float) latitude, (float) longitude, 0, System.currentTimeMillis());
        declination = field.getDeclination();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        // Nothing is sent until both sensors have reported at least once, and a null from
        // OrientationSensor.degrees also ends the call.
        float[] degrees = hasGravity && hasGeomagnetic ? OrientationSensor.degrees(gravity, geomagnetic) : null;
        if (degrees == null) {
            return;
        }
        // Adding 360 before the remainder keeps negative sums inside 0 to 360: an angle of -10
        // with a declination of 2 gives (-8 + 360) % 360 = 352.
        float newAzimuth = (degrees[0] + declination + 360) % 360;
        float newPitch = degrees[1];
        float newRoll = degrees[2];
        if (newAzimuth != azimuth) {
            azimuth = newAzimuth;
            listener.onAzimuthChanged(azimuth);
        }
        if (newPitch != pitch) {
            pitch = newPitch;
            listener.onPitchChanged(pitch);
        }
        if (newRoll != roll) {
            roll = newRoll;
            listener.onRollChanged(roll);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only the magnetic sensor's accuracy is passed on; accelerometer accuracy changes are
        // dropped.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            listener.onAccuracyChanged(accuracy);
        }
    }
}
