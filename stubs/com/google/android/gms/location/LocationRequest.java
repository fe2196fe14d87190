/*
 * Stand-in for Play services' LocationRequest (the services app is absent here): how often and how
 * precisely fixes are wanted.
 */
package com.google.android.gms.location;

import android.location.LocationManager;

public final class LocationRequest {

    /** The priority asking for the most precise fixes. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    private int priority;

    /** Sets the interval between fixes in milliseconds. */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * Sets the shortest interval between fixes in milliseconds; not kept, as the platform's
     * location manager takes only the interval.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Sets the priority. */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** The platform provider that serves the priority: GPS for high accuracy, else the network. */
    String provider() {
        // Every other priority, low-power and no-power included, gets the network provider here.
        return priority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }
}
