/*
 * Stand-in for the coloured-header dialog library's standard dialog (not on Maven Central): a
 * message with a positive and a negative button, laid out side by side or one above the other.
 * Each button calls its listener, then closes the dialog.
 */
package ma;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

public class e_2 extends HeaderDialog<e_2> {

    /** How the buttons are laid out. */
    public enum a_2 {
        HORIZONTAL, VERTICAL
    }

    private final a_2 layout;
    private Integer buttonColor;
    private int positiveText;
    private View.OnClickListener positive;
    private int negativeText;
    private View.OnClickListener negative;

    public e_2(Context context, a_2 layout) {
        super(context, 0);
        this.layout = layout;
    }

    /** Colour resource of the button texts. */
    public e_2 w(int colorRes) {
        this.buttonColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public e_2 x(int textRes, View.OnClickListener listener) {
        this.negativeText = textRes;
        this.negative = listener;
        return this;
    }

    public e_2 z(int textRes, View.OnClickListener listener) {
        this.positiveText = textRes;
        this.positive = listener;
        return this;
    }

    @Override
    void addBody(LinearLayout body) {
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(layout == a_2.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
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
