/*
 * Stand-in for LovelyDialog's info dialog (not on Maven Central): a message with a confirm button
 * and, when given a key, a "don't show again" option. A key whose option was ticked when the dialog
 * was confirmed is remembered, and the dialog is not shown again for it.
 */
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class LovelyInfoDialog extends AbsLovelyDialog<LovelyInfoDialog> {

    private static final String PREFS = "ma.info_dialog";

    private int key = -1;
    private boolean checked;
    private Integer confirmColor;

    public LovelyInfoDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Offers "don't show again", remembered under this key. */
    public LovelyInfoDialog setNotShowAgainOptionEnabled(int key) {
        this.key = key;
        return this;
    }

    /** Whether that option starts ticked. */
    public LovelyInfoDialog setNotShowAgainOptionChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    /** Text colour of the confirm button. */
    public LovelyInfoDialog setConfirmButtonColor(int color) {
        this.confirmColor = color;
        return this;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Shows the dialog, or nothing (null) when its key was ticked before. */
    @Override
    public Dialog show() {
        if (key != -1 && prefs().getBoolean("key_" + key, false)) return null;
        return super.show();
    }

    @Override
    void addBody(LinearLayout body) {
        final CheckBox option = new CheckBox(context);
        if (key != -1) {
            option.setText("Don't show again");
            option.setChecked(checked);
            body.addView(option);
        }
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        if (confirmColor != null) confirm.setTextColor(confirmColor);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (key != -1) prefs().edit().putBoolean("key_" + key, option.isChecked()).apply();
                dialog.dismiss();
            }
        });
        body.addView(confirm);
    }
}
