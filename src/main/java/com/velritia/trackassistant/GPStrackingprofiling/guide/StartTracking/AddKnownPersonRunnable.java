/*
 * UI-thread step posted by PersonMessageRunnable; it hands values[1] of that runnable to the
 * activity's group manager as a known person.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking;

class AddKnownPersonRunnable implements Runnable {
    final PersonMessageRunnable task;

    AddKnownPersonRunnable(PersonMessageRunnable personMessageRunnable) {
        task = personMessageRunnable;
    }

    @Override
    public void run() {
        // Only values[1] is used, so the array must hold at least two entries.
        task.activity.groupManager.addKnownPerson(task.values[1]);
    }
}
