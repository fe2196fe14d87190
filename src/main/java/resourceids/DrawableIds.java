/*
 * Holds two int constants, inlined by the compiler wherever they are read.
 */
package resourceids;

public final class DrawableIds {
    public static final int firstResourceId = 2131165867;
    public static final int secondResourceId = 2131166340;
}
