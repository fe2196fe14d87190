/*
 * Stand-in for Google Sign-In's GoogleSignIn (sign-in needs Play services and Google's servers,
 * absent here).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // Options ignored here; Play services' client applies them.
        return new GoogleSignInClient(context);
    }
}
