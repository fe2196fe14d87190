/*
 * Stand-in for LovelyDialog (not on Maven Central): the part its standard, info and choice dialogs
 * share. A coloured top with an icon and a top title, then a title, a message and what each dialog
 * adds, shown in an android.app.Dialog.
 */
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

abstract class AbsLovelyDialog<T extends AbsLovelyDialog<T>> {

    final Context context;
    final int theme;
    Dialog dialog;
    private boolean cancelable = true;
    private int iconRes;
    private CharSequence title;
    private CharSequence message;
    private Integer topColor;
    private CharSequence topTitle;
    private int topTitleColor = 0xFFFFFFFF;
    /** Corner radius of the dialog in dp (0: the theme's window background). */
    protected float cornerRadius;
    /** Lines the message shows (0: as many as it needs). */
    protected int messageLines;

    AbsLovelyDialog(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    @SuppressWarnings("unchecked")
    final T self() {
        return (T) this;
    }

    /** Whether back and a touch outside close the dialog. */
    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    /** Icon in the coloured top. */
    public T setIcon(int iconRes) {
        this.iconRes = iconRes;
        return self();
    }

    public T setMessage(int messageRes) {
        return setMessage(context.getString(messageRes));
    }

    public T setMessage(CharSequence message) {
        this.message = message;
        return self();
    }

    public T setTitle(int titleRes) {
        return setTitle(context.getString(titleRes));
    }

    public T setTitle(CharSequence title) {
        this.title = title;
        return self();
    }

    /** Colour resource of the top. */
    public T setTopColorRes(int colorRes) {
        this.topColor = ContextCompat.getColor(context, colorRes);
        return self();
    }

    public T setTopTitle(int topTitleRes) {
        return setTopTitle(context.getString(topTitleRes));
    }

    /** Title written in the coloured top. */
    public T setTopTitle(CharSequence topTitle) {
        this.topTitle = topTitle;
        return self();
    }

    /** Text colour of the top title. */
    public T setTopTitleColor(int color) {
        this.topTitleColor = color;
        return self();
    }

    /** Rounds the dialog's corners (dp). */
    public T setCornerRadius(int radius) {
        cornerRadius = radius;
        return self();
    }

    /** Lines the message shows. */
    public T setLines(int lines) {
        messageLines = lines;
        return self();
    }

    /** Builds and shows the dialog. */
    public Dialog show() {
        dialog = theme != 0 ? new Dialog(context, theme) : new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        dialog.setContentView(build());
        if (cornerRadius > 0 && dialog.getWindow() != null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFFFFFFFF);
            background.setCornerRadius(dp(cornerRadius));
            dialog.getWindow().setBackgroundDrawable(background);
        }
        dialog.show();
        return dialog;
    }

    /** What the dialog shows below the message (buttons, a list, an option). */
    abstract void addBody(LinearLayout body);

    final int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    private View build() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.VERTICAL);
        top.setGravity(Gravity.CENTER);
        top.setPadding(dp(16), dp(16), dp(16), dp(16));
        if (topColor != null) top.setBackgroundColor(topColor);
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            top.addView(icon);
        }
        if (topTitle != null) {
            TextView topText = new TextView(context);
            topText.setText(topTitle);
            topText.setTextColor(topTitleColor);
            topText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            topText.setGravity(Gravity.CENTER);
            top.addView(topText);
        }
        if (top.getChildCount() > 0 || topColor != null) root.addView(top);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(20), dp(16), dp(20), dp(8));
        if (title != null) {
            TextView titleText = new TextView(context);
            titleText.setText(title);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            body.addView(titleText);
        }
        if (message != null) {
            TextView messageText = new TextView(context);
            messageText.setText(message);
            if (messageLines > 0) messageText.setLines(messageLines);
            messageText.setPadding(0, dp(8), 0, dp(8));
            ScrollView scroll = new ScrollView(context);
            scroll.addView(messageText);
            body.addView(scroll, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        addBody(body);
        root.addView(body);
        return root;
    }
}
