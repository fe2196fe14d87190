package app.map.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity lookups that return "Unknown" instead of failing when the information is
 * unavailable.
 */
public class NetworkUtils {
    /**
     * Returns the type of the current network and, for mobile networks, its subtype name
     * @param _context
     * @return "2" for Wi-Fi, "1" for mobile or "Unknown", followed by the subtype name
     */
    @SuppressLint("WrongConstant")
    public static String[] getNetworkTypeInfo(Context _context) {
        // Always two elements, so callers may read indices 0 and 1.
        String[] networkInfo=new String[]{"Unknown","Unknown"};
        // Without ACCESS_NETWORK_STATE, querying ConnectivityManager would throw a
        // SecurityException, so this returns early.
        if (_context.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, _context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return networkInfo=new String[]{"Unknown","Unknown"};
        }

        final ConnectivityManager connMgr = (ConnectivityManager)
                _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connMgr==null){
            return networkInfo=new String[]{"Unknown","Unknown"};
        }

        NetworkInfo wifiNetwork = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi is checked first, so with both connected the result is "2".
        if (wifiNetwork != null && wifiNetwork.getState() == NetworkInfo.State.CONNECTED) {
            return networkInfo=new String[]{"2","Unknown"};
        }

        NetworkInfo mobileNetwork = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.getState() == NetworkInfo.State.CONNECTED) {
            // The subtype name comes from the platform, e.g. "LTE".
            return networkInfo=new String[]{"1",mobileNetwork.getSubtypeName()};
        }

        return networkInfo;
    }

    /**
     * Checks whether network connectivity exists or not
     * @return true if network connection exists else returns false
     */
    public static boolean isConnectedToNetwork(Context _context){
        try{
            // Calls getNetworkTypeInfo twice, so the two reads can see different states. Only "1"
            // or "2" counts; "Unknown" gives false.
            return "1".equals(getNetworkTypeInfo(_context)[0])||
                    "2".equals(getNetworkTypeInfo(_context)[0]);
        }catch (NullPointerException ne){
            return false;
        }
    }
}
