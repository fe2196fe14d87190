/*
 * Resolves a String flag through FlagResolver with a StringFlag, and if resolution throws, logs
 * the exception message as a warning and returns the given default.
 */
package app.flags;

import android.content.SharedPreferences;
import android.util.Log;

import app.resolver.FlagResolver;

public final class StringFlagReader extends FlagBase<String> {
  public static String read(SharedPreferences preferences, String name, String defaultValue) {
    try {
      return FlagResolver.resolve(new StringFlag(preferences, name, defaultValue));
    } catch (Exception e) {
      Log.w(
          "FlagDataUtils",  "Flag value not available, returning default: " + String.valueOf(e.getMessage()));
      return defaultValue;
    }
  }
}
