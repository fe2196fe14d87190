/*
 * Holds one integer constant in a public static field named value.
 */
package app.attrs;

public final class StyleRef {

  public static final int value=2131886928;
}
