package com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking;

class RunOnUiRunnable implements Runnable {
    final ProgressTask task;

    RunOnUiRunnable(ProgressTask progressTask) {
        task = progressTask;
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
