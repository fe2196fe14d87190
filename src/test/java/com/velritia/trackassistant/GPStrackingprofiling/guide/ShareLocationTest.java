/*
 * Follows a shared location through a full round trip. Home shares the last GPS location as text
 * whose second line is a map link. The link is resolved through the package manager to
 * RecievingMapIntent, and that screen must show a marker titled with the sender's name at the
 * location, at zoom 15. The second test opens links without the @ part or the name parameter and
 * expects a marker at the q coordinates titled Unknown.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.HomeScreenActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Utils.RecievingMapIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareLocationTest {

    @Test
    public void theSharedLinkOpensAMapWithTheSendersMarker() throws Exception {
        HomeScreenActivity home = Screens.home();
        // The mqtt preferences supply the sender name; it is shown in the dialog and written into
        // the link.
        home.getSharedPreferences("mqtt", Context.MODE_PRIVATE).edit()
                .putString("joinedas", "+44 20 7946 0000").putString("username", "Ann Lee").commit();
        // An altitude of 100 reappears in the link as elevation 328.0, which is 100 metres in feet
        // (100 × 3.2808 ≈ 328).
        Screens.fix(51.5, -0.12, 100, 0f);
        home.findViewById(R.id.btn_sharelocation).performClick();
        StartApp.pass(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ann Lee", ((TextView) dialog.findViewById(R.id.text_username)).getText().toString());
        Screens.tapText(dialog, "Share");

        // The share goes out as a chooser, so the intent that carries the text is its
        // EXTRA_INTENT.
        Intent sent = Screens.started(home).get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        // The link is the second line of the shared text.
        String link = sent.getStringExtra(Intent.EXTRA_TEXT).split("\n")[1];
        assertTrue(link, link.startsWith("http://maps.google.com/maps?q=51.5,-0.12/@51.5,-0.12,15z&elevation=328.0&time="));
        // The space in the name becomes an underscore in the link.
        assertTrue(link, link.endsWith("&name=Ann_Lee"));

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving the link through the package manager checks that the manifest routes it to
        // RecievingMapIntent.
        ResolveInfo screen = home.getPackageManager().resolveActivity(open, 0);
        assertEquals(RecievingMapIntent.class.getName(), screen.activityInfo.name);
        // Opened with an explicit class name, because StartApp.open needs a component.
        Activity shown = StartApp.open(open.setClassName(home, screen.activityInfo.name));
        GoogleMap map = MapLayers.read(shown, "mapController");
        Marker sender = MapLayers.markers(map).get(0);
        assertEquals("Ann Lee", sender.getTitle());
        assertEquals(51.5, sender.getPosition().latitude, 1e-9);
        assertEquals(-0.12, sender.getPosition().longitude, 1e-9);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void aLinkWithoutTheAtPartOrTheNameOpensAtItsPoint() throws Exception {
        StartApp.grantPermissions();
        // Each link is opened in its own activity.
        for (String link : new String[]{"http://maps.google.com/maps?q=48.2,11.5",
                "http://maps.google.com/maps?q=48.2,11.5/@48.2,11.5,15z&time=1700000000000"}) {
            Activity shown = StartApp.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    .setClassName(RuntimeEnvironment.getApplication(), RecievingMapIntent.class.getName()));
            Marker point = MapLayers.markers(MapLayers.read(shown, "mapController")).get(0);
            // A link with no name parameter is titled Unknown; a time parameter alone does not
            // supply a name.
            assertEquals("Unknown", point.getTitle());
            assertEquals(48.2, point.getPosition().latitude, 1e-9);
            assertEquals(11.5, point.getPosition().longitude, 1e-9);
        }
    }
}
