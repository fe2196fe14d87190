/*
 * Numeric helpers that wrap an angle into degrees and average a list of floats.
 */
package app.mqtt;

import java.util.List;

public class MathUtils {
    public static double normalizeAngle(double angle) {
        // Adding 360 first maps inputs down to -360 into [0, 360), e.g. -90 gives 270 and 450
        // gives 90; below -360 Java's % keeps a negative result.
        return (angle + 360) % 360;
    }

    public static float average(List<Float> list) {
        // Returns 0 for an empty list instead of dividing by zero.
        if (list.isEmpty())
            return 0;

        float sum = 0;
        for (float f : list) {
            sum += f;
        }

        return sum / list.size();
    }
}
