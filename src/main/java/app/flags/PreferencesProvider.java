/*
 * Builds one SharedPreferences through FlagResolver on first use and then returns the cached
 * instance for every later call, whatever context is passed.
 */
package app.flags;

import android.content.Context;
import android.content.SharedPreferences;

import app.resolver.FlagResolver;

public final class PreferencesProvider{
  private static SharedPreferences cachedPreferences;
  public static SharedPreferences getSharedPreferences(Context context) throws Exception {
    // Locking here means concurrent first calls build it only once, and if resolve throws, the
    // cache stays null so the next call retries.
    synchronized (SharedPreferences.class) {
      if (cachedPreferences == null) {
        cachedPreferences = FlagResolver.resolve(new PreferencesFactory(context));
      }
      return cachedPreferences;
    }
  }
}
