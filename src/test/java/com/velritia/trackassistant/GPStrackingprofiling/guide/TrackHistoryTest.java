/*
 * Checks stored tracks end to end: a track written through the helpers is found from Home's drawer
 * in the history or export list, opens in the track map screen, and its markers, point info, chart
 * taps, detail graphs and turning behave as on a device. openFromDrawer is the shared route
 * through the drawer and list. TRACK holds the marker titles a stored track is expected to show.
 * The export test sends the track as a file and reads it back through the import picker, so both
 * paths must give the same markers.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.HomeScreenActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.History.Maps_show_path;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class TrackHistoryTest {

    private static final long START = 1700000000000L;

    /** Drawer item, then the row of the stored track; returns the track view it opens. */
    private static Maps_show_path openFromDrawer(HomeScreenActivity home, int item, long id) throws Exception {
        Screens.pick(home, item);
        // The drawer pick starts the list screen; the first intent Home started is opened to get
        // it.
        Activity list = StartApp.open(Screens.started(home).get(0));
        RecyclerView rows = list.findViewById(R.id.rv_history);
        // Laid out by hand because a RecyclerView has no children before a layout pass, so
        // getChildAt(0) would return null.
        Screens.layOut(rows);
        View row = rows.getChildAt(0);
        // The row label comes from the track id: id * 1234 is taken modulo 9999 in long
        // arithmetic, so id 1 shows Trip_1234 and id 9 shows Trip_1107 (11106 - 9999).
        assertEquals("Trip_" + id * 1234 % 9999, ((TextView) row.findViewById(R.id.timestamp)).getText().toString());
        row.performClick();
        Intent open = Screens.started(list).get(0);
        // A missing id extra reads as -1 and so fails against a real id.
        assertEquals(id, open.getLongExtra("id", -1));
        return (Maps_show_path) StartApp.open(open);
    }

    /**
     * Titles expected, in order, on the markers of a stored track; the export test compares the
     * re-imported track against the same list.
     */
    private static final List<String> TRACK = Arrays.asList("Start Point", "Speed 15.0", "Speed 20.0", "End Point");

    @Test
    public void historyListsAStoredTrackAndATapShowsItOnTheMap() throws Exception {
        HomeScreenActivity home = Screens.home();
        long id = Screens.storeTrack(START);
        Maps_show_path track = openFromDrawer(home, R.id.history, id);

        assertEquals(TRACK, MapLayers.titles(track.markers));
        assertEquals(51.503, track.markers.get(3).getPosition().latitude, 1e-9);
        // height, reason, speed and angle of the first point
        String info = Screens.text(track, R.id.txt_marker_reason);
        assertTrue(info, info.contains("\n300.0ft\nStart Point\n10.0\n45.0\n"));
        // The last button moves the info panel to the final point, whose height, speed and reason
        // differ from the first point's.
        track.findViewById(R.id.last).performClick();
        assertTrue(Screens.text(track, R.id.txt_marker_reason).contains("\n330.0ft\nEnd Point\n25.0\n"));
    }

    /** A geocoder that places every point in England, and keeps the thread that asked. */
    @Implements(Geocoder.class)
    public static class EnglandGeocoder {
        /**
         * Static so the test can read it after the screen's background lookup ends; it holds only
         * the thread of the latest call.
         */
        static Thread asker;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int most) {
            asker = Thread.currentThread();
            Address place = new Address(Locale.UK);
            place.setAdminArea("England");
            place.setCountryName("United Kingdom");
            return Collections.singletonList(place);
        }
    }

    /**
     * Opens the track screen directly, skipping Home and the drawer, with a stored track's id and
     * the two flags set for viewing rather than exporting.
     */
    private static Intent trackIntent(long id) {
        return new Intent(RuntimeEnvironment.getApplication(), Maps_show_path.class)
                .putExtra("id", id).putExtra("isFromDb", true).putExtra("isExport", false);
    }

    @Test
    @Config(shadows = EnglandGeocoder.class)
    public void chartTapMovesTheMapAndTheDetailGraphReturnsToTheTrack() throws Exception {
        StartApp.grantPermissions();
        long id = Screens.storeTrack(START);
        Maps_show_path track = (Maps_show_path) StartApp.open(trackIntent(id));
        ((LineChartView) track.findViewById(R.id.chart)).selectValue(new SelectedValue(1, 2, SelectedValue.SelectedValueType.NONE));
        assertEquals(51.502, track.map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-0.118, track.map.getCameraPosition().target.longitude, 1e-9);

        track.findViewById(R.id.graph_detail).performClick();
        StartApp.pass(1);
        // Opening the detail graph hides the map controls; they return only on Back, which is
        // checked at the end.
        assertEquals(View.INVISIBLE, track.findViewById(R.id.map_controls).getVisibility());
        // both detail charts run over the track's minutes, as their axes say
        LineChartView speeds = track.findViewById(R.id.speed_chart);
        LineChartView heights = track.findViewById(R.id.height_chart);
        assertEquals(speeds.getLineChartData().getLines().get(0).getValues().get(3).getX(),
                heights.getLineChartData().getLines().get(0).getValues().get(3).getX(), 1e-6);
        // Value 2 of the speed line is the point labelled Speed 20.0, whose place, speed and
        // altitude the text below must show.
        speeds.selectValue(new SelectedValue(0, 2, SelectedValue.SelectedValueType.NONE));
        // the place is looked up off the screen's thread, then shown
        MapLayers.waitFor(() -> Screens.text(track, R.id.detail_of_marker_click)
                .startsWith("England,United Kingdom\nSpeed:20.0 km/h\nAltitude:320.0\n"));
        // The geocoder recorded its calling thread, which must not be the main looper's, or the
        // lookup would block the screen.
        assertNotEquals(Looper.getMainLooper().getThread(), EnglandGeocoder.asker);

        // Back from the detail graph returns to the map without closing the screen, restoring both
        // the controls and the stepping buttons.
        track.onBackPressed();
        StartApp.pass(1);
        assertEquals(View.VISIBLE, track.findViewById(R.id.map_controls).getVisibility());
        assertEquals(View.VISIBLE, track.findViewById(R.id.Button).getVisibility());
    }

    @Test
    public void aTurnedTrackScreenDrawsItsChartAgain() throws Exception {
        StartApp.grantPermissions();
        ActivityController<Maps_show_path> screen = Robolectric.buildActivity(Maps_show_path.class,
                trackIntent(Screens.storeTrack(START))).setup();
        screen.get().findViewById(R.id.graph_detail).performClick();
        StartApp.pass(1);
        // The detail graph is left open before the recreate, so the checks cover a screen rebuilt
        // from that state: the main chart's second line is drawn again with all four points, and
        // the map controls are back.
        screen.recreate();
        StartApp.pass(1);
        Maps_show_path track = screen.get();
        assertEquals(4, ((LineChartView) track.findViewById(R.id.chart)).getLineChartData().getLines().get(1).getValues().size());
        assertEquals(View.VISIBLE, track.findViewById(R.id.map_controls).getVisibility());
    }

    @Test
    public void anExportedTrackFileImportsAsTheSameTrack() throws Exception {
        HomeScreenActivity home = Screens.home();
        long id = Screens.storeTrack(START);
        Maps_show_path export = openFromDrawer(home, R.id.export_file, id);
        assertEquals(View.GONE, export.findViewById(R.id.graph_fragment).getVisibility());
        export.findViewById(R.id.btn_share_track).performClick();
        List<Intent> shared = Screens.started(export);
        // Sharing writes the file in the background, so the chooser intent is polled for up to 300
        // rounds of 100 ms, about 30 seconds, with one second of the test clock passing each
        // round.
        for (int wait = 0; shared.isEmpty() && wait < 300; wait++) {
            Thread.sleep(100);
            StartApp.pass(1);
            shared = Screens.started(export);
        }
        // The share goes through a chooser; the actual send intent is its EXTRA_INTENT.
        Intent sent = shared.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // a content URI the receiving app can read: Android 7 and later refuse file URIs
        assertEquals("content", stream.getScheme());
        // A query through the app's ContentResolver shows that the URI is served, and a positive
        // size shows that the file was written.
        try (Cursor served = RuntimeEnvironment.getApplication().getContentResolver().query(stream, null, null, null, null)) {
            served.moveToFirst();
            assertTrue(served.getLong(served.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
        // Only the folder and file names from the URI path are used below, to walk the import
        // picker to the exported file.
        File file = new File(stream.getPath());

        Screens.pick(home, R.id.import_file);
        Screens.started(home);
        Screens.pickFile(file.getParentFile().getName());
        Screens.pickFile(file.getName());
        Maps_show_path imported = (Maps_show_path) StartApp.open(Screens.started(home).get(0));
        assertEquals(TRACK, MapLayers.titles(imported.markers));
        assertEquals(51.503, imported.markers.get(3).getPosition().latitude, 1e-9);
    }

    @Test
    public void tappingAPlaceMarkerKeepsThePointInfo() throws Exception {
        StartApp.grantPermissions();
        Screens.savePlace("Hut", "park", "Hut road", "lat/lng: (51.6,-0.1)");
        long id = Screens.storeTrack(START);
        Maps_show_path track = (Maps_show_path) StartApp.open(new Intent(RuntimeEnvironment.getApplication(), Maps_show_path.class)
                .putExtra("id", id).putExtra("isFromDb", true).putExtra("isExport", false));
        String info = Screens.text(track, R.id.txt_marker_reason);
        List<Marker> all = MapLayers.markers(track.map);
        // The place marker is found by title among all markers on the map, not among the track's
        // own markers.
        Marker hut = all.get(MapLayers.titles(all).indexOf("Hut"));
        // The map's click listener is read from the map and called directly with the Hut marker.
        GoogleMap.OnMarkerClickListener tap = MapLayers.read(track.map, "markerClickListener");
        tap.onMarkerClick(hut);
        // The tap on a place marker must leave the info panel showing the same track point as
        // before.
        assertEquals(info, Screens.text(track, R.id.txt_marker_reason));
    }
}
