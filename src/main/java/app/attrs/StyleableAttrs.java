/*
 * Holds two constant integer arrays, of two and seven entries, and position constants running 0 to
 * 1 and 0 to 6, matching those two lengths.
 */
package app.attrs;

public final class StyleableAttrs {

  public static final int[] chartStyleAttrs=new int[]{2130969145, 2130969572};

  public static final int index0=0;

  public static final int index1=1;

  public static final int[] toggleStyleAttrs=new int[]{16842931, 2130969158, 2130969159, 2130969160, 2130969209, 2130969219, 2130969220};

  public static final int index0Alt=0;

  public static final int index1Alt=1;

  public static final int index2=2;

  public static final int index3=3;

  public static final int index4=4;

  public static final int index5=5;

  public static final int index6=6;
}
