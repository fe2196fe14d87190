/*
 * Stand-in for SpotsDialog (only 0.4 and 0.7 are on Maven Central, without the Builder the app
 * calls): an AlertDialog with a message over a row of spots that light up one after the other
 * while it is shown.
 */
package dmax.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SpotsDialog extends AlertDialog {

    private static final int SPOTS = 5;

    public static class Builder {
        private Context context;
        private String message;
        private boolean cancelable = true;
        private int theme;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public AlertDialog build() {
            SpotsDialog dialog = new SpotsDialog(context, theme, message);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }

    private final ObjectAnimator[] animators = new ObjectAnimator[SPOTS];

    private SpotsDialog(Context context, int theme, String message) {
        super(context, theme);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        root.addView(text);
        LinearLayout spots = new LinearLayout(context);
        spots.setGravity(Gravity.CENTER);
        int size = Math.round(8 * density);
        for (int n = 0; n < SPOTS; n++) {
            View spot = new View(context);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(text.getCurrentTextColor());
            spot.setBackground(dot);
            spot.setAlpha(0.2f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, pad / 2, size / 2, 0);
            spots.addView(spot, params);
            ObjectAnimator blink = ObjectAnimator.ofFloat(spot, "alpha", 0.2f, 1f, 0.2f);
            blink.setDuration(1000);
            blink.setStartDelay(n * 150L);
            blink.setRepeatCount(ValueAnimator.INFINITE);
            animators[n] = blink;
        }
        root.addView(spots);
        setView(root);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ObjectAnimator blink : animators) blink.start();
    }

    @Override
    protected void onStop() {
        for (ObjectAnimator blink : animators) blink.cancel();
        super.onStop();
    }
}
