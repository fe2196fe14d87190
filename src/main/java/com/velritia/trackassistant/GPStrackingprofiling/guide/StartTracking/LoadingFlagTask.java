package com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking;

import android.os.AsyncTask;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import com.google.android.gms.maps.GoogleMap;

/**
 * locationBusy stays true from onPreExecute to onPostExecute. The parse is queued on the UI thread
 * before doInBackground returns, so it runs while the flag is still set.
 */
class LoadingFlagTask extends AsyncTask<Void, Void, Void> {
    final MapsActivityForMaps activity;
    final MqttMessage message;
    final GoogleMap map;

    LoadingFlagTask(MapsActivityForMaps maps, MqttMessage message2, GoogleMap googleMap) {
        this.activity = maps;
        this.message = message2;
        this.map = googleMap;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        this.activity.locationBusy = true;
    }

    protected Void doInBackground(Void... voidArr) {
        this.activity.runOnUiThread(new ParseLatLngRunnable(this));
        return null;
    }

    protected void onPostExecute(Void voidR) {
        super.onPostExecute(voidR);
        this.activity.locationBusy = false;
    }
}
