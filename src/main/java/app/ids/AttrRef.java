/*
 * Holds a single integer constant in the public static field value.
 */
package app.ids;

public final class AttrRef {

  public static final int value=2130969463;
}
