/*
 * Holds shared preference key names and hands out one SharedPreferences instance named
 * "MyPreferences", loaded once and cached in a static field.
 */
package app.mqtt;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    static public String clientIdKey = "client_id";
    static public String arrayKey = "array";
    static public String tripKey = "trip";


    // Prevent multiple loads to persistent data. We shall cache prefs once loaded.
    static SharedPreferences prefsCache = null;
    static public SharedPreferences getPreferences(Context context) {
        // The first call loads the preferences with its context; later calls return the cache and
        // ignore the context they are given.
        if (prefsCache == null) {
            prefsCache = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            System.out.println("Client Shared Preference Initialization");
         return prefsCache;
        } else {
            System.out.println("Client Shared Preference Return");
            return prefsCache;
        }
    }
}
