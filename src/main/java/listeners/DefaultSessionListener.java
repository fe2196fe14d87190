/*
 * A singleton: the private constructor leaves INSTANCE as the only object. The class adds no
 * methods, so every SessionListener method must have a default body, and that default is what
 * runs.
 */
package listeners;

import session.TrackingSession;

/**
 * The session listener used when a screen has none of its own. It reacts to nothing.
 */
public final class DefaultSessionListener implements TrackingSession.SessionListener {

    public static final DefaultSessionListener INSTANCE = new DefaultSessionListener();

    private DefaultSessionListener() {
    }
}
