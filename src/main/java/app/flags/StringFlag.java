/*
 * Holds one String flag lookup as a Callable for FlagResolver.resolve; each call reads the
 * preferences afresh.
 */
package app.flags;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

/**
 * Reads one String flag from the preferences, or the default when it is not set.
 */
final class StringFlag implements Callable<String> {
  private final SharedPreferences preferences;
  private final String name;
  private final String defaultValue;

  StringFlag(SharedPreferences preferences, String name, String defaultValue) {
    this.preferences = preferences;
    this.name = name;
    this.defaultValue = defaultValue;
  }

  @Override
  public String call() {
    // A null default is allowed here, and it comes back as null when the key is unset.
    return preferences.getString(name, defaultValue);
  }
}
