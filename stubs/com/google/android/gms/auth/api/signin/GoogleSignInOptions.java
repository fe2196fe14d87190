/*
 * Stand-in for Google Sign-In's GoogleSignInOptions (sign-in needs Play services and Google's
 * servers, absent here): what a sign-in asks for. The stand-in sign-in reads the account from the
 * result intent and asks Google for nothing, so the options keep none of it.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        /** Asks for an ID token for the server's client id. */
        public Builder requestIdToken(String serverClientId) {
            // The client id is dropped, so no ID token is ever asked for, unlike Play services.
            return this;
        }

        /** Asks for the e-mail address. */
        public Builder requestEmail() {
            return this;
        }

        /** Builds the options. */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
