/*
 * Collects fused location fixes about once a minute and broadcasts them within the app. onCreate
 * builds a high-accuracy request and the Google API client. When the client reports a connection,
 * a new thread registers for updates that are delivered on the main looper. Each fix is stored in
 * the static lastLocation and sent as a "location_update" broadcast carrying "lati" and "longi"
 * doubles, and onDestroy disconnects the client and clears the static reference to it.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.Service;

import androidx.core.content.ContextCompat;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import client.ClientFactory;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

public class LocationService extends Service implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
         {

    /**
     * Static, so the client and the last fix are shared across the whole process. lastLocation
     * stays null until the first fix and keeps its value after the service is destroyed.
     */
    public static GoogleApiClient googleApiClient;
    public static Location lastLocation;
    private static final String logTag = LocationService.class.getSimpleName();
    LocationRequest locationRequest;

    @Override
    public void onCreate() {

        super.onCreate();
        Log.d(logTag, "Location Service Started..............................................");
        createLocationRequest();
        googleApiClient = ClientFactory.create(this);

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing it until
        // it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(logTag, "onStart");
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(logTag, "onConnected - isConnected ...............: " + googleApiClient.isConnected());
        // Registration runs on a separate thread, but fixes still arrive on the main looper that
        // requestLocationUpdates is given.
        new Thread(() -> startLocationUpdates()).start();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(logTag, "Firing onLocationChanged..............................................");
        lastLocation = location;
        Log.d(logTag, "onLocationChanged ..............: " + lastLocation.getLatitude());
        Log.d(logTag, "onLocationChanged ..............: " + lastLocation.getLongitude());
        Intent intent = new Intent("location_update");
        // setPackage limits delivery of the broadcast to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("lati", (double) location.getLatitude());
        intent.putExtra("longi", (double) location.getLongitude());
        sendBroadcast(intent);

    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private void startLocationUpdates() {
        requestLocationUpdates();
    }

    private void requestLocationUpdates() {
     // Returns without registering when neither fine nor coarse location permission is granted, so
     // no fixes and no broadcasts follow.
     if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, locationRequest, this, Looper.getMainLooper());
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Both the interval and the fastest interval are 60 000 ms, so fixes are requested once a
        // minute and are not taken faster, even when other apps ask for more frequent updates.
        locationRequest.setInterval(60000);
        locationRequest.setFastestInterval(60000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    @Override
    public void onDestroy() {
        // Setting the static field to null lets other code see that the client is gone once the
        // service ends.
        googleApiClient.disconnect();
        googleApiClient = null;
        Log.d(logTag, "onDestroy");
    }
}
