package com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking;

/**
 * May run on any thread. The real work is handed to the UI thread through SelectItemRunnable.
 */
class UiDispatchRunnable implements Runnable {
    final MapsActivityForMaps activity;
    final String[] values;

    UiDispatchRunnable(MapsActivityForMaps maps, String[] ss) {
        activity = maps;
        values = ss;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new SelectItemRunnable(this));
    }
}
