package app.event;

import com.google.android.datatransport.Priority;

/**
 * Holds an optional Integer code, a payload and a priority. The factories below always leave the
 * code null, and a null payload throws NullPointerException.
 */
public abstract class Event<T> {


    /**
     * Creates an {@link Event} with the given payload, a null code, and a priority of
     * {@link Priority#DEFAULT}
     */
    public static <T> Event<T> defaultEvent(T payload) {
        return new ImmutableEvent<>(null, payload, Priority.DEFAULT);
    }

    /**
     * Creates an {@link Event} with the given payload, a null code, and a priority of
     * {@link Priority#VERY_LOW}
     */
    public static <T> Event<T> veryLowEvent(T payload) {
        return new ImmutableEvent<>(null, payload, Priority.VERY_LOW);
    }

    /**
     * Creates an {@link Event} with the given payload, a null code, and a priority of
     * {@link Priority#HIGHEST}
     */
    public static <T> Event<T> highestEvent(T payload) {
        return new ImmutableEvent<>(null, payload, Priority.HIGHEST);
    }

    /**
     * Returns an optional code associated with this event, or null if none was provided.
     */
    public abstract Integer getCode();

    /**
     * Returns the payload associated with this event.
     */
    public abstract T getPayload();

    /**
     * Returns the priority of this event.
     *
     */
    public abstract Priority getPriority();
}
