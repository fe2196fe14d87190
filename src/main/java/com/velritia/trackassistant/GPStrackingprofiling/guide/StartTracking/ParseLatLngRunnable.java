/*
 * Moves a person on the task's map from a semicolon-separated message: fields 2 and 3 are parsed
 * as doubles, and field 1 is passed through.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking;

class ParseLatLngRunnable implements Runnable {
    final LocationMessageTask task;

    ParseLatLngRunnable(LocationMessageTask locationMessageTask) {
        task = locationMessageTask;
    }

    public void run() {
        String[] split = task.message.toString().split(";");
        try {
            // A short message or an unparsable number is only printed, so the person is not moved.
            task.activity.groupManager.movePerson(task.map, Double.parseDouble(split[2]), Double.parseDouble(split[3]), split[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
