/*
 * Checks AxisTicks on two ranges and one label: 0 to 10, asked for five ticks, gives six ticks two
 * apart with exponent 0, while 0 to 2.5 gives ticks 0.5 apart with exponent 1, and formatNumber
 * writes -12.5 into a char buffer. Only the first count entries of values are compared, since the
 * array may be longer than the tick count.
 */
package chart.axis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class AxisTicksTest {

    @Test
    public void ticksARangeAtRoundSteps() {
        TickResult result = new TickResult();
        AxisTicks.computeTicks(0f, 10f, 5, result);
        assertEquals(6, result.count);
        assertArrayEquals(new float[] {0, 2, 4, 6, 8, 10}, Arrays.copyOf(result.values, result.count), 0f);
        assertEquals(0, result.exponent);

        // The same TickResult is reused, so this call must overwrite count, values and exponent
        // from the first range.
        AxisTicks.computeTicks(0f, 2.5f, 5, result);
        assertArrayEquals(new float[] {0, 0.5f, 1, 1.5f, 2, 2.5f}, Arrays.copyOf(result.values, result.count), 1e-6f);
        assertEquals(1, result.exponent);

        char[] label = new char[8];
        // The returned length counts the characters written, and they end at index 8, so the text
        // is read from 8 - length; here that is 5 characters, from index 3.
        int length = AxisTicks.formatNumber(label, -12.5f, 8, 1, '.');
        assertEquals("-12.5", new String(label, 8 - length, length));
    }
}
