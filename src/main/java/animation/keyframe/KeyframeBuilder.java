/*
 * Collects a keyframe's start and end values through one chained setter call.
 */
package animation.keyframe;

import androidx.annotation.NonNull;

public class KeyframeBuilder<T> {
    private T startValue;
    private T endValue;


    /**
     * Stores the two values and returns this builder so calls can chain.
     */
    @NonNull
    public KeyframeBuilder<T> setValues(
            float startFrame,
            float endFrame,
            T startValue,
            T endValue,
            float startProgress,
            float endProgress,
            float frameRate) {
        this.startValue = startValue;
        this.endValue = endValue;
        return this;
    }
}
