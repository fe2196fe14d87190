/*
 * Reads what a screen has put on a GoogleMap, markers, polylines and their points, straight from
 * private fields by reflection, and waits for work done on other threads. read() does the field
 * lookup for the list helpers and for tests that need other fields such as a map type or a click
 * listener. waitFor() repeatedly lets the app's queued work run until a condition holds or the
 * time runs out.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What a screen has put on its map (the Maps stand-in draws nothing, so tests read the markers and
 * lines it keeps), and a wait for work the app does on other threads.
 */
final class MapLayers {

    static List<Marker> markers(GoogleMap map) {
        // The list held in the map's "markers" field, not a copy, in the order kept there.
        return read(map, "markers");
    }

    /**
     * Titles come back in marker order, so an index in this list is also an index in the marker
     * list.
     */
    static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers) titles.add(marker.getTitle());
        return titles;
    }

    static List<Polyline> lines(GoogleMap map) {
        return read(map, "polylines");
    }

    static List<LatLng> points(Polyline line) {
        return read(line, "points");
    }

    @SuppressWarnings("unchecked")
    static <T> T read(Object owner, String name) {
        try {
            // The loop has no exit condition; it ends only by returning a field value or by
            // throwing.
            for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField(name);
                    // Private fields need setAccessible before get().
                    field.setAccessible(true);
                    return (T) field.get(owner);
                } catch (NoSuchFieldException e) {
                    // Only once the topmost class, which has no superclass, lacks the field does
                    // the lookup fail; that NoSuchFieldException, like any other reflective
                    // failure, comes out wrapped in IllegalStateException.
                    if (type.getSuperclass() == null) throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of a 50 ms sleep and one StartApp.pass, which makes the thirty seconds.
        // The condition may run many times, so a condition with side effects repeats them each
        // round.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            StartApp.pass(1);
        }
        // The condition is checked once more after the loop, so a result that turned true on the
        // last round still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
