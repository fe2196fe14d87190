/*
 * Stand-in for KProgressHUD (not on Maven Central): a dimmed, rounded dialog with a spinning
 * progress indicator, a label and a details label, shown until dismissed.
 */
package com.kaopiz.kprogresshud;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private String label;
    private String detailsLabel;
    private boolean cancellable = true;
    private int animationSpeed = 1;
    private float dimAmount;
    private Dialog dialog;
    private TextView detailsView;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** SPIN_INDETERMINATE, the only style, is the spinner every HUD shows. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    /**
     * Stores the text for the next show only, so a HUD already on screen keeps its old label in
     * this stub, whereas KProgressHUD also updates the label of a HUD that is showing.
     */
    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    /** Also changes the text of a HUD already shown. */
    public KProgressHUD setDetailsLabel(String detailsLabel) {
        this.detailsLabel = detailsLabel;
        if (detailsView != null) detailsView.setText(detailsLabel);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    /** Speed of the spinner: 1 is normal, higher is slower. */
    public KProgressHUD setAnimationSpeed(int animationSpeed) {
        this.animationSpeed = Math.max(1, animationSpeed);
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    /**
     * Each call builds and shows a new dialog in this stub, while KProgressHUD's show does nothing
     * if its HUD is already showing.
     */
    public KProgressHUD show() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(20 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * density);
        box.setBackground(background);

        // SPIN_INDETERMINATE: an open white ring turning once per animationSpeed seconds.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        View spinner = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                float inset = paint.getStrokeWidth();
                canvas.drawArc(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), 0, 270, false, paint);
            }
        };
        int size = Math.round(40 * density);
        box.addView(spinner, new LinearLayout.LayoutParams(size, size));
        ObjectAnimator spin = ObjectAnimator.ofFloat(spinner, "rotation", 0f, 360f);
        spin.setDuration(1000L * animationSpeed);
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        spin.start();
        if (label != null) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextColor(0xFFFFFFFF);
            labelView.setGravity(Gravity.CENTER);
            box.addView(labelView);
        }
        detailsView = new TextView(context);
        detailsView.setTextColor(0xFFFFFFFF);
        detailsView.setGravity(Gravity.CENTER);
        if (detailsLabel != null) detailsView.setText(detailsLabel);
        box.addView(detailsView);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setCancelable(cancellable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(dimAmount);
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
