/*
 * Holds three consecutive integer constants, each one greater than the last.
 */
package app.ids;

public final class IdConstants {

  public static final int idFirst=2131165999;

  public static final int idSecond=2131166000;

  public static final int idThird=2131166001;
}
