/*
 * Holds one int constant, inlined by the compiler wherever it is read.
 */
package resourceids;

public final class ColorIds {
    public static final int resourceId = 2131100001;
}
