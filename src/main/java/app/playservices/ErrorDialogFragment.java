package app.playservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;

/**
 * A fragment that hosts a {@link Dialog} given to
 * {@link #newInstance(Dialog, DialogInterface.OnCancelListener)}. When no dialog is set, an empty
 * {@link AlertDialog} is shown instead.
 */
public class ErrorDialogFragment extends DialogFragment {

    /**
     * The dialog.
     */
    private Dialog dialog;

    /**
     * The fallback dialog.
     */
    private Dialog fallbackDialog;

    /**
     * The cancel listener.
     */
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * Used to create a new instance of the fragment.
     *
     * @param dialog Dialog to present.
     * @param listener Listener to call when the dialog is canceled.
     * @return New instance of {@link ErrorDialogFragment}
     */
    public static ErrorDialogFragment newInstance(@RecentlyNonNull Dialog dialog, DialogInterface.OnCancelListener listener) {
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        // A null dialog throws NullPointerException with this message. The dialog's existing
        // listeners are cleared, so a cancel is reported only through this fragment's onCancel.
        Dialog dialog2 = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        dialog2.setOnCancelListener(null);
        dialog2.setOnDismissListener(null);
        errorDialogFragment.dialog = dialog2;
        // A null listener leaves cancelListener null, so onCancel does nothing.
        if (listener != null) {
            errorDialogFragment.cancelListener = listener;
        }
        return errorDialogFragment;
    }

    @Override
    public void onCancel(@RecentlyNonNull DialogInterface dialogInterface) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // dialog is set only in newInstance. Any instance made another way, including one the
        // framework recreates, takes this branch: it stops showing as a dialog and returns a bare
        // AlertDialog.
        if (this.dialog == null) {
            setShowsDialog(false);
            if (this.fallbackDialog == null) {
                // The fallback is built once and reused on later calls.
                this.fallbackDialog = new AlertDialog.Builder(getActivity()).create();
            }
            return this.fallbackDialog;
        }
        return this.dialog;
    }

    @Override
    public void show(@RecentlyNonNull FragmentManager fragmentManager, String str) {
        super.show(fragmentManager, str);
    }
}
