/*
 * SQL statements that create three tables: places with category, name, address, location and icon
 * text, search results with a count, and error records; each table has an autoincrement integer
 * key.
 */
package tracker.storage;

import android.provider.BaseColumns;

public class DatabaseSchema  implements BaseColumns
{
	public static String createPlacesTable = "CREATE TABLE placesMarkers(id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "category  TEXT,name TEXT,address TEXT,location TEXT,placesicon TEXT)";
	public static String createSearchTable = "CREATE TABLE search(id_search INTEGER PRIMARY KEY AUTOINCREMENT,search_result  TEXT,"
			+ "count INTEGER)";

	public static String createErrorsTable = "CREATE TABLE errors(id_error INTEGER PRIMARY KEY AUTOINCREMENT,trackerror  TEXT,"
			+ "errormessage  TEXT)";
}
