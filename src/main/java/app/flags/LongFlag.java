/*
 * Holds one Long flag lookup as a Callable for FlagResolver.resolve; each call reads the
 * preferences afresh.
 */
package app.flags;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

/**
 * Reads one Long flag from the preferences, or the default when it is not set.
 */
final class LongFlag implements Callable<Long> {
  private final SharedPreferences preferences;
  private final String name;
  private final Long defaultValue;

  LongFlag(SharedPreferences preferences, String name, Long defaultValue) {
    this.preferences = preferences;
    this.name = name;
    this.defaultValue = defaultValue;
  }

  @Override
  public Long call() {
    // The default is unboxed for getLong, so it must not be null.
    return preferences.getLong(name, defaultValue);
  }
}
