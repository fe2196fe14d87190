/*
 * Resolves a Boolean flag by handing a BooleanFlag to FlagResolver, and on any exception logs a
 * warning under the "FlagDataUtils" tag and returns the caller's default instead.
 */
package app.flags;

import android.content.SharedPreferences;
import android.util.Log;

import app.resolver.FlagResolver;

public final class BooleanFlagReader extends FlagBase<Boolean> {
  public static Boolean read(SharedPreferences preferences, String name, Boolean defaultValue) {
    try {
      return FlagResolver.resolve(new BooleanFlag(preferences, name, defaultValue));
    } catch (Exception e) {
      Log.w(
          "FlagDataUtils",
          new StringBuilder(61)
              .append("Flag value not available, returning default: ")
              .append(String.valueOf(e.getMessage()))
              .toString());
      return defaultValue;
    }
  }
}
