/*
 * Opens the app-private preferences file flags on every call. Android hands back the same
 * SharedPreferences instance for the same name, so repeated calls share one object.
 */
package app.flags;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;

/**
 * Opens the preferences file that holds the flags.
 */
final class PreferencesFactory implements Callable<SharedPreferences> {
  private final Context context;

  PreferencesFactory(Context context) {
    this.context = context;
  }

  @Override
  public SharedPreferences call() {
    return context.getSharedPreferences("flags", Context.MODE_PRIVATE);
  }
}
