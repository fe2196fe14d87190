/*
 * Holds two dimension resource ids as integer constants.
 */
package app.res;

public final class ResourceIds {
  public static final int firstDimenId = 2131165942;
  public static final int secondDimenId = 2131165943;
}
