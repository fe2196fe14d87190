/*
 * Keeps a session's link to the screen that listens to it; the session counts as running while a
 * listener is attached.
 */
package session;

/**
 * The tracking session a screen keeps across pause and resume. The screens store it as JSON under
 * "data" in the default preferences in onPause and read it back in onResume. The listener is the
 * live screen's and is never part of the JSON.
 */
public class TrackingSession {

    /**
     * Attached by the screen that shows the session.
     */
    public interface SessionListener {
    }

    /**
     * transient makes JSON serializers that honour it skip this field, which is why a restored
     * session has no listener.
     */
    private transient SessionListener listener;

    public TrackingSession(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * True while a screen's listener is attached. A session read back from JSON, or created with
     * a null listener, is not running until setListener is called.
     */
    public boolean isRunning() {
        return listener != null;
    }

    /**
     * Passing null stops the session from counting as running.
     */
    public void setListener(SessionListener listener) {
        this.listener = listener;
    }
}
