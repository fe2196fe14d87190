/*
 * Holds one integer constant, exposed as the public static field value.
 */
package app.attrs;

public final class ThemeAttr {

  public static final int value=2130968853;
}
