/*
 * Stand-in for Google Sign-In's sign-in result, under the renamed name the app calls it by
 * (sign-in needs Play services and Google's servers, absent here): the account, when there is
 * one, and the status.
 */
package signin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public final class SignInResultFromIntent {

    private final GoogleSignInAccount account;
    private final Status status;

    public SignInResultFromIntent(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public Status getStatus() {
        return status;
    }
}
