/*
 * Wraps OrientationSensor for the instrument panel and adapts its listener to the panel's
 * CompassListener.
 */
package app.sensors;

import android.app.Activity;

import compass.OrientationSensor;

/**
 * The device's compass for the instrument panel: the heading (degrees clockwise from magnetic
 * north, 0 to 360) and pitch that OrientationSensor reads, under the names the panel uses.
 */
public class CompassSensor extends OrientationSensor {

    public interface CompassListener {
        void onHeadingChanged(float heading, float pitch);
    }

    public CompassSensor(Activity activity) {
        super(activity);
    }

    public void setListener(CompassListener listener) {
        // super picks the parent's overload, and the method reference forwards the azimuth as
        // heading and the pitch unchanged.
        super.setListener(listener::onHeadingChanged);
    }
}
