/*
 * Holds one Boolean flag lookup as a Callable for FlagResolver.resolve; each call reads the
 * preferences afresh.
 */
package app.flags;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

/**
 * Reads one Boolean flag from the preferences, or the default when it is not set.
 */
final class BooleanFlag implements Callable<Boolean> {
  private final SharedPreferences preferences;
  private final String name;
  private final Boolean defaultValue;

  BooleanFlag(SharedPreferences preferences, String name, Boolean defaultValue) {
    this.preferences = preferences;
    this.name = name;
    this.defaultValue = defaultValue;
  }

  @Override
  public Boolean call() {
    // The default is unboxed for getBoolean, so it must not be null.
    return preferences.getBoolean(name, defaultValue);
  }
}
