/*
 * Loads the track at index on the map screen behind a loading dialog, then announces the start
 * through EventBus.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking;

import android.os.AsyncTask;

import maptype.MapType;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the loading dialog and queues loadTrackPoints on the UI thread. The load is queued before
 * doInBackground returns, so it runs before onPostExecute dismisses the dialog.
 */
class TrackLoadTask extends AsyncTask<Void, Void, Void> {
    final MapsActivityForMaps activity;
    final int index;
    /**
     * Passed through untouched to loadTrackPoints along with index.
     */
    final boolean reload;

    TrackLoadTask(MapsActivityForMaps activity, int index, boolean reload) {
        this.activity = activity;
        this.index = index;
        this.reload = reload;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        activity.loadingDialog.show();
    }

    protected Void doInBackground(Void... params) {
        activity.runOnUiThread(new LoadTrackPointsRunnable(this));
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The MapType start event reaches the subscribers of the default EventBus before the
        // dialog closes; by default, posting runs subscribers on the UI thread here.
        EventBus.getDefault().post(new MapType("start"));
        activity.loadingDialog.dismiss();
    }
}
