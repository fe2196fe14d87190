/*
 * Checks that the composition cache keeps only the twenty most recently used entries, and that
 * keys built from equal values find the same map entry.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.airbnb.lottie.LottieComposition;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ResourceCacheTest {

    @Test
    public void keepsTheTwentyMostRecentCompositions() {
        ResourceCache cache = ResourceCache.getInstance();
        LottieComposition first = new LottieComposition();
        cache.put("anim0", first);
        for (int i = 1; i <= 19; i++) {
            cache.put("anim" + i, new LottieComposition());
        }
        // Twenty entries, anim0 to anim19, fill the cache, and this get makes anim0 the most
        // recently used.
        assertSame(first, cache.get("anim0"));

        cache.put("anim20", new LottieComposition());
        // Two more entries push out the two least recent, anim1 and anim2.
        cache.put("anim21", new LottieComposition());
        assertSame(first, cache.get("anim0"));  // used last, so kept
        assertNull(cache.get("anim1"));         // least recently used, evicted

        // A null key is expected to be ignored by put and to give null from get.
        cache.put(null, first);
        assertNull(cache.get(null));
    }

    @Test
    public void keysBuiltFromTheSameValuesFindTheSameEntry() {
        Map<Object, String> map = new HashMap<>();
        MutablePair<String> stored = new MutablePair<>();
        stored.set("Roboto", "Bold");
        map.put(stored, "typeface");
        MutablePair<String> asked = new MutablePair<>();
        asked.set("Roboto", "Bold");
        // A separate pair holding the same values must find the entry, so equality and hashing go
        // by value, not by object.
        assertEquals("typeface", map.get(asked));

        map.put(new LookupKey(Collections.emptyList(), 'A', 12, 7.5, "Bold", "Roboto"), "glyph");
        // A LookupKey built again from the same six values must likewise find the stored entry.
        assertEquals("glyph", map.get(new LookupKey(Collections.emptyList(), 'A', 12, 7.5, "Bold", "Roboto")));
    }
}
