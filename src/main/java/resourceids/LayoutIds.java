/*
 * Holds two int constants, which the compiler inlines into any code that reads them.
 */
package resourceids;

public final class LayoutIds {
    public static final int firstResourceId = 2131492883;
    public static final int secondResourceId = 2131493091;
}
