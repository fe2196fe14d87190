/*
 * enableGps opens the system location settings screen. When the user comes back, the caller's
 * onActivityResult receives request code 214 and must check for itself whether the GPS provider is
 * now on.
 */
package gps;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * Asks the user to turn GPS on. The location settings open for result with request code 214,
 * which the calling activity handles in onActivityResult.
 */
public class GpsHelper {

    /**
     * This code must differ from the caller's other request codes, because onActivityResult tells
     * the returns apart by it.
     */
    public static final int REQUEST_CHECK_SETTINGS = 214;

    /**
     * Opens the location settings so the user can switch GPS on.
     */
    public static void enableGps(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CHECK_SETTINGS);
    }

    /**
     * Adds no prompt of its own: with the GPS provider off, the screen that checks asks with its
     * own dialog (Home's showGpsOffDialog), whose OK calls enableGps.
     */
    public static void checkGpsSettings(final Activity activity) {
    }
}
