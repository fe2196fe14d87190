/*
 * Creates a GoogleApiClient bound to the given context and starts connecting it, returning the
 * client while the connection is still being made.
 */
package client;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Builds the Play services client of a location service and connects it. The context passed in
 * must implement GoogleApiClient.ConnectionCallbacks: it hears onConnected once the client is up,
 * and requests its location updates from there.
 */
public class ClientFactory {

    public static GoogleApiClient create(Context context) {
        // The cast throws ClassCastException when the context does not implement
        // ConnectionCallbacks.
        GoogleApiClient client = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) context)
                .build();
        client.connect();
        return client;
    }
}
