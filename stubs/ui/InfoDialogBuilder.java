/*
 * Stand-in for the coloured-header dialog library's standard dialog under the names some callers
 * write (not on Maven Central): the same dialog as ma.e_2, with readable member names.
 */
package ui;

import android.content.Context;
import android.view.View;

import ma.e_2;

public class InfoDialogBuilder extends e_2 {

    public enum DialogOrientation {
        HORIZONTAL, VERTICAL
    }

    public InfoDialogBuilder(Context context, DialogOrientation orientation) {
        super(context, orientation == DialogOrientation.VERTICAL ? a_2.VERTICAL : a_2.HORIZONTAL);
    }

    public InfoDialogBuilder backgroundColor(int colorRes) {
        p(colorRes);
        return this;
    }

    public InfoDialogBuilder setTopColorRes(int colorRes) {
        return backgroundColor(colorRes);
    }

    public InfoDialogBuilder accentColor(int colorRes) {
        w(colorRes);
        return this;
    }

    public InfoDialogBuilder setButtonsColorRes(int colorRes) {
        return accentColor(colorRes);
    }

    public InfoDialogBuilder icon(int iconRes) {
        j(iconRes);
        return this;
    }

    public InfoDialogBuilder setIcon(int iconRes) {
        return icon(iconRes);
    }

    public InfoDialogBuilder title(String title) {
        n(title);
        return this;
    }

    public InfoDialogBuilder setTitle(String title) {
        return title(title);
    }

    public InfoDialogBuilder message(String message) {
        l(message);
        return this;
    }

    public InfoDialogBuilder setMessage(String message) {
        return message(message);
    }

    public InfoDialogBuilder positiveButton(int textRes, View.OnClickListener listener) {
        z(textRes, listener);
        return this;
    }

    public InfoDialogBuilder setPositiveButton(int textRes, View.OnClickListener listener) {
        return positiveButton(textRes, listener);
    }

    public InfoDialogBuilder cancelable(boolean cancelable) {
        i(cancelable);
        return this;
    }

    public void show() {
        t();
    }
}
