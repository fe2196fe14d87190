/*
 * Holds an immutable code, payload and priority as a concrete Event, built through Event's static
 * factories. The code may be null, but a null payload or priority fails fast in the constructor
 * with a NullPointerException carrying a message.
 */
package app.event;

import com.google.android.datatransport.Priority;

import java.util.Objects;

final class ImmutableEvent<T> extends Event<T> {
    private final Integer code;
    private final T payload;
    private final Priority priority;

    ImmutableEvent(Integer code, T payload, Priority priority) {
        this.code = code;
        Objects.requireNonNull(payload, "Null payload");
        this.payload = payload;
        Objects.requireNonNull(priority, "Null priority");
        this.priority = priority;
    }

    @Override
    public Integer getCode() {
        return this.code;
    }

    @Override
    public T getPayload() {
        return this.payload;
    }

    @Override
    public Priority getPriority() {
        return this.priority;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any Event subtype, comparing code null-safely and payload and priority with
        // equals.
        if (!(o instanceof Event)) {
            return false;
        }
        Event event = (Event) o;
        if ((this.code == null) ? event.getCode() != null : !this.code.equals(event.getCode())) {
            return false;
        }
        if (this.payload.equals(event.getPayload()) && this.priority.equals(event.getPriority())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        Integer num = this.code;
        // Each field is mixed by XOR and then multiplied by 1000003 in int arithmetic that wraps
        // on overflow; a null code contributes 0, so it starts the chain as 0 ^ 1000003.
        return ((((((num == null ? 0 : num.hashCode()) ^ 1000003) * 1000003) ^ this.payload.hashCode()) * 1000003) ^ this.priority.hashCode());
    }

    @Override
    public String toString() {
        return "Event{code=" + this.code + ", payload=" + this.payload + ", priority=" + this.priority + "}";
    }
}
