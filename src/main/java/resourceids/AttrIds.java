/*
 * Holds one int constant, which the compiler inlines into any code that reads it.
 */
package resourceids;

public final class AttrIds {
    public static final int resourceId = 2130969439;
}
