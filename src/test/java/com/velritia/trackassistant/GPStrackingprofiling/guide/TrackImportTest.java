/*
 * Checks importing track files into the importer screen. Each test writes an XML track into
 * external storage, either copied from the walk.xml resource, trimmed from it, or built inline. It
 * then opens the file through Home's import picker or directly by path. The importer loads in the
 * background and adds its summary panel last, so each test waits for that panel before reading
 * markers, the summary or the chart. A summary lists start time, end time, average speed and
 * straight-line distance.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.HomeScreenActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.FileChooser.Import_file_Maps_show_path;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrackImportTest {

    @Test
    public void anXmlTrackFileOpensInTheImporterWithItsPoints() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "walk.xml");
        try (InputStream walk = getClass().getResourceAsStream("/tracks/walk.xml")) {
            Files.copy(walk, file.toPath());
        }
        // coordinates in the titles; the unit as read back from the preferences file after a
        // restart, not the very string the settings screen stored
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putBoolean("ShowLatLong", true).putString("loc_unit", new String("lat_long")).commit();
        HomeScreenActivity home = Screens.home();
        Screens.pick(home, R.id.import_file);
        Screens.started(home);
        Screens.pickFile("walk.xml");

        Import_file_Maps_show_path importer = (Import_file_Maps_show_path) StartApp.open(Screens.started(home).get(0));
        // the load runs in the background and ends by adding the chart, after all the markers
        MapLayers.waitFor(() -> importer.findViewById(R.id.tracking_detail) != null);
        assertEquals(Arrays.asList("Starting position 05-03-21 09:15:00 AM(51.5000,-0.1200)",
                "05-03-21 09:16:00 AM(51.5010,-0.1190)", "TimeIn 05-03-21 09:16:00 AM",
                "05-03-21 09:18:00 AM(51.5030,-0.1170)", "Last Position05-03-21 09:18:00 AM(51.5030,-0.1170)"),
                MapLayers.titles(importer.markers));
        // The summary follows from these end points: from (51.5,-0.12) to (51.503,-0.117), 0.003°
        // of latitude is about 334 m and 0.003° of longitude at 51.5° N about 208 m, about 393 m
        // in a straight line; over three minutes that is 0.393 km / 0.05 h, about 7.86 km/h.
        assertEquals(51.5, importer.markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(-0.117, importer.markers.get(4).getPosition().longitude, 1e-9);
        // the chart's summary: start, end, average speed and straight distance
        assertEquals("05-03-21 09:15:00 AM\n05-03-21 09:18:00 AM\n7.86 km/h\n0.39 km",
                Screens.text(importer, R.id.tracking_detail));
    }

    @Test
    public void aRoundTripInKilometresShowsItsDetailGraphAndATurnDrawsItAgain() throws Exception {
        // back where it started: a straight distance of 0 km
        String point = "<marker><latitude>%s</latitude><longitude>51.5</longitude><title>05-03-21 09:1%d:00 AM</title>"
                + "<position>%s</position><speed>%d</speed><height>100 ft</height></marker>";
        // Three points a minute apart, 09:15 to 09:17, the last back at the first point's
        // coordinates; each %d fills both the minute digit and the speed.
        Files.write(new File(Environment.getExternalStorageDirectory(), "loop.xml").toPath(), ("<track><timestamp>"
                + "<Mode>walking</Mode><SpeedUnit>km/h</SpeedUnit></timestamp>" + String.format(point, "-0.12", 5, "first", 3)
                + String.format(point, "-0.119", 6, "out 100 meters", 12) + String.format(point, "-0.12", 7, "out 100 meters", 10)
                + "</track>").getBytes("UTF-8"));
        // Set before Home starts, so the importer reads it when it opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putBoolean("measurement", true).commit();
        HomeScreenActivity home = Screens.home();
        Screens.pick(home, R.id.import_file);
        Screens.started(home);
        Screens.pickFile("loop.xml");
        ActivityController<Import_file_Maps_show_path> screen = Robolectric.buildActivity(Import_file_Maps_show_path.class,
                Screens.started(home).get(0)).setup();
        MapLayers.waitFor(() -> screen.get().findViewById(R.id.tracking_detail) != null);
        screen.get().findViewById(R.id.graph_detail).performClick();
        StartApp.pass(1);
        // One speed value for each of the three points in the file.
        assertEquals(3, ((LineChartView) screen.get().findViewById(R.id.speed_chart)).getLineChartData().getLines().get(0).getValues().size());

        // Rebuilding the screen loads the file again, so the summary is waited for again; with 0
        // km between start and end, the average speed is 0 km/h.
        screen.recreate();
        MapLayers.waitFor(() -> screen.get().findViewById(R.id.tracking_detail) != null);
        assertEquals("05-03-21 09:15:00 AM\n05-03-21 09:17:00 AM\n0 km/h\n0 km", Screens.text(screen.get(), R.id.tracking_detail));
    }

    @Test
    public void aTrackOfTwoPointsShowsItsSummaryAndTheArrowsStepAlongIt() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "short.xml");
        try (InputStream walk = getClass().getResourceAsStream("/tracks/walk.xml")) {
            Files.copy(walk, file.toPath());
        }
        // Drops the lines carrying ids 3 and 4, so the summary ends at 09:16:00.
        List<String> lines = Files.readAllLines(file.toPath());
        lines.removeIf(line -> line.contains("<id>3<") || line.contains("<id>4<"));
        Files.write(file.toPath(), lines);
        StartApp.grantPermissions();
        // Opened directly with the file path, skipping Home and the picker.
        Import_file_Maps_show_path importer = (Import_file_Maps_show_path) StartApp.open(new Intent(RuntimeEnvironment.getApplication(),
                Import_file_Maps_show_path.class).putExtra("isFromDb", false).putExtra("filechooser_filename", file.getPath()));
        MapLayers.waitFor(() -> importer.findViewById(R.id.tracking_detail) != null);
        // From (51.5,-0.12) to (51.501,-0.119) is about 111 m north and 69 m east, about 131 m,
        // shown as 0.13 km; 0.131 km in one minute is again about 7.86 km/h.
        assertEquals("05-03-21 09:15:00 AM\n05-03-21 09:16:00 AM\n7.86 km/h\n0.13 km", Screens.text(importer, R.id.tracking_detail));

        // The arrow buttons step the camera one point forward and then back along the track.
        Screens.tapText(importer.findViewById(R.id.Button), ">");
        assertEquals(51.501, importer.mapController.getCameraPosition().target.latitude, 1e-9);
        Screens.tapText(importer.findViewById(R.id.Button), "<");
        assertEquals(51.5, importer.mapController.getCameraPosition().target.latitude, 1e-9);
    }
}
