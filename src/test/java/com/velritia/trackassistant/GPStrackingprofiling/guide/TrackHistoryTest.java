package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import java.util.List;

import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackHistoryTest {

    private static final long START = 1700000000000L;

    /** Drawer item, then the row of the stored track; returns the track view it opens. */
    private static Maps_show_path openFromDrawer(HomeScreenActivity home, int item, long id) throws Exception {
        Screens.pick(home, item);
        Activity list = StartApp.open(Screens.started(home).get(0));
        RecyclerView rows = list.findViewById(R.id.rv_history);
        Screens.layOut(rows);
        View row = rows.getChildAt(0);
        assertEquals("Trip_" + id * 1234 % 9999, ((TextView) row.findViewById(R.id.timestamp)).getText().toString());
        row.performClick();
        Intent open = Screens.started(list).get(0);
        assertEquals(id, open.getLongExtra("id", -1));
        return (Maps_show_path) StartApp.open(open);
    }

    private static final List<String> TRACK = Arrays.asList("Start Point", "Speed 15.0", "Speed 20.0", "End Point");

    @Test
    public void historyListsAStoredTrackAndATapShowsItOnTheMap() throws Exception {
        HomeScreenActivity home = Screens.home();
        long id = Screens.storeTrack(START);
        Maps_show_path track = openFromDrawer(home, R.id.history, id);

        assertEquals(TRACK, MapLayers.titles(track.markers));
        assertEquals(51.503, track.markers.get(3).a().latitude, 1e-9);
        // height, reason, speed and angle of the first point
        String info = Screens.text(track, R.id.txt_marker_reason);
        assertTrue(info, info.contains("\n300.0ft\nStart Point\n10.0\n45.0\n"));
        track.findViewById(R.id.last).performClick();
        assertTrue(Screens.text(track, R.id.txt_marker_reason).contains("\n330.0ft\nEnd Point\n25.0\n"));
    }

    @Test
    public void chartTapMovesTheMapAndTheDetailGraphReturnsToTheTrack() throws Exception {
        StartApp.grantPermissions();
        long id = Screens.storeTrack(START);
        Maps_show_path track = (Maps_show_path) StartApp.open(new Intent(RuntimeEnvironment.getApplication(), Maps_show_path.class)
                .putExtra("id", id).putExtra("isFromDb", true).putExtra("isExport", false));
        ((LineChartView) track.findViewById(R.id.chart)).selectValue(new SelectedValue(1, 2, SelectedValue.SelectedValueType.NONE));
        assertEquals(51.502, track.map.f().target.latitude, 1e-9);
        assertEquals(-0.118, track.map.f().target.longitude, 1e-9);

        track.findViewById(R.id.graph_detail).performClick();
        StartApp.pass(1);
        assertEquals(View.INVISIBLE, track.findViewById(R.id.map_controls).getVisibility());
        ((LineChartView) track.findViewById(R.id.speed_chart)).selectValue(new SelectedValue(0, 2, SelectedValue.SelectedValueType.NONE));
        String detail = Screens.text(track, R.id.detail_of_marker_click);
        assertTrue(detail, detail.contains("Speed:20.0 km/h\nAltitude:320.0\n"));

        track.onBackPressed();
        StartApp.pass(1);
        assertEquals(View.VISIBLE, track.findViewById(R.id.map_controls).getVisibility());
        assertEquals(View.VISIBLE, track.findViewById(R.id.Button).getVisibility());
    }

    @Test
    public void anExportedTrackFileImportsAsTheSameTrack() throws Exception {
        HomeScreenActivity home = Screens.home();
        long id = Screens.storeTrack(START);
        Maps_show_path export = openFromDrawer(home, R.id.export_file, id);
        assertEquals(View.GONE, export.findViewById(R.id.graph_fragment).getVisibility());
        export.findViewById(R.id.btn_share_track).performClick();
        List<Intent> shared = Screens.started(export);
        for (int wait = 0; shared.isEmpty() && wait < 300; wait++) {
            Thread.sleep(100);
            StartApp.pass(1);
            shared = Screens.started(export);
        }
        Intent sent = shared.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // a content URI the receiving app can read: Android 7 and later refuse file URIs
        assertEquals("content", stream.getScheme());
        try (Cursor served = RuntimeEnvironment.getApplication().getContentResolver().query(stream, null, null, null, null)) {
            served.moveToFirst();
            assertTrue(served.getLong(served.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
        File file = new File(stream.getPath());

        Screens.pick(home, R.id.import_file);
        Screens.started(home);
        Screens.pickFile(file.getParentFile().getName());
        Screens.pickFile(file.getName());
        Maps_show_path imported = (Maps_show_path) StartApp.open(Screens.started(home).get(0));
        assertEquals(TRACK, MapLayers.titles(imported.markers));
        assertEquals(51.503, imported.markers.get(3).a().latitude, 1e-9);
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
        Marker hut = all.get(MapLayers.titles(all).indexOf("Hut"));
        GoogleMap.OnMarkerClickListener tap = MapLayers.read(track.map, "markerClickListener");
        tap.onMarkerClick(hut);
        assertEquals(info, Screens.text(track, R.id.txt_marker_reason));
    }
}
