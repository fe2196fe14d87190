/*
 * Stores only the application context of whatever context it is given, so keeping the helper keeps
 * no activity or service alive.
 */
package helpers;

import android.content.Context;

/**
 * Storage access for a service: it keeps the application context, which outlives the service
 * that creates the helper.
 */
public class StorageHelper {
    private final Context context;

    public StorageHelper(Context context) {
        this.context = context.getApplicationContext();
    }
}
