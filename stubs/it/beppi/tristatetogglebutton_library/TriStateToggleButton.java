/*
 * Stand-in for TriStateToggleButton (not on Maven Central): a switch with three positions, off,
 * mid and on. Each tap moves it to the next one (after on, back to off) and reports the new state.
 */
package it.beppi.tristatetogglebutton_library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TriStateToggleButton extends View {

    public enum ToggleStatus {
        off, mid, on
    }

    /** Told the new state, whether it is not off, and its number (0, 1, 2). */
    public interface OnToggleChanged {
        void onToggle(ToggleStatus toggleStatus, boolean booleanToggleStatus, int toggleIntValue);
    }

    private static final int[] COLORS = {0xFFBDBDBD, 0xFFFFB300, 0xFF43A047};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ToggleStatus status = ToggleStatus.off;
    private OnToggleChanged listener;

    public TriStateToggleButton(Context context) {
        this(context, null);
    }

    /**
     * Custom XML attributes are not read, so the button always starts off and uses the fixed
     * colours, unlike the library, whose attributes set its starting state and colours.
     */
    public TriStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                status = ToggleStatus.values()[(status.ordinal() + 1) % 3];
                invalidate();
                if (listener != null) listener.onToggle(status, status != ToggleStatus.off, status.ordinal());
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(60 * density), widthMeasureSpec),
                resolveSize(Math.round(28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        paint.setColor(COLORS[status.ordinal()]);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        float knob = h / 2 - 2;
        float x = h / 2 + (w - h) * status.ordinal() / 2f;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(x, h / 2, knob, paint);
    }
}
