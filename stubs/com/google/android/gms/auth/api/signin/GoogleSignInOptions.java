/*
 * Stand-in for Google Sign-In's GoogleSignInOptions (sign-in needs Play services and Google's
 * servers, absent here): what a sign-in asks for. The app calls the builder's members only by
 * their scrambled names: d request ID token, b request e-mail, a build.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    private final String serverClientId;
    private final boolean requestEmail;

    private GoogleSignInOptions(String serverClientId, boolean requestEmail) {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            requestEmail = options.requestEmail;
        }

        /** Asks for an ID token for the server's client id. */
        public Builder d(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** Asks for the e-mail address. */
        public Builder b() {
            requestEmail = true;
            return this;
        }

        /** Builds the options. */
        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(serverClientId, requestEmail);
        }
    }
}
