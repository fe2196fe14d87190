/*
 * Bound service that registers a GPS listener when created and rebroadcasts each fix as a
 * "location_update" intent carrying only "lati" and "longi". Updates are requested every 10
 * seconds with no minimum distance. Because no looper is given, they are delivered on the thread
 * that ran onCreate. The listener is kept in a field so onDestroy can unregister the same
 * instance. Clients that bind receive a LocalBinder with no methods of its own.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking;

import androidx.core.content.ContextCompat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

public class ServiceGPS extends Service {

    private static String TAG = "Bound_Service";
    private IBinder binder = new LocalBinder();
    private LocationManager locationManager;
    private LocationListener locationListener;

    public class LocalBinder extends Binder {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "in onBind");
        return binder;
    }

    public ServiceGPS() {
    }

    @Override
    public void onCreate() {
        Toast.makeText(getApplicationContext(), "onCreate of service", Toast.LENGTH_LONG).show();
        locationListener =
                new LocationListener() {
                    public void onLocationChanged(Location location) {
                        Intent intent = new Intent("location_update");
                        intent.putExtra("lati", location.getLatitude());
                        intent.putExtra("longi", location.getLongitude());
                        sendBroadcast(intent);
                        Log.i(TAG, "longitude=" + location.getLongitude() + " Latitude=" + location.getLatitude());
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        // Turning GPS off sends the user to the system location settings screen.
                        Intent gpSintent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // A service has no activity task to join, so starting an activity from it
                        // needs FLAG_ACTIVITY_NEW_TASK.
                        gpSintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(gpSintent);
                    }

                };

        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(ServiceGPS.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(ServiceGPS.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either location permission no listener is registered, though locationManager
            // is already set.
            return;
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, locationListener);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "destroy");
        super.onDestroy();
        // locationManager is null only if onCreate never reached its assignment.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "in onUnbind");
        // Returning true makes the system call onRebind, not onBind, when clients bind again after
        // all of them have unbound.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "in onRebind");
        super.onRebind(intent);
    }
}
