/*
 * Stand-in for Google Sign-In's GoogleSignInClient (sign-in needs Play services and Google's
 * servers, absent here): its sign-in intent has no screen behind it, and signing out succeeds.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {

    /** The action of the sign-in intent; no activity answers it here. */
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** The intent that starts the sign-in. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName());
    }

    /** Signs out. */
    public Task<Void> signOut() {
        // Clears no account here, unlike Play services' sign-out.
        return new Task<>(null, null);
    }
}
