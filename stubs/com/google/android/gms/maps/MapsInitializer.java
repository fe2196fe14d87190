/*
 * Stand-in for the Maps SDK's MapsInitializer (the SDK needs Play services, absent here): the
 * stand-in maps need no set-up.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Initialises the maps for the context. */
    public static void initialize(Context context) {
    }
}
