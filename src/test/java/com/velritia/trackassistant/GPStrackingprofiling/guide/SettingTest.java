/*
 * Checks the settings screen against its Settings shared preferences. One test taps choices and
 * confirms they are stored under fixed keys and shown checked again in a new activity. The other
 * fills the five speed limits of the range dialog and confirms they are stored per travel mode and
 * refused unless they rise strictly. Each activity is built through open and closed by
 * try-with-resources, so the second opening sees only what the preferences kept.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velritia.trackassistant.GPStrackingprofiling.guide.Settings.setting;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup runs the full lifecycle up to resumed and visible, so the screen has loaded its stored
     * choices before the test reads them.
     */
    private ActivityController<setting> open() {
        return Robolectric.buildActivity(setting.class, new Intent(context, setting.class)).setup();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    @Test
    public void choicesAreStoredAndShownAgainWhenReopened() {
        try (ActivityController<setting> controller = open()) {
            setting screen = controller.get();
            assertEquals("Settings", screen.getSupportActionBar().getTitle().toString());
            screen.findViewById(R.id.knh).performClick();
            screen.findViewById(R.id.boat).performClick();
            screen.findViewById(R.id.utm).performClick();
            screen.findViewById(R.id.show_markers).performClick();
            // Choosing deut switches the resources to German. The default Locale is saved and
            // restored so the change does not reach later tests.
            Locale before = Locale.getDefault();
            screen.findViewById(R.id.deut).performClick();
            assertEquals("de", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
            Locale.setDefault(before);
        }
        // Stored values differ from the button ids: knh is kept as knots, deut as de, and utm and
        // boat keep their own names.
        assertEquals("de", prefs().getString("language", null));
        assertEquals("knots", prefs().getString("speed_unit", null));
        assertEquals("boat", prefs().getString("mode", null));
        assertEquals("utm", prefs().getString("loc_unit", null));
        assertTrue(prefs().getBoolean("show_markers", false));

        try (ActivityController<setting> controller = open()) {
            setting screen = controller.get();
            assertTrue(((RadioButton) screen.findViewById(R.id.knh)).isChecked());
            assertTrue(((RadioButton) screen.findViewById(R.id.boat)).isChecked());
            assertTrue(((RadioButton) screen.findViewById(R.id.utm)).isChecked());
            // lat_long is the other location unit, so it must be unchecked once utm is stored.
            assertFalse(((RadioButton) screen.findViewById(R.id.lat_long)).isChecked());
            assertTrue(((android.widget.CheckBox) screen.findViewById(R.id.show_markers)).isChecked());
        }
    }

    private Dialog openRangeDialog(setting screen) {
        screen.findViewById(R.id.speed_range).performClick();
        // Idling the main looper lets posted work run before the newest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void enter(Dialog dialog, int... limits) {
        // Exactly five limits are expected: fewer throw an index error, and any extra ones are
        // ignored.
        int[] ids = {R.id.range1, R.id.range2, R.id.range3, R.id.range4, R.id.range5};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(String.valueOf(limits[i]));
        }
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void speedRangesAreKeptPerTravelModeAndRejectedUnlessRising() {
        try (ActivityController<setting> controller = open()) {
            setting screen = controller.get();
            // With the boat button chosen, the dialog names the mode BOATING and the limits are
            // stored under keys ending in _flying.
            screen.findViewById(R.id.boat).performClick();
            Dialog dialog = openRangeDialog(screen);
            assertEquals("Selected tracking mode: BOATING",
                    ((TextView) dialog.findViewById(R.id.speed_range_mode)).getText().toString());
            // Before anything is entered, the hint shows the mode's current first limit.
            assertEquals("156", ((EditText) dialog.findViewById(R.id.range1)).getHint().toString());

            // 20 followed by 20 is not rising. The dialog stays open, shows the warning, empties
            // the third field and stores nothing.
            enter(dialog, 10, 20, 20, 40, 50);
            assertTrue(dialog.isShowing());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.warning).getVisibility());
            assertEquals("", ((EditText) dialog.findViewById(R.id.range3)).getText().toString());
            assertFalse(prefs().contains("range1_flying"));

            // Strictly rising limits close the dialog and are stored as ints, and keys of other
            // modes stay absent.
            enter(dialog, 10, 20, 30, 40, 50);
            assertFalse(dialog.isShowing());
            assertEquals(30, prefs().getInt("range3_flying", 0));
            assertFalse(prefs().contains("range3_cycle"));

            screen.findViewById(R.id.walking).performClick();
            dialog = openRangeDialog(screen);
            // Walking keeps its own limits, so its first hint differs from the boating one.
            assertEquals("8", ((EditText) dialog.findViewById(R.id.range1)).getHint().toString());
        }
        try (ActivityController<setting> controller = open()) {
            setting screen = controller.get();
            // Flying reads the _flying keys written while boat was chosen, so its third hint is
            // the 30 saved above.
            screen.findViewById(R.id.flying).performClick();
            Dialog dialog = openRangeDialog(screen);
            assertEquals("30", ((EditText) dialog.findViewById(R.id.range3)).getHint().toString());
        }
    }
}
