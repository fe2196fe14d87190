/*
 * Stand-in for the coloured-header dialog library's info dialog under the names some callers write
 * (not on Maven Central): the same dialog as ma.d_2, with readable member names.
 */
package ui;

import android.content.Context;

import ma.d_2;

public class DialogBuilder extends d_2 {

    public DialogBuilder(Context context, int theme) {
        super(context, theme);
    }

    public DialogBuilder setHeaderColorRes(int colorRes) {
        p(colorRes);
        return this;
    }

    public DialogBuilder setHeaderColor(int colorRes) {
        return setHeaderColorRes(colorRes);
    }

    public DialogBuilder setTitleColor(int colorRes) {
        return setHeaderColorRes(colorRes);
    }

    public DialogBuilder setDialogKey(int key) {
        A(key);
        return this;
    }

    public DialogBuilder setOptionChecked(boolean checked) {
        z(checked);
        return this;
    }

    public DialogBuilder setHeaderTitle(String title) {
        r(title);
        return this;
    }

    public DialogBuilder setHeaderTitleColor(int color) {
        s(color);
        return this;
    }

    public DialogBuilder setTextColor(int color) {
        return setHeaderTitleColor(color);
    }

    public DialogBuilder setIcon(int iconRes) {
        j(iconRes);
        return this;
    }

    public DialogBuilder setTitle(int titleRes) {
        m(titleRes);
        return this;
    }

    public DialogBuilder setMessage(int messageRes) {
        k(messageRes);
        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {
        l(message);
        return this;
    }

    public DialogBuilder setSpannableMessage(CharSequence message) {
        return setMessage(message);
    }

    public DialogBuilder setConfirmButtonColor(int color) {
        y(color);
        return this;
    }

    public DialogBuilder setButtonColor(int color) {
        return setConfirmButtonColor(color);
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        i(cancelable);
        return this;
    }

    /** Rounds the dialog's corners (dp). */
    public DialogBuilder setCornerRadius(int radius) {
        cornerRadius = radius;
        return this;
    }

    /** Lines the message shows. */
    public DialogBuilder setLines(int lines) {
        messageLines = lines;
        return this;
    }

    public void show() {
        t();
    }
}
