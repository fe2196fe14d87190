/*
 * Holds four fixed int constants named as drawable ids, with no logic.
 */
package app.resources;

public final class DrawableIds {
  public static final int drawable7f020003 = 2130837507; 
   public static final int drawable7f020004 = 2130837508; 
   public static final int drawable7f02001a = 2130837530;
   public static final int drawable7f02001b = 2130837531;
}
