/*
 * Stand-in for the Places SDK's Places (its answers come from a Google server, absent here): the
 * stand-in client needs no key, so initialising has nothing to do.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
    }

    public static PlacesClient createClient(Context context) {
        // Works without a prior initialize, which the SDK requires before createClient.
        return new PlacesClient(context);
    }
}
