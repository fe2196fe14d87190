/*
 * Carries one state string, fixed at construction, to event bus subscribers.
 */
package tracking;

/**
 * Posted on the event bus when the tracking screen changes state, e.g. "stop" when it pauses.
 */
public class TrackingEvent {
    public final String state;

    public TrackingEvent(String state) {
        this.state = state;
    }
}
