/*
 * Checks that a LocalizedLogger from LoggerFactory looks up message key "101" in the
 * logging.test_messages bundle, fills in its two arguments, puts the prefix and a colon in front,
 * and publishes the result once at SEVERE to the java.util.logging logger "test.client". The
 * caller's method name ("connect") becomes the record's source method.
 */
package logging;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class LoggerFactoryTest {

    @Test
    public void logsBundleMessagesFormattedWithTheirArguments() {
        List<LogRecord> records = new ArrayList<>();
        Logger target = Logger.getLogger("test.client");
        // Collects every record published to "test.client" so the test can read back its level,
        // text and source method.
        target.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { records.add(record); }
            @Override public void flush() { }
            @Override public void close() { }
        });

        LocalizedLogger logger = LoggerFactory.getLogger("logging.test_messages", "test.client");
        logger.setPrefix("client1");
        logger.error("Session", "connect", "101", new Object[] {"broker", 40});

        assertEquals(1, records.size());
        assertEquals(Level.SEVERE, records.get(0).getLevel());
        assertEquals("client1: Connected to broker in 40 ms", records.get(0).getMessage());
        assertEquals("connect", records.get(0).getSourceMethodName());
    }
}
