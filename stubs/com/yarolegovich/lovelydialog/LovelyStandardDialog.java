/*
 * Stand-in for the coloured-header dialog library's standard dialog (not on Maven Central): a
 * message with a positive and a negative button, laid out side by side or one above the other.
 * Each button calls its listener, then closes the dialog.
 */
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

public class LovelyStandardDialog extends AbsLovelyDialog<LovelyStandardDialog> {

    /** How the buttons are laid out. */
    public enum ButtonLayout {
        HORIZONTAL, VERTICAL
    }

    private final ButtonLayout layout;
    private Integer buttonColor;
    private int positiveText;
    private View.OnClickListener positive;
    private int negativeText;
    private View.OnClickListener negative;

    public LovelyStandardDialog(Context context, ButtonLayout layout) {
        super(context, 0);
        this.layout = layout;
    }

    /** Colour resource of the button texts. */
    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        this.buttonColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        this.negativeText = textRes;
        this.negative = listener;
        return this;
    }

    public LovelyStandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        this.positiveText = textRes;
        this.positive = listener;
        return this;
    }

    @Override
    void addBody(LinearLayout body) {
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(layout == ButtonLayout.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        if (negativeText != 0) buttons.addView(button(negativeText, negative));
        if (positiveText != 0) buttons.addView(button(positiveText, positive));
        body.addView(buttons);
    }

    private Button button(int textRes, final View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(textRes);
        if (buttonColor != null) button.setTextColor(buttonColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                dialog.dismiss();
            }
        });
        return button;
    }
}
