/*
 * Computes evenly spaced, rounded axis tick values for a numeric range, and formats numbers into a
 * char buffer. computeTicks rounds the raw step to one significant digit with roundToSignificant,
 * snaps large leading digits up, and writes the ticks into a TickResult the caller owns. It uses
 * nextUp so the last tick is not lost to rounding. formatNumber writes digits right to left, so
 * labels end at a fixed index.
 */
package chart.axis;

public class AxisTicks {


    /**
     * Example: start 0, end 10 and maxCount 4 give a raw step of 2.5, which rounds to 3, so the
     * ticks are 0, 3, 6, 9 with exponent 0. A range that is empty or reversed, or a maxCount of 0,
     * yields no ticks.
     */
    public static void computeTicks(float start, float end, int maxCount, TickResult result) {

        double range = end - start;

        if (maxCount == 0 || range <= 0) {
            result.values = new float[]{};
            result.count = 0;
            return;
        }

        double delta = range / (double) maxCount;
        double nextScaled = roundToSignificant(delta);

        double logD = Math.log10(nextScaled);
        double pw = (int) logD;
        double pow = Math.pow(10, pw);

        int next2SigDigit = (int) (nextScaled / pow);

        // A leading digit above 5 jumps straight to the next power of ten, so a step of 7 becomes
        // 10.
        if (next2SigDigit > 5) {
            nextScaled = Math.floor(10 * pow);
        }

        // Ticks are multiples of the step inside [start, end]. last is nudged up by one unit in
        // the last place, so a tick landing exactly on it still passes the <= test despite
        // accumulated floating-point error.
        double first = Math.ceil(start / nextScaled) * nextScaled;
        double last = nextUp(Math.floor(end / nextScaled) * nextScaled);

        double f;
        int n = 0;
        for (f = first; f <= last; f += nextScaled) {
            ++n;
        }

        result.count = n;

        // The array is reused when it is large enough, so entries past count may hold values from
        // an earlier call.
        if (result.values.length < n) {
            result.values = new float[n];
        }

        for (int i = 0; i < n; ++i) {
            result.values[i] = (float) first;
            first += nextScaled;
        }

        // Number of decimals the step needs: 0.3 gives 1 and 0.05 gives 2.
        if (nextScaled < 1) {
            result.exponent = (int) Math.ceil(-Math.log10(nextScaled));
        } else {
            result.exponent = 0;
        }

    }

    public static double nextUp(double d) {
        if (Double.isNaN(d) || d == Double.POSITIVE_INFINITY)
            return d;
        else {
            // Adding 0.0 turns -0.0 into +0.0, so nextUp of either zero is the smallest positive
            // double. For negatives, stepping the bit pattern down moves the value toward zero,
            // which is upward.
            d += 0.0;
            return Double.longBitsToDouble(Double.doubleToRawLongBits(d) + ((d >= 0.0) ? +1 : -1));
        }
    }

    /**
     * Rounds to one significant digit: 2.5 becomes 3, 37 becomes 40 and 0.37 becomes 0.4. The
     * argument must be nonzero, because log10 of 0 is negative infinity.
     */
    public static float roundToSignificant(double number) {

        float d = (float) Math.ceil((float) Math.log10(number < 0 ? -number : number));
        int pw = 1 - (int) d;
        float magnitude = (float) Math.pow(10, pw);
        return Math.round(number * magnitude) / magnitude;
    }


    public static final int[] STEPS = {1, 10, 100, 1000, 10000, 100000, 1000000};

    // Writes the number right to left, ending at index digits - 1; returns the count of chars written.
    public static int formatNumber(char[] buf, float value, int digits, int decimals, char decimalSeparator) {
        if (decimals >= STEPS.length) {
            buf[digits - 1] = '.';
            return 1;
        } else if (value == 0) {
            buf[digits - 1] = '0';
            return 1;
        } else {

            int signValue = -1;
            if (value < 0.0F) {
                ++signValue;
                value = -value;
            }

            int scaleFactor = decimals;
            if (decimals > STEPS.length) {
                scaleFactor = STEPS.length - 1;
            }

            long lval = Math.round(value * STEPS[scaleFactor]);
            int i = digits - 1;
            int zeroCount = 0;
            // Keeps writing until the value is used up and at least one more char than the
            // decimals has been written, so fraction digits are zero-padded. For example, 0.05
            // with 2 decimals writes 5, then 0, then the separator.
            while (lval != 0L || zeroCount < scaleFactor + 1) {
                int digit = (int) (lval % 10L);
                lval /= 10L;
                buf[i--] = (char) (48 + digit);
                if (++zeroCount == scaleFactor) {
                    buf[i--] = decimalSeparator;
                    ++zeroCount;
                }
            }

            // A value below 1 ends on the separator, so a leading 0 is added and 0.5 with 2
            // decimals becomes 0.50. With a sign: -3.14 with 2 decimals and 8 digits fills
            // buf[3..7] with -3.14 and returns 5.
            if (buf[i + 1] == decimalSeparator) {
                buf[i--] = (char) 48;
                ++zeroCount;
            }

            if (signValue == 0) {
                buf[i] = (char) 45;
                ++zeroCount;
            }

            return zeroCount;
        }
    }

}
