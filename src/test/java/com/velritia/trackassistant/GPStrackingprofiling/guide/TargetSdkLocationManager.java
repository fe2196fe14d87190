/*
 * Replaces Robolectric's handling of GpsStatus listeners on LocationManager so they can be added,
 * kept and removed, and lets tests send them status events directly. Listeners are kept in the
 * order they were added, and adding the same one twice keeps a single entry.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Robolectric refuses GpsStatus listeners on every API level above 30, but Android refuses them
 * only to apps that target a level above 30. This app targets 30, so here they are accepted, as on
 * a device.
 */
@Implements(LocationManager.class)
public class TargetSdkLocationManager extends ShadowLocationManager {

    private final Set<GpsStatus.Listener> gpsStatusListeners = new LinkedHashSet<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    /** Sends a GPS status event to the listeners added, as the system does. */
    void sendGpsStatus(int event) {
        // Iterates over a copy, so a listener that removes itself inside onGpsStatusChanged does
        // not break the loop with a ConcurrentModificationException.
        for (GpsStatus.Listener listener : new ArrayList<>(gpsStatusListeners)) listener.onGpsStatusChanged(event);
    }
}
