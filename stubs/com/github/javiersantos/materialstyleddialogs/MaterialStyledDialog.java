/*
 * Stand-in for MaterialStyledDialogs (not on Maven Central): a coloured header with the title, a
 * description and a positive and a negative button, shown as a MaterialDialog. A tap calls the
 * button's callback and closes the dialog.
 */
package com.github.javiersantos.materialstyleddialogs;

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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence description;
        private Integer headerColor;
        private boolean cancelable = true;
        private boolean animate;
        private CharSequence positiveText;
        private MaterialDialog.SingleButtonCallback positive;
        private CharSequence negativeText;
        private MaterialDialog.SingleButtonCallback negative;

        public Builder(Context context) {
            this.context = context;
        }

        /** Callback of the positive button. */
        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            this.positive = callback;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        /** Colour resource of the header. */
        public Builder setHeaderColor(int colorRes) {
            this.headerColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder setNegative(CharSequence text, MaterialDialog.SingleButtonCallback callback) {
            this.negativeText = text;
            this.negative = callback;
            return this;
        }

        public Builder setPositive(CharSequence text, MaterialDialog.SingleButtonCallback callback) {
            this.positiveText = text;
            this.positive = callback;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        /** Header style: HEADER_WITH_TITLE, the only one, writes the title in the header. */
        public Builder setStyle(Style style) {
            // The style argument is ignored and the header always shows the title as text.
            // MaterialStyledDialogs can also draw an icon header (HEADER_WITH_ICON).
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Whether the dialog opens and closes with the platform's dialog animation. */
        public Builder withDialogAnimation(boolean animate) {
            this.animate = animate;
            return this;
        }

        /** Builds and shows the dialog. */
        public MaterialDialog show() {
            // The dialog's views are made here by hand, rather than through material-dialogs'
            // builder with a custom view as in MaterialStyledDialogs. A button tap always calls
            // the callback and then dismisses the dialog.
            final MaterialDialog dialog = new MaterialDialog(context);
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
            if (negativeText != null) buttons.addView(button(dialog, negativeText, negative, DialogAction.NEGATIVE));
            if (positiveText != null) buttons.addView(button(dialog, positiveText, positive, DialogAction.POSITIVE));
            root.addView(buttons);

            dialog.setContentView(root);
            dialog.show();
            return dialog;
        }

        private Button button(final MaterialDialog dialog, CharSequence text, final MaterialDialog.SingleButtonCallback callback, final DialogAction which) {
            Button button = new Button(context);
            button.setText(text);
            if (headerColor != null) button.setTextColor(headerColor);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) callback.onClick(dialog, which);
                    dialog.dismiss();
                }
            });
            return button;
        }
    }
}
