/*
 * Stand-in for Google Sign-In's Auth entry and its sign-in API (sign-in needs Play services and
 * Google's servers, absent here). It reads the account from the result intent's extras, as the
 * sign-in service returns it: "id", "displayName" and "email". A result without an account id is a
 * failed sign-in.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {

        /** Sign-in status codes: success, and the user left the sign-in unfinished. */
        private static final int SUCCESS = 0, SIGN_IN_CANCELLED = 12501;

        private SignInApi() {
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra("id");
            // Without an id, even for a null intent, this always reports cancelled (12501); Play
            // services also reports other codes, such as failure (12500).
            if (id == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "no account in the sign-in result"));
            }
            return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra("displayName"),
                    data.getStringExtra("email")), new Status(SUCCESS, null));
        }
    }
}
