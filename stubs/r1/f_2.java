/*
 * Stand-in for the material dialog of the styled-dialog library's base (the tree calls it r1.f_2):
 * the android.app.Dialog that the styled-dialog builder (v3.b_2.b_3) shows and hands to its
 * button callbacks.
 */
package r1;

import android.app.Dialog;
import android.content.Context;

public class f_2 extends Dialog {

    /** Told that a button was tapped, with the dialog and which button. */
    public interface n_2 {
        void a(f_2 dialog, b_2 which);
    }

    public f_2(Context context) {
        super(context);
    }
}
