/*
 * Holds two fixed int constants named as view ids.
 */
package app.resources;

public final class ViewIds {
  public static final int viewId7f0a0002 = 2131361794;
  public static final int viewId7f0a0016 = 2131361814;
}
