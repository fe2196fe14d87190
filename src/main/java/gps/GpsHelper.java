package gps;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;

/**
 * Asks the user to turn GPS on. The location settings open for result with request code 214,
 * which the calling activity handles in onActivityResult.
 */
public class GpsHelper {

    public static final int REQUEST_CHECK_SETTINGS = 214;

    /**
     * Opens the location settings so the user can switch GPS on.
     */
    public static void enableGps(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CHECK_SETTINGS);
    }

    /**
     * Does nothing while the GPS provider is on. Otherwise a dialog asks the user to turn it on;
     * OK opens the location settings through enableGps.
     */
    public static void checkGpsSettings(final Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.gps_disabled)
                .setMessage(R.string.please_enable_gps)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enableGps(activity);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
