/*
 * Holds one animation segment: a start and end value, the frame where it begins and optionally the
 * frame where it ends, and either one interpolator or separate x and y interpolators. Frames are
 * turned into fractions of the composition's length on first use and then cached. containsProgress
 * uses those fractions to decide whether this segment covers a given progress. The typed value
 * getters cast and cache the start and end values as float or int, so they only work when T is
 * Float or Integer. A keyframe built without a composition spans the whole range 0 to 1.
 */
package animation.keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {
    private final LottieComposition composition;
    public final T startValue;
    public T endValue;
    public final  Interpolator interpolator;

    public final Interpolator xInterpolator;
    public final Interpolator yInterpolator;
    public final float startFrame;
    public Float endFrame;

    /**
     * Float.MIN_VALUE marks a progress not computed yet; the getters fill these on the first call
     * and reuse them after that.
     */
    private float startProgress = Float.MIN_VALUE;
    private float endProgress = Float.MIN_VALUE;

    public PointF startControlPoint = null;
    public PointF endControlPoint = null;

    /**
     * Cache slots for the cast values. The starting numbers mark an empty slot, so a real value
     * equal to one of them is simply cast again on each call.
     */
    private float startValueFloat = -3.9876458E06F;
    private float endValueFloat = -3.9876458E06F;
    private int startValueInt = 784923401;
    private int endValueInt = 784923401;

    /**
     * The range is half-open, so a progress equal to getEndProgress belongs to the next keyframe.
     * With start 0.25 and end 0.75, a value of 0.75 gives false.
     */
    public boolean containsProgress(float value) {
        return value >= getStartProgress() && value < getEndProgress();
    }


    public Keyframe(LottieComposition composition, @Nullable T startValue, @Nullable T endValue, @Nullable Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(LottieComposition composition, @Nullable T startValue, @Nullable T endValue, @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }
    /**
     * Sets all three interpolators at once; the public constructors leave the kind they do not use
     * as null.
     */
    protected Keyframe(LottieComposition composition, @Nullable T startValue, @Nullable T endValue, @Nullable Interpolator interpolator, @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Adds this segment's share of the composition to the start progress. Example: a duration of
     * 100 frames with startFrame 25 and endFrame 75 gives 0.25 + 50/100 = 0.75. A null endFrame
     * means the keyframe runs to the end, which is 1.
     */
    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                float durationFrames = endFrame - startFrame;
                float durationProgress = durationFrames / composition.getDurationFrames();
                endProgress = getStartProgress() + durationProgress;
            }
        }
        return endProgress;
    }

    public float getEndValueFloat() {
        if (endValueFloat == -3.9876458E06F) {
            // Throws ClassCastException if endValue is not a Float, and NullPointerException while
            // unboxing a null value.
            endValueFloat = (Float) endValue;
        }
        return endValueFloat;
    }

    public int getEndValueInt() {
        if (endValueInt == 784923401) {
            endValueInt = (Integer) endValue;
        }
        return endValueInt;
    }

    /**
     * Measures startFrame from the composition's first frame as a fraction of its length. Start
     * frame 0, duration 100 and startFrame 25 give 0.25. Without a composition the result is
     * always 0.
     */
    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE) {
            startProgress =  (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }

    public float getStartValueFloat() {
        if (startValueFloat == -3.9876458E06F) {
            startValueFloat = (Float) startValue;
        }
        return startValueFloat;
    }

    public int getStartValueInt() {
        if (startValueInt == 784923401) {
            startValueInt = (Integer) startValue;
        }
        return startValueInt;
    }

    /**
     * True only when no interpolator of either kind is set, as with the single-value constructor.
     */
    public boolean isStatic() {
        return (interpolator == null && xInterpolator == null && yInterpolator == null);
    }

    @Override public String toString() {
        return "Keyframe{" + "startValue=" + startValue + ", endValue=" + endValue + ", startFrame="
        + startFrame + ", endFrame=" + endFrame + ", interpolator=" + interpolator + '}';
    }

    /**
     * Wraps one constant value, with start and end set to the same object. With no composition the
     * progress range is 0 to 1, so containsProgress holds for any progress in [0, 1).
     */
    public Keyframe(@Nullable T value) {
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }
}
