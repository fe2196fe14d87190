package com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking;

class SelectItemRunnable implements Runnable {
    final UiDispatchRunnable task;

    SelectItemRunnable(UiDispatchRunnable uiDispatchRunnable) {
        task = uiDispatchRunnable;
    }

    @Override
    public void run() {
        // Only values[1] is used, so the array must hold at least two entries.
        task.activity.groupManager.addKnownPerson(task.values[1]);
    }
}
