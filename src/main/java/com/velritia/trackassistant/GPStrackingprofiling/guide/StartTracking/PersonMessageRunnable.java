/*
 * Carries a person message's values from the receiving thread to the UI thread, where
 * AddKnownPersonRunnable reads them.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking;

/**
 * May run on any thread. The real work is handed to the UI thread through AddKnownPersonRunnable.
 */
class PersonMessageRunnable implements Runnable {
    final MapsActivityForMaps activity;
    /**
     * The array is kept by reference, so the sender must not change it after posting.
     */
    final String[] values;

    PersonMessageRunnable(MapsActivityForMaps activity, String[] values) {
        this.activity = activity;
        this.values = values;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new AddKnownPersonRunnable(this));
    }
}
