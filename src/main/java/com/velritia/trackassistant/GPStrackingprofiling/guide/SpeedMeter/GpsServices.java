/*
 * Runs as a started service that, once location permission is granted, reads GPS fixes on its own
 * background thread and rebroadcasts each one. onCreate opens the "Settings" preferences first and
 * only then starts the thread, because the listener reads the speed unit from them on every fix.
 * The thread turns itself into a looper thread so the location manager can deliver callbacks to
 * it. It requests updates every 500 ms with no minimum distance. Each fix goes out as a
 * "location_update" broadcast with "lati", "longi" and a whole-number speed string in km/h, mi/h
 * or knots.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.SpeedMeter;

import androidx.core.content.ContextCompat;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

import java.util.Locale;

public class GpsServices extends Service implements GpsStatus.Listener {

    //******** Use for get speed of vehicle **********//
    String speedUnit;
    String speedText;
    /**
     * Set in onCreate before the listener thread starts, and read for the "speed_unit" key on each
     * fix.
     */
    SharedPreferences preferences;


    /**
     * Called only on the worker thread started in onCreate; Looper.loop keeps that thread alive to
     * dispatch the listener's callbacks.
     */
    private void listenLocation() {
        LocationListener locationListener =
                new LocationListener() {
                    public void onLocationChanged(Location location) {
                        Intent intent = new Intent("location_update");
                        intent.putExtra("lati", location.getLatitude());
                        intent.putExtra("longi", location.getLongitude());
                        if (location.hasSpeed()) {
                            speedUnit = preferences.getString("speed_unit", "km/h");
                            // getSpeed is in m/s, and 3.6 turns it into km/h; "%.0f" rounds to a
                            // whole number, so 10 m/s gives "36", which mi/h turns into "22" and
                            // knots into "19". Any unit other than those two keeps the km/h text.
                            speedText = String.format(Locale.ENGLISH, "%.0f", (location.getSpeed() * 3.6));
                            if ("mi/h".equals(speedUnit))
                                speedText = String.format(Locale.ENGLISH, "%.0f", (location.getSpeed() * 3.6 * 0.62137119));
                            else if ("knots".equals(speedUnit))
                                speedText = String.format(Locale.ENGLISH, "%.0f", (location.getSpeed() * 3.6 * 0.539957));

                            Log.i("GPS Service", "longitude=" + location.getLongitude() + " Latitude=" + location.getLatitude() + " Speed " + speedText + " " + speedUnit);
                            intent.putExtra("speed", speedText);
                        } else {
                            // A fix without speed still broadcasts its position, with the speed
                            // reported as "0".
                            intent.putExtra("speed", "0");
                        }
                        sendBroadcast(intent);
                        Log.i("GPS Service", "longitude=" + location.getLongitude() + " Latitude=" + location.getLatitude());
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }

                };
        // Fixes arrive on this thread's looper, as often as the GPS gives them.
        Looper.prepare();
        ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, locationListener);
        Looper.loop();
    }

    @Override
    public void onCreate() {
        preferences = getSharedPreferences("Settings", MODE_PRIVATE);

        SharedPreferences interval = getSharedPreferences("interval", MODE_PRIVATE);
        Intent notificationIntent = new Intent(this, MapsActivityForMaps.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        // Without fine or coarse permission the worker thread is never started, so no broadcasts
        // are sent.
        if (ContextCompat.checkSelfPermission(GpsServices.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(GpsServices.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        new Thread(
                () -> {
                    listenLocation();
                }
        ).start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and its permission check again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
    }

    @Override
    public void onGpsStatusChanged(int event) {
    }
}
