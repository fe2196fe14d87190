/*
 * Output holder for computeTicks that is reused across calls; only the first count entries of
 * values are current.
 */
package chart.axis;

public class TickResult {
    public int count;
    public int exponent;
    public float[] values = new float[0];
}
