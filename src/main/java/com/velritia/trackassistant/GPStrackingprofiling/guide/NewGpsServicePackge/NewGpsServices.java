/*
 * Runs GPS tracking as a foreground service. onCreate checks location permission first, then posts
 * a notification that opens the map screen, loads the current track id from the "mytrack"
 * preferences, sets stats to on in "Settings", and registers for raw GPS fixes. Each fix is turned
 * into a whole-number speed in the unit chosen in settings, shown in the notification, and passed
 * with the coordinates to a LocationTracker that writes to the shared TrackDatabase. onDestroy
 * removes the listeners, deletes track.json, sets stats to off, and moves the track to suspended
 * unless its status is "off".
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.NewGpsServicePackge;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

import app.map.util.LocationTracker;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

import tracker.storage.TrackDatabase;

import org.greenrobot.eventbus.EventBus;

public class NewGpsServices extends Service implements LocationListener, GpsStatus.Listener, Thread.UncaughtExceptionHandler {
    public LocationManager locationManager;
    TrackDatabase database;
    PendingIntent contentIntent;
    SharedPreferences settings;
    /**
     * Id of the track being recorded. It is read once in onCreate from a stored long, narrowed to
     * int, and is 0 when no id was saved.
     */
    int trackId;
    public NotificationManager notificationManager;
    File jsonFile;
    NumberFormat numberFormat;
    LocationTracker tracker;
    /**
     * Passed to processLocation on every fix; nothing in this class changes it from true.
     */
    boolean active = true;
    /**
     * Last formatted speed. It is "0" until a fix with speed arrives and is reset to "0" for any
     * fix without speed.
     */
    String speedText = "0";
    String speedUnit;

    public NewGpsServices() {
        new Location("last");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed; the intent,
        // which can then be null, is ignored here.
        return START_STICKY;
    }

    /**
     * Moves the service to the foreground. The notification id is the resource id
     * R.string.noti_id, the same id that showNotification posts under, so later speed updates
     * replace this notification instead of adding new ones.
     */
    @SuppressLint("StringFormatMatches")
    public void showForegroundNotification(String contentTitle, String contentText) {

        Notification.Builder builder = new Notification.Builder(getBaseContext())
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(getString(R.string.running))
                .setSmallIcon(R.drawable.noti)
                .setContentIntent(contentIntent);
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // From Android O every notification must name a channel. The channel is created here with
        // the noti_id string as its id, and showNotification relies on it already existing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(getResources().getString(R.string.noti_id), NOTIFICATION_CHANNEL_NAME, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            builder.setChannelId(getResources().getString(R.string.noti_id));
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification=builder.build();
        startForeground(R.string.noti_id,notification);
    }

    /**
     * Updates the visible tracking notification. It only sets the channel id and does not create
     * the channel, so on Android O and later it must run after showForegroundNotification.
     */
    public void showNotification(String contentTitle, String contentText) {
        Notification.Builder notify = new Notification.Builder(getBaseContext())
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(getString(R.string.running))
                .setSmallIcon(R.drawable.noti)
                .setContentIntent(contentIntent);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) notify.setChannelId(getResources().getString(R.string.noti_id));
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(R.string.noti_id, notify.build());
    }


    @Override
    public void onCreate() {
        // Locale.ENGLISH keeps "." as the decimal separator whatever the device locale is.
        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        numberFormat.setMaximumFractionDigits(2);

        Log.i("service", "Oncreate called");
        // The field keeps this "Settings" instance. Later lines in onCreate use a local variable
        // with the same name, so onLocationChanged reads speed_unit through this field.
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences interval = getSharedPreferences("interval", MODE_PRIVATE);

        // Without fine or coarse permission the method returns before the notification, database
        // and tracker exist, so those fields stay null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Intent intent = new Intent(this, MapsActivityForMaps.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing map activity forward when the
        // notification is tapped, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // The service is moved to the foreground only on API 16 and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            showForegroundNotification("Tracking", "Using GPS services to find locations");
        }
        jsonFile = new File(Environment.getExternalStorageDirectory(), "track.json");
        database = new TrackDatabase(getApplicationContext());
        SharedPreferences settings = getSharedPreferences("mytrack", MODE_PRIVATE);
        trackId = (int) settings.getLong("id", 0);
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        // stats is set to "on" here and back to "off" in onDestroy, which records whether the
        // service is running.
        edit.putString("stats", "on");
        edit.apply();

        // A track whose stored status is "suspend" gets the LocationTracker constructor with the
        // extra true argument. Any other status uses the plain constructor.
        if (database.getTrackStatus(trackId).equals("suspend"))
            tracker = new LocationTracker(getApplicationContext(), true);
        else
            tracker = new LocationTracker(getApplicationContext());
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.addGpsStatusListener(this);
        // Only the GPS provider is used, with a 600 ms minimum time and no distance threshold, so
        // moving does not filter out fixes.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600, 0, this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three stay null when onCreate returned early without location permission.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.removeGpsStatusListener(this);
        }
        if (jsonFile != null && jsonFile.exists()) {
            jsonFile.delete();
        }

        SharedPreferences settings = getApplicationContext().getSharedPreferences("Settings", getApplicationContext().MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("stats", "off");
        edit.apply();
        // Unless the track status is "off", the track is set to suspended. The database is null
        // when onCreate returned early without permission.
        if (database != null && !database.getTrackStatus(trackId).equals("off")) {
            database.setTrackStatusSuspended(trackId);

        }
        EventBus.getDefault().unregister(this);
        Log.i("service", "OnDestroy called");
        // true also removes the foreground notification.
        stopForeground(true);

    }

    @Override
    public void onLocationChanged(Location location) {

        double lat = location.getLatitude();
        double lon = location.getLongitude();
        // Location speed is in m/s. It is converted to km/h with the factor 3.6, then scaled again
        // for mi/h or knots, and %.0f rounds the result to a whole number. For 10 m/s, km/h gives
        // 36, mi/h gives 36 × 0.62137119 ≈ 22.37, shown as "22", and knots gives 36 × 0.539957 ≈
        // 19.44, shown as "19".
        if (location.hasSpeed()) {
            // The unit is read again on every fix, so a change in settings applies from the next
            // fix. Any value other than mi/h or knots is shown as km/h.
            speedUnit = settings.getString("speed_unit", "km/h");


            speedText = String.format(Locale.ENGLISH, "%.0f", (location.getSpeed() * 3.6));
            if ("mi/h".equals(speedUnit)) {
                speedText = String.format(Locale.ENGLISH, "%.0f", ((location.getSpeed() * 3.6) * 0.62137119));
            } else if ("knots".equals(speedUnit)) {
                speedText = String.format(Locale.ENGLISH, "%.0f", (location.getSpeed() * 3.6) * 0.539957);

            }
            Log.i("GPS Service", "longitude=" + location.getLongitude() + " Latitude=" + location.getLatitude() + " Speed " + speedText + " " + speedUnit);
        } else {
            speedText = "0";
        }
        showNotification("Tracking", "Speed: " + speedText);
        // The tracker receives the formatted speed string, not the raw m/s value, together with
        // the full Location and the shared database.
        tracker.processLocation(active, trackId, location.getLatitude(), location.getLongitude(), speedText, location, database);

    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Saves the exception message under the current track id. When no id is stored, the
        // default -1 makes the method return after printing the stack trace, without writing to
        // the database.
        e.printStackTrace();
        long id = (int) getSharedPreferences("mytrack", MODE_PRIVATE).getLong("id", -1);
        if (id == -1) {
            return;
        }
        database.insertError("" + id, "Error in Tracking Activity\n" + e.getMessage());
    }


    @Override
    public void onProviderDisabled(String arg0) {

    }


    @Override
    public void onProviderEnabled(String provider) {

    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported: the null return means clients can only start this service.
        return null;
    }

    @Override
    public void onGpsStatusChanged(int event) {

    }

}
