/*
 * Checks each typed flag reader against one preferences file from PreferencesProvider, including
 * the fallback to the default.
 */
package app.flags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlagReadersTest {

    @Test
    public void readsTypedFlagsAndFallsBackToTheDefault() throws Exception {
        SharedPreferences flags = PreferencesProvider.getSharedPreferences(RuntimeEnvironment.getApplication());
        // Two calls with the same context must return the very same object.
        assertSame(flags, PreferencesProvider.getSharedPreferences(RuntimeEnvironment.getApplication()));
        // commit writes synchronously, so the reads below see these values.
        flags.edit().putBoolean("sync", true).putInt("limit", 7).putLong("since", 1700000000000L)
                .putString("mode", "fast").commit();

        assertEquals(true, BooleanFlagReader.read(flags, "sync", false));
        assertEquals(Integer.valueOf(7), IntegerFlagReader.read(flags, "limit", 1));
        assertEquals(Long.valueOf(1700000000000L), LongFlagReader.read(flags, "since", 0L));
        assertEquals("fast", StringFlagReader.read(flags, "mode", "slow"));

        // unset, and set with another type: the default comes back
        assertEquals(Integer.valueOf(3), IntegerFlagReader.read(flags, "absent", 3));
        // mode holds the string fast, so an integer read falls back to 3; likewise limit holds an
        // int, so a boolean read gives false.
        assertEquals(Integer.valueOf(3), IntegerFlagReader.read(flags, "mode", 3));
        assertEquals(false, BooleanFlagReader.read(flags, "limit", false));
    }
}
