/*
 * Checks that a keyframe turns its start and end frames into a share of the composition's frame
 * range.
 */
package animation.keyframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;

import com.airbnb.lottie.LottieComposition;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyframeTest {

    @Test
    public void coversItsShareOfTheComposition() {
        LottieComposition composition = new LottieComposition();
        // frames 20 to 120 at 30 fps
        composition.init(new Rect(0, 0, 100, 100), 20f, 120f, 30f, Collections.emptyList(),
                new LongSparseArray<>(), new HashMap<>(), new HashMap<>(), new SparseArrayCompat<>(),
                new HashMap<>(), Collections.emptyList());

        Keyframe<Float> keyframe = new Keyframe<>(composition, 0f, 1f, null, 45f, 95f);
        // (45 - 20) / 100 = 0.25, and (95 - 20) / 100 = 0.75.
        assertEquals(0.25f, keyframe.getStartProgress(), 1e-6f);
        assertEquals(0.75f, keyframe.getEndProgress(), 1e-6f);
        assertTrue(keyframe.containsProgress(0.5f));
        // The end bound is exclusive, while 0.5 lies inside the range.
        assertFalse(keyframe.containsProgress(0.75f));
        // The keyframe was built with a null interpolator, which the test expects to count as
        // static.
        assertTrue(keyframe.isStatic());

        // a keyframe with no end runs to the end of the composition
        assertEquals(1f, new Keyframe<>(composition, 0f, 1f, null, 45f, null).getEndProgress(), 0f);
    }
}
