/*
 * Stand-in for material-dialogs' dialog: the android.app.Dialog that the styled-dialog builder
 * (MaterialStyledDialog.Builder) shows and hands to its button callbacks. The served core 0.9.6.0 is
 * built on the old support library, and the styled-dialog library built on it is not served.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;

public class MaterialDialog extends Dialog {

    /** Told that a button was tapped, with the dialog and which button. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    /**
     * Built from a Context; material-dialogs' MaterialDialog is built from its Builder instead.
     */
    public MaterialDialog(Context context) {
        super(context);
    }
}
