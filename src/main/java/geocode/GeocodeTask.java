/*
 * A thin wrapper around one preferences key. setCityName writes with apply, which saves in the
 * background but updates the in-memory value at once, so a getCityName in the same process right
 * after a set sees the new name.
 */
package geocode;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the name of the city the user is in, for the weather panel. The name is stored in the
 * "Weather" preferences, so a GeocodeTask made later, on any screen, reads the last one set.
 */
public class GeocodeTask {

    private final SharedPreferences prefs;

    public GeocodeTask(Context context) {
        prefs = context.getSharedPreferences("Weather", Context.MODE_PRIVATE);
    }

    public void setCityName(String cityName) {
        prefs.edit().putString("city", cityName).apply();
    }

    /**
     * "" until a city has been set.
     */
    public String getCityName() {
        return prefs.getString("city", "");
    }
}
