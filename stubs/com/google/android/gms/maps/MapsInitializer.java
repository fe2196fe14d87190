/*
 * Stand-in for the Maps SDK's MapsInitializer (the SDK needs Play services, absent here): the
 * stand-in maps need no set-up. The app calls it only by its scrambled name (a).
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Initialises the maps for the context. */
    public static void a(Context context) {
    }
}
