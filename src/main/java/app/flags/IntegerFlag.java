/*
 * Holds one Integer flag lookup as a Callable for FlagResolver.resolve; each call reads the
 * preferences afresh.
 */
package app.flags;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

/**
 * Reads one Integer flag from the preferences, or the default when it is not set.
 */
final class IntegerFlag implements Callable<Integer> {
  private final SharedPreferences preferences;
  private final String name;
  private final Integer defaultValue;

  IntegerFlag(SharedPreferences preferences, String name, Integer defaultValue) {
    this.preferences = preferences;
    this.name = name;
    this.defaultValue = defaultValue;
  }

  @Override
  public Integer call() {
    // The default is unboxed for getInt, so it must not be null.
    return preferences.getInt(name, defaultValue);
  }
}
