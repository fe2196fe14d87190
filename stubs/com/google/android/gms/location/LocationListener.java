/*
 * Stand-in for Play services' location listener (the services app is absent here).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
