/*
 * Handles one incoming MQTT location message for the map screen. It marks the activity busy, posts
 * a ParseLatLngRunnable that receives this task, and clears the mark afterwards.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking;

import android.os.AsyncTask;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import com.google.android.gms.maps.GoogleMap;

/**
 * locationBusy stays true from onPreExecute to onPostExecute. The parse is queued on the UI thread
 * before doInBackground returns, so it runs while the flag is still set.
 */
class LocationMessageTask extends AsyncTask<Void, Void, Void> {
    final MapsActivityForMaps activity;
    final MqttMessage message;
    /**
     * message and map are final and reach ParseLatLngRunnable through the task, so it sees the
     * values this task was made with. An AsyncTask runs only once, so each message needs a new
     * task.
     */
    final GoogleMap map;

    LocationMessageTask(MapsActivityForMaps activity, MqttMessage message, GoogleMap map) {
        this.activity = activity;
        this.message = message;
        this.map = map;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        this.activity.locationBusy = true;
    }

    protected Void doInBackground(Void... params) {
        this.activity.runOnUiThread(new ParseLatLngRunnable(this));
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        this.activity.locationBusy = false;
    }
}
