/*
 * Runs a pooled query with bound arguments against a real SQLite database under Robolectric, then
 * checks that a released query object is handed out again.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PooledQueryTest {

    @Test
    public void bindsItsArgumentsIntoTheStatement() {
        // No database name is set, so the framework opens an in-memory database that lasts only
        // for this test.
        SupportSQLiteDatabase db = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
                        .callback(new SupportSQLiteOpenHelper.Callback(1) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                db.execSQL("CREATE TABLE place (id INTEGER, kind TEXT, name TEXT)");
                            }

                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        }).build()).getWritableDatabase();
        // Only the third row has both id 2 and kind peak, so exactly one row, High, should match.
        db.execSQL("INSERT INTO place VALUES (1, 'lake', 'North'), (2, 'lake', 'South'), (2, 'peak', 'High')");

        // Asked for two arguments, matching the two placeholders in the statement.
        PooledQuery query = PooledQuery.obtain("SELECT name FROM place WHERE id = ? AND kind = ?", 2);
        // Bind indexes start at 1 and follow placeholder order.
        query.bindLong(1, 2);
        query.bindString(2, "peak");
        // try-with-resources closes the cursor before the query is released.
        try (Cursor cursor = db.query(query)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("High", cursor.getString(0));
        }
        query.release();

        // released, it is handed out again for a query with as many arguments
        assertSame(query, PooledQuery.obtain("SELECT name FROM place WHERE kind = ?", 1));
    }
}
