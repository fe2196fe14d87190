/*
 * Checks a client feature's version rule and its parcel round trip. It also checks that the error
 * dialog fragment shows the dialog it was given and reports when that dialog is cancelled.
 */
package app.playservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClientFeatureTest {

    @Test
    public void travelsThroughAParcelWithItsVersion() {
        ClientFeature feature = new ClientFeature("places", 5, -1);
        assertEquals(5, feature.getVersion());  // no version: the legacy one counts

        Parcel parcel = Parcel.obtain();
        feature.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        ClientFeature copy = ClientFeature.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(feature, copy);
        // The copy must also equal a feature built from the name and version 5 alone, so equality
        // goes by name and effective version.
        assertEquals(new ClientFeature("places", 5L), copy);
        assertEquals("ClientFeature{name=places, version=5}", copy.toString());
    }

    @Test
    public void errorDialogFragmentShowsTheDialogGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new AlertDialog.Builder(activity).setMessage("Update needed").create();
        AtomicBoolean cancelled = new AtomicBoolean();

        // The listener is expected to run when the dialog is cancelled.
        ErrorDialogFragment.newInstance(dialog, d -> cancelled.set(true)).show(activity.getFragmentManager(), "error");
        // Lets the fragment transaction and the dialog show run on the main looper before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());

        dialog.cancel();
        // Idles again so the cancel callback passed on by the fragment runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.get());
    }
}
