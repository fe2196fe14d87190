/*
 * Stores rows through TrackDatabase on Robolectric's Android runtime and reads them back. One test
 * covers a track with its points, a pause and a suspended status. One covers saved places, with
 * and without a picture, and their lookups and deletion. One covers search counters and error
 * rows. JUnit builds a new test object, and so a new TrackDatabase, for each test, and Robolectric
 * gives each test a fresh application, so no rows carry over. That is why the place test can
 * expect exactly two places. The error test opens the same store through DatabaseHelper to read a
 * table with plain SQL.
 */
package tracker.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.map.util.TimingData;
import app.map.util.TrackPoint;
import app.map.util.TrackRecord;
import app.mqtt.KeyValue;
import places.SavedPlace;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackDatabaseTest {

    private final TrackDatabase database = new TrackDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void storesATrackWithItsPointsAndPauses() {
        // insertTrack returns the row id as a long, which the later calls take as an int. The name
        // and start time go in as strings, and getTrackStartTime hands the value back as a long.
        int id = (int) database.insertTrack("1700000000000", "1700000000000");
        // as the tracking screen writes a fix: lat, lng, speed, altitude, time, bearing, distance, reason
        long first = database.insertPoint(id, "12.5", "77.25", "3.5", "900.0", "1700000001000", "45.0", "0.0", "start");
        // Every value goes in as a string. The returned row ids of the first and last fix serve
        // below as the bounds of a pause.
        long last = database.insertPoint(id, "12.6", "77.35", "4.0", "910.0", "1700000061000", "50.0", "1.2", "moving");
        // The pause is given by point ids, and getWaitingTimes turns them into those points'
        // times. Here that is 1700000001000 to 1700000061000, a pause of 60 000 ms.
        database.insertWaitingTime(id, first, last);
        database.setTrackStatusSuspended(id);

        assertEquals("1700000000000", database.getTrackName(id));
        // setTrackStatusSuspended stores the status text "suspend".
        assertEquals("suspend", database.getTrackStatus(id));
        assertEquals(1700000000000L, database.getTrackStartTime(id));

        // Points come back in the order they were inserted. The time column reads back as
        // getElapsedTime and the reason column as getProvider.
        List<TrackPoint> points = database.getTrackPoints(id);
        assertEquals(2, points.size());
        assertEquals(12.6, points.get(1).getLatitude(), 1e-9);
        assertEquals(77.35, points.get(1).getLongitude(), 1e-9);
        assertEquals(1700000061000L, points.get(1).getElapsedTime());
        assertEquals("moving", points.get(1).getProvider());
        // getFirstPoint gives the fix inserted first, the one at latitude 12.5.
        assertEquals(12.5, database.getFirstPoint(id).getLatitude(), 1e-9);

        List<TimingData> pauses = database.getWaitingTimes(id);
        assertEquals(1, pauses.size());
        assertEquals(1700000001000L, pauses.get(0).getStartTime());
        assertEquals(1700000061000L, pauses.get(0).getEndTime());

        // the history list: each track with two points or more, with its start and end time
        List<TrackRecord> tracks = database.getAllTracks();
        assertEquals(1, tracks.size());
        // In a TrackRecord, getTimestamp carries the track's id. Latitude and direction only have
        // to be filled in.
        assertEquals(id, tracks.get(0).getTimestamp());
        assertNotNull(tracks.get(0).getLatitude());
        assertNotNull(tracks.get(0).getDirection());
    }

    @Test
    public void storesAPlaceWithItsPicture() {
        // The picture is 300 by 200 and one solid colour, so after it is stored smaller (120 wide,
        // checked below), any pixel still reads back red.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        SavedPlace place = new SavedPlace();
        place.setCategory("Restaurant");
        place.setName("Corner cafe");
        place.setAddress("1 Main Street");
        place.setLocation("lat/lng: (12.5,77.25)");
        place.setIcon(picture);
        long id = database.insertPlace(place);
        // This place has no address and no picture; its icon reads back as null.
        SavedPlace plain = new SavedPlace();
        plain.setCategory("Park");
        plain.setName("City park");
        plain.setLocation("lat/lng: (12.6,77.3)");
        database.insertPlace(plain);

        List<SavedPlace> places = database.getAllPlaces();
        assertEquals(2, places.size());
        SavedPlace read = places.get(0);
        // getAllPlaces keeps insertion order, and the id it reports matches the one insertPlace
        // returned.
        assertEquals(id, read.getId());
        assertEquals("Corner cafe", read.getName());
        assertEquals("1 Main Street", read.getAddress());
        assertEquals("lat/lng: (12.5,77.25)", read.getLocation());
        assertEquals(120, read.getIcon().getWidth());
        assertEquals(Color.RED, read.getIcon().getPixel(60, 60));
        assertNull(places.get(1).getIcon());

        assertEquals("City park", database.getPlacesByCategory("Park").get(0).getName());
        assertEquals(1, database.getPlacesByName("Corner cafe").size());
        // getPlaceNames lists names in insertion order, so index 1 is the second place saved.
        assertEquals("City park", database.getPlaceNames()[1]);
        // deletePlace reports true when it removed the row; one place is left afterwards.
        assertTrue(database.deletePlace((int) id));
        assertEquals(1, database.getAllPlaces().size());
    }

    @Test
    public void storesSearchesAndErrors() {
        // A search result is a name with a use count. Here it is inserted at 1, read back by name,
        // raised to 2 and written back, which must leave one row holding 2, not a second row.
        database.insertSearch(new KeyValue("Airport", 1));
        KeyValue search = database.getSearchByResult("Airport");
        search.setValue(search.getValue() + 1);
        database.updateSearchCount(search);
        List<KeyValue> searches = database.getAllSearches();
        assertEquals(1, searches.size());
        assertEquals("Airport", searches.get(0).getName());
        assertEquals(2, searches.get(0).getValue());

        database.insertError("GPS lost", "no fix for 60 s");
        // DatabaseHelper opens the same store that TrackDatabase wrote, so the errors table can be
        // read directly. The cursor closes with the try block, and the database is closed after
        // it.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor errors = db.rawQuery("SELECT trackerror, errormessage FROM errors", null)) {
            assertTrue(errors.moveToFirst());
            assertEquals("GPS lost", errors.getString(0));
            assertEquals("no fix for 60 s", errors.getString(1));
        }
        db.close();
    }
}
