/*
 * Checks the three priority factories, value equality of events, and rejection of a null payload.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.google.android.datatransport.Priority;

import org.junit.Test;

public class EventTest {

    @Test
    public void wrapsAPayloadWithItsPriority() {
        assertEquals(Priority.DEFAULT, Event.defaultEvent("fix").getPriority());
        assertEquals(Priority.VERY_LOW, Event.veryLowEvent("fix").getPriority());
        assertEquals(Priority.HIGHEST, Event.highestEvent("fix").getPriority());
        // Two separate events with the same payload and priority must be equal; the same payload
        // with another priority must not be.
        assertEquals(Event.highestEvent("fix"), Event.highestEvent("fix"));
        assertNotEquals(Event.highestEvent("fix"), Event.defaultEvent("fix"));
        assertThrows(NullPointerException.class, () -> Event.defaultEvent(null));
    }
}
