/*
 * Holds one fixed layout resource id, assigned in the static initializer.
 */
package work.setup;

public final class ResIds {
    public static final int LAYOUT_ID;

    public ResIds() {
    }

    static {
        LAYOUT_ID = 2131034123;
    }
}
