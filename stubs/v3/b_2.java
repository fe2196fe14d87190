/*
 * Stand-in for the styled-dialog library (not on Maven Central; the tree calls its dialog v3.b_2
 * and the builder v3.b_2.b_3): a coloured header with the title, a description and a positive and
 * a negative button, shown as an r1.f_2. A tap calls the button's callback and closes the dialog.
 */
package v3;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import r1.f_2;

public class b_2 {

    public static class b_3 {
        private final Context context;
        private CharSequence title;
        private CharSequence description;
        private Integer headerColor;
        private boolean cancelable = true;
        private boolean animate;
        private CharSequence positiveText;
        private f_2.n_2 positive;
        private CharSequence negativeText;
        private f_2.n_2 negative;

        public b_3(Context context) {
            this.context = context;
        }

        /** Callback of the positive button. */
        public b_3 b(f_2.n_2 callback) {
            this.positive = callback;
            return this;
        }

        public b_3 c(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public b_3 d(CharSequence description) {
            this.description = description;
            return this;
        }

        /** Colour resource of the header. */
        public b_3 e(int colorRes) {
            this.headerColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public b_3 f(CharSequence text, f_2.n_2 callback) {
            this.negativeText = text;
            this.negative = callback;
            return this;
        }

        public b_3 g(CharSequence text, f_2.n_2 callback) {
            this.positiveText = text;
            this.positive = callback;
            return this;
        }

        public b_3 h(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        /** Header style: HEADER_WITH_TITLE, the only one, writes the title in the header. */
        public b_3 i(w3.b_2 style) {
            return this;
        }

        public b_3 j(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Whether the dialog opens and closes with the platform's dialog animation. */
        public b_3 l(boolean animate) {
            this.animate = animate;
            return this;
        }

        /** Builds and shows the dialog. */
        public f_2 k() {
            final f_2 dialog = new f_2(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancelable);
            if (animate && dialog.getWindow() != null) {
                dialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
            }
            int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics()));
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);

            TextView header = new TextView(context);
            header.setPadding(pad, pad * 2, pad, pad * 2);
            header.setGravity(Gravity.CENTER);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            if (headerColor != null) header.setBackgroundColor(headerColor);
            if (title != null) {
                header.setText(title);
                header.setTextColor(0xFFFFFFFF);
            }
            root.addView(header);

            if (description != null) {
                TextView text = new TextView(context);
                text.setText(description);
                text.setPadding(pad, pad, pad, pad);
                ScrollView scroll = new ScrollView(context);
                scroll.addView(text);
                root.addView(scroll, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            }

            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            if (negativeText != null) buttons.addView(button(dialog, negativeText, negative, r1.b_2.NEGATIVE));
            if (positiveText != null) buttons.addView(button(dialog, positiveText, positive, r1.b_2.POSITIVE));
            root.addView(buttons);

            dialog.setContentView(root);
            dialog.show();
            return dialog;
        }

        private Button button(final f_2 dialog, CharSequence text, final f_2.n_2 callback, final r1.b_2 which) {
            Button button = new Button(context);
            button.setText(text);
            if (headerColor != null) button.setTextColor(headerColor);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) callback.a(dialog, which);
                    dialog.dismiss();
                }
            });
            return button;
        }
    }
}
