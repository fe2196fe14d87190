package com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking;

import android.os.AsyncTask;

import maptype.MapType;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the loading dialog and queues loadTrackPoints on the UI thread. The load is queued before
 * doInBackground returns, so it runs before onPostExecute dismisses the dialog.
 */
class ProgressTask extends AsyncTask<Void, Void, Void> {
    final MapsActivityForMaps activity;
    final int index;
    final boolean reload;

    ProgressTask(MapsActivityForMaps maps, int i, boolean z) {
        this.activity = maps;
        this.index = i;
        this.reload = z;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        activity.loadingDialog.show();
    }

    protected Void doInBackground(Void... voidArr) {
        activity.runOnUiThread(new RunOnUiRunnable(this));
        return null;
    }

    protected void onPostExecute(Void voidR) {
        super.onPostExecute(voidR);
        EventBus.getDefault().post(new MapType("start"));
        activity.loadingDialog.dismiss();
    }
}
