/*
 * UI-thread step posted by TrackLoadTask; it calls the activity's loadTrackPoints with the task's
 * index and reload flag.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking;

class LoadTrackPointsRunnable implements Runnable {
    /**
     * Reads its arguments through the task, whose fields are final.
     */
    final TrackLoadTask task;

    LoadTrackPointsRunnable(TrackLoadTask trackLoadTask) {
        task = trackLoadTask;
    }

    public void run() {
        try {
            // Any exception from loading is printed and not rethrown, so a failing load does not
            // crash the UI thread.
            task.activity.loadTrackPoints(task.index, task.reload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
