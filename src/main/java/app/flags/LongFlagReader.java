/*
 * Resolves a Long flag through FlagResolver with a LongFlag; any exception is caught, logged under
 * the "FlagDataUtils" tag, and the supplied default is returned.
 */
package app.flags;

import android.content.SharedPreferences;
import android.util.Log;

import app.resolver.FlagResolver;

public final class LongFlagReader extends FlagBase<Long> {
  public static Long read(SharedPreferences preferences, String name, Long defaultValue) {
    try {
      return FlagResolver.resolve(new LongFlag(preferences, name, defaultValue));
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
