/*
 * Bound service that follows the device with fused location about every 10 seconds and passes MQTT
 * topic messages to a single listener. onCreate builds the location request, the Google API client
 * and the MQTT client. Once the Google client connects, updates arrive on a dedicated
 * HandlerThread. Each fix reconnects MQTT if needed, stores the coordinates and a reverse-geocoded
 * address in static fields, asks the listener to refresh, and installs the MQTT callback again,
 * and that callback shows toasts for session start and end messages and otherwise reports which
 * stored topic a message arrived on.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.Service;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import client.ClientFactory;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.mqtt.MqttConnector;
import app.mqtt.PrefsHelper;

import org.eclipse.paho.android.service.MqttAndroidClient;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import helpers.StorageHelper;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class TrackingService extends Service implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "LocationActivity";
    /**
     * The binder returned to clients; it declares no methods of its own.
     */
    private final IBinder binder = new LocalBinder();
    LocationRequest locationRequest;
    GoogleApiClient googleApiClient;
    // Fixes arrive on this thread, so the blocking geocode in onLocationChanged stays off the main thread.
    HandlerThread locationThread;
    /**
     * Latest fix, and the time it arrived in the default time format. Both stay null until the
     * first fix, and updateUi checks for that.
     */
    Location currentLocation;
    String lastUpdateTime;
    // The topic callback
    TopicListener callback;
    /**
     * Stays null if MqttConnector.getOrCreateClient throws in onCreate; every use below checks for
     * null first.
     */
    MqttAndroidClient mqttClient;
    // shared preferences to store the list of topics
    SharedPreferences preferences;
    /**
     * Static, so the latest fix can be read from anywhere in the process without binding. address
     * keeps its previous value when geocoding fails or finds nothing.
     */
    public static String address;
    public static double longitude;
    public static double latitude;

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }


    // Extract the topics from the csv
    public String[] splitTopics(String topics) {
        // An empty input gives one empty element, so "" becomes [""] and "a,b" becomes [a, b];
        // trailing empty strings are dropped.
        return topics.split(",");
    }


    // Location Services
    @Override
    public void onCreate() {
        super.onCreate();

        preferences = PrefsHelper.getPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        StorageHelper storageHelper = new StorageHelper(this);
        Log.d(TAG, "Location Service Started..............................................");
        createLocationRequest();
        googleApiClient = ClientFactory.create(this);

        try {
            // Exceptions are only printed and mqttClient stays null. Location tracking still runs,
            // just without MQTT.
            mqttClient = MqttConnector.getOrCreateClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing it until
        // it is started or bound again.
        return START_NOT_STICKY;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected - isConnected ...............: " + googleApiClient.isConnected());
        // Updates start only after a connection, because the fused location API needs a connected
        // GoogleApiClient.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {

        // Reconnect the MQTT client when it is not connected.
        if (mqttClient != null) {
            Log.d(TAG, String.valueOf("MQTTCLIENT Object " + mqttClient));
            // A disconnected client is reconnected on each fix, so a dropped connection is retried
            // about once per 10-second update.
            if (mqttClient.isConnected() == false)
                MqttConnector.connect();
        }

        Log.d(TAG, "Firing onLocationChanged..............................................");
        currentLocation = location;
        lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        longitude = currentLocation.getLongitude();
        latitude = currentLocation.getLatitude();


        try {
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
            // At most one result is requested. Any exception from the lookup, such as an I/O
            // failure, is caught below and leaves address unchanged.
            addresses = geocoder.getFromLocation(latitude, longitude, 1); // 1 is the maximum number of results

            if (addresses.isEmpty()) {
                Log.d(TAG, "Waiting For Location..............................................");
            } else {
                if (addresses.size() > 0) {
                    // Joins the feature name, locality, admin area and country with ", "; a part
                    // that is missing appears as the text "null".
                    address = addresses.get(0).getFeatureName() + ", " + addresses.get(0).getLocality() + ", " + addresses.get(0).getAdminArea() + ", " + addresses.get(0).getCountryName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateUi();
        if (mqttClient != null) {
            // setCallback replaces any earlier callback, so a new anonymous instance is installed
            // on every fix. Messages that arrive before the first fix get no callback from this
            // class.
            mqttClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Toast.makeText(getApplicationContext(), "connectionLost", Toast.LENGTH_LONG).show();
                    // After a lost connection the client is reconnected right away, on top of the
                    // reconnect check that runs on each fix.
                    MqttConnector.connect();
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    String s = new String(message.getPayload());
                    // The payload is decoded with the platform default charset and compared
                    // exactly. "Session End" and "Session Started" only show toasts and are never
                    // passed to the listener.
                    if (s.equals("Session End")) {
                        System.out.println("Message Arrived " + topic + " " + s + "," + message.getId());
                        Toast.makeText(getApplicationContext(), "Session End", Toast.LENGTH_LONG).show();

                    } else if (s.equals("Session Started")) {
                        System.out.println("Message Arrived " + topic + " " + s + "," + message.getId());
                        Toast.makeText(getApplicationContext(), "Session Start", Toast.LENGTH_LONG).show();
                    } else {
                        System.out.println("Message Arrived " + topic + " " + s + "," + message.getId());
                        String valuesDuration[] = s.split(";");
                        String cSV = preferences.getString(PrefsHelper.arrayKey, "");
                        // Each stored topic equal to the incoming topic is reported with its
                        // index. With the list "alpha,beta" and topic "beta", the call is
                        // onTopicMessage("beta", 1). A duplicate in the list gives one call for
                        // each copy, and no call is made when no listener is set.
                        String a[] = cSV.split(",");
                        if (a != null) {
                            for (int i = 0; i < a.length; i++) {
                                if (topic.equals(a[i]) && callback != null) {
                                    boolean isTrip = preferences.getString(PrefsHelper.tripKey, "").equals("true");
                                    callback.onTopicMessage(a[i], i);
                                }
                            }
                        }
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
        }
    }

    private void startLocationUpdates() {
        // Without either location permission, no thread is started and no updates are registered.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The fused API is given this thread's looper, so fixes are delivered on it; onDestroy
        // quits the thread.
        locationThread = new HandlerThread(TAG);
        locationThread.start();
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this, locationThread.getLooper());
        Log.d(TAG, "Location update started ..............: ");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Connection failed: " + connectionResult.toString());
    }

    private void updateUi() {
        Log.d(TAG, "UI update initiated .............");
        // The listener is refreshed only once a fix exists. If no listener is set,
        // callback.refresh throws, and that exception is caught and printed.
        if (null != currentLocation) {

            String lat = String.valueOf(latitude);
            String lng = String.valueOf(longitude);
            String time = String.valueOf(lastUpdateTime);
            String addresss = TrackingService.address;
            Log.d("MapsActivity", "getCurrentPoint Lat" + lat);
            Log.d("MapsActivity", "getCurrentPoint Lat" + lng);
            Log.d("MapsActivity", "getCurrentPoint Lat" + time);
            Log.d("MapsActivity", "getCurrentPoint Lat" + addresss);

            boolean isTrip = preferences.getString(PrefsHelper.tripKey, "").equals("true");
            try {
                callback.refresh();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "location is null ...............");
        }
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // The interval and the fastest interval are both 10 000 ms: fixes come about every 10
        // seconds and never faster.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(10000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    @Override
    public void onDestroy() {
        googleApiClient.disconnect();
        googleApiClient = null;
        if (locationThread != null)
            locationThread.quitSafely();
        String cSV = preferences.getString(PrefsHelper.arrayKey, "");
        String a[] = splitTopics(cSV);
        for (int i = 0; i < a.length; i++) {
            Log.d(TAG, "onDestroy Service");
        }
    }

    /**
     * Implemented by the receiver of this service's updates. onTopicMessage gets the matching
     * topic and its index in the stored comma-separated list, and refresh is called after each new
     * fix.
     */
    public interface TopicListener {
        void onTopicMessage(String message, int i);

        void refresh();
    }

    public class LocalBinder extends Binder {
    }
}
