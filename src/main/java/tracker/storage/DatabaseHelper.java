/*
 * Builds the whole schema in onCreate, which runs only when tracker.db is first created; nothing
 * here changes an existing file.
 */
package tracker.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables TrackDatabase reads and writes: tracks, their points (and debug points),
 * pauses, and from DatabaseSchema the saved places, searches and errors.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared by PointsTable and debugPointsTable so both tables have the same columns;
     * coordinates, speeds, times and distances are all stored as TEXT.
     */
    static final String POINT_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT,trackid INTEGER,lat TEXT,long TEXT,"
            + "pointreason TEXT,pointspeed TEXT,pointelevation TEXT,pointtime TEXT,pointdirection TEXT,pointdistance TEXT)";

    public DatabaseHelper(Context context) {
        // Version 1 with a null cursor factory, so the default cursors are used.
        super(context, "tracker.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE TrackTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,TrackName TEXT,subtitle TEXT,trackstatus TEXT)");
        db.execSQL("CREATE TABLE PointsTable" + POINT_COLUMNS);
        db.execSQL("CREATE TABLE debugPointsTable" + POINT_COLUMNS);
        // Each pause row ties a track to the ids of the points where the pause started and ended.
        db.execSQL("CREATE TABLE waitingtimeTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,trackid INTEGER,startpointid INTEGER,endpointid INTEGER)");
        // The remaining three statements come from DatabaseSchema and run in the same first
        // creation.
        db.execSQL(DatabaseSchema.createPlacesTable);
        db.execSQL(DatabaseSchema.createSearchTable);
        db.execSQL(DatabaseSchema.createErrorsTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
