/*
 * Holds the context only to read the current locale on each call, so a change of language applies
 * to the next value formatted.
 */
package driving;

import android.content.Context;

import java.util.Locale;

/**
 * Formats headings for the compass readouts as whole degrees in the app's language, e.g. 45.6 as
 * "46°". Values are taken modulo 360, so -90 shows as "270°".
 */
public class DrivingModeHelper {

    private final Context context;

    public DrivingModeHelper(Context context) {
        this.context = context;
    }

    public String formatDegrees(float degrees) {
        // The double modulo handles negative values: -90 % 360 is -90, adding 360 gives 270, and %
        // 360 keeps 270. Likewise 359.6 rounds to 360, which becomes 0.
        int value = (Math.round(degrees) % 360 + 360) % 360;
        Locale locale = context.getResources().getConfiguration().locale;
        return String.format(locale, "%d°", value);
    }
}
