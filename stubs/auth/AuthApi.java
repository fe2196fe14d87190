/*
 * Stand-in for Google Sign-In's result API, under the renamed name the app calls it by (sign-in
 * needs Play services and Google's servers, absent here). It reads the account from the result
 * intent's extras, as the sign-in service returns it: "id", "displayName" and "email". A result
 * without an account id is a failed sign-in.
 */
package auth;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import signin.SignInResultFromIntent;

public final class AuthApi {

    public static final SignInApi signInApi = new SignInApi();

    private AuthApi() {
    }

    public static final class SignInApi {

        /** Sign-in status codes: success, and the user left the sign-in unfinished. */
        private static final int SUCCESS = 0, SIGN_IN_CANCELLED = 12501;

        private SignInApi() {
        }

        public SignInResultFromIntent getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra("id");
            if (id == null) {
                return new SignInResultFromIntent(null, new Status(SIGN_IN_CANCELLED, "no account in the sign-in result"));
            }
            return new SignInResultFromIntent(new GoogleSignInAccount(id, data.getStringExtra("displayName"),
                    data.getStringExtra("email")), new Status(SUCCESS, null));
        }
    }
}
