/*
 * Wraps a SQLite database of tracks, their GPS points, pause intervals, saved places, search
 * counts and error logs, with one method per query or write. Each database method gets its own
 * connection from dbHelper, and most close it before returning, so no connection is held between
 * calls. Readers turn cursor rows into TrackRecord, TrackPoint, TimingData, SavedPlace and
 * KeyValue objects, and most numbers are read as text and then parsed. getAllTracks is the main
 * read path: it lists tracks newest first, then fillTrackDetails adds start and end times from
 * each track's points. When a network is up, fillTrackDetails also adds reverse-geocoded start and
 * end addresses.
 */
package tracker.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import app.map.util.BitmapCodec;
import app.map.util.TimingData;
import app.map.util.TrackPoint;
import app.map.util.TrackRecord;

import app.mqtt.KeyValue;

import places.SavedPlace;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Needs a Context for the helper and for the system services, settings and string resources used
 * while formatting tracks.
 */
public class TrackDatabase

{
	/**
	 * Source of database connections; each method asks it for a fresh readable or writable handle.
	 */
	DatabaseHelper dbHelper;
	/**
	 * Also used for the connectivity check, the Geocoder, the system date-format setting and
	 * string resources.
	 */
	Context context;

	

 public TrackDatabase(Context rcontext)
 {
	 context=rcontext;
	 dbHelper= new DatabaseHelper(context);
	 
 }
 
 /**
  * Returns true when at least one placesMarkers row with this id was removed; an unknown id
  * deletes nothing and returns false.
  */
 public boolean deletePlace(int id)

 {
	 
	 SQLiteDatabase db = dbHelper.getWritableDatabase(); 
	 boolean deleted = db.delete("placesMarkers", "id=" + id, null) > 0;
	 db.close();
	 return deleted;
 }
 
/**
 * Reports true when either the Wi-Fi or the mobile network info says it is connected.
 */
private boolean isNetworkConnected() 
  {
  boolean isWifiConnected=false;
  boolean isMobileConnected=false;
  try {
      ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       isWifiConnected = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
      isMobileConnected = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
  }
  catch(Exception e)
  {
	  // Any exception, such as a device lacking one of the network types, is only logged; flags
	  // already set keep their value, so Wi-Fi found connected before a failing mobile lookup
	  // still gives true.
	  Log.e("connectivity", e.toString());
  }
  if (isWifiConnected)
     return true;
  else if (isMobileConnected)
   return true;
  else
      return false;
}

 /**
  * Looks up at most one address for the coordinates and joins its feature name, locality, admin
  * area and country with commas.
  */
 private String reverseGeocode(double lat ,double lng)
 {
	 String geoResults="";
	 Geocoder gcd = new Geocoder(context);	 
	 try{
	 List<Address> addresses = gcd.getFromLocation(lat, lng, 1);
	 if (addresses != null && addresses.size() > 0)
	 {
	     String area="",
	    		town="",
	    		country="",
	    		zipcode="",
	    		address=""
	;

	         String formatted_address="";
	    	 if(addresses.get(0).getAddressLine(0)!= null) formatted_address=addresses.get(0).getAddressLine(0);
	     if(addresses.get(0).getLocality()!= null) town=addresses.get(0).getLocality();
	    	 if(addresses.get(0).getAdminArea()!= null) area=addresses.get(0).getAdminArea();
	    	 if(addresses.get(0).getCountryName()!= null) country=addresses.get(0).getCountryName();
	    	 if(addresses.get(0).getPostalCode()!= null) zipcode=addresses.get(0).getPostalCode();
	    	 if(addresses.get(0).getFeatureName()!= null) address=addresses.get(0).getFeatureName();
	    	 // Absent parts stay empty strings, so an address with no locality gives text like
	    	 // "12, , Region, Country".
	    	 geoResults=address+", "+town+", "+area+", "+country ; 
	     } else {
	     // A lookup with no results yields the Addressnotfound string resource instead of an
	     // address.
	     geoResults=context.getResources().getString(R.string.Addressnotfound);
	    }
	 }
	 catch (IOException e) { e.printStackTrace();}
		// Returns "" when the Geocoder throws IOException, because geoResults is never reassigned
		// in that case.
		return geoResults;
 }

 /**
  * Takes the tracks built by getAllTracks, whose timestamp holds the TrackTable _id, and returns
  * only those with at least two points, filled in place with summary text.
  */
 private List<TrackRecord> fillTrackDetails(List<TrackRecord> _trk)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
	    List<TrackRecord> trkList = new ArrayList<TrackRecord>(); 
	    List<TrackPoint> trkRecords = null; 
	    TrackPoint tPoint = null;
		String projection[] = {"lat","long","pointtime"};
        for(int i=0;i<_trk.size();i++)
        {  
            // Points are matched on trackid equal to the track's timestamp, which is its row id.
            Cursor c = db.query("PointsTable", projection, "trackid = ?", new String[] { "" + _trk.get(i).getTimestamp() }, null, null, null);
           trkRecords = new ArrayList<TrackPoint>(); 
            while (c.moveToNext()) {        	
            	tPoint = new TrackPoint();
            	// pointtime is later used as epoch milliseconds; a null or non-numeric stored
            	// value in any of these columns makes the parse throw.
            	tPoint.setLatitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("lat"))));
            	tPoint.setLongitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("long"))));
            	tPoint.setElapsedTime(Long.parseLong(c.getString(c.getColumnIndexOrThrow("pointtime"))));         	
            	trkRecords.add(tPoint);
            }
            
            c.close(); 
            // Tracks with zero or one point skip all the filling below and are left out of the
            // result; for example, three tracks where one has a single point return a list of two.
            if(trkRecords.size()>1)
            {
            // These setters are used as text slots: latitude gets the first point's clock time and
            // direction gets the last point's, in 12-hour form such as 03:45 PM.
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);
            Date resultdate = new Date(trkRecords.get(0).getElapsedTime());
            _trk.get(i).setLatitude(formatter.format(resultdate));          
            resultdate = new Date(trkRecords.get(trkRecords.size()-1).getElapsedTime());
            _trk.get(i).setDirection(formatter.format(resultdate));        
            resultdate = new Date(trkRecords.get(trkRecords.size()-1).getElapsedTime());
            // The last point's date follows the user's system date-format setting when one is set,
            // otherwise the locale's medium date format.
            String format = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            if (TextUtils.isEmpty(format))
            	_trk.get(i).setElevation(DateFormat.getMediumDateFormat(context).format(resultdate));
            else
            	_trk.get(i).setElevation(new SimpleDateFormat(format).format(resultdate));
              // With a network, synced is set, and the longitude and speed slots receive the start
              // and end addresses; each reverseGeocode call blocks on the Geocoder, two calls per
              // track. Offline, those slots keep whatever they already held.
              if(isNetworkConnected())
            {
            	 _trk.get(i).setSynced(true);
            	_trk.get(i).setLongitude(reverseGeocode(trkRecords.get(0).getLatitude(), trkRecords.get(0).getLongitude()));

            	_trk.get(i).setSpeed(reverseGeocode(trkRecords.get(trkRecords.size()-1).getLatitude(), trkRecords.get(trkRecords.size()-1).getLongitude()));

            }
            else
            {
            	_trk.get(i).setSynced(false);   	
            }
            
           trkList.add(_trk.get(i));         
        }
        }
       
        // One connection serves every track in the loop and is closed only after all of them are
        // processed.
        db.close();               
        return trkList;
	}
 
	/**
	 * Returns the pointtime of the PointsTable row with this _id, or 0 when no such row exists.
	 */
	private long getPointTime(long startpointid)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String projection[] = {"pointtime"};		
		 Cursor c = db.query("PointsTable", projection, "_id = ?", new String[] { "" + startpointid }, null, null, null);
		 long pointtime=0;
		 while (c.moveToNext()) 
		 {  		    	
		        pointtime= Long.parseLong(c.getString(c.getColumnIndexOrThrow("pointtime")));	
		 }        
		 
		c.close();
		db.close();               
		return pointtime;   
		
	}
	
	/**
	 * Returns a track's pointdistance values in the order SQLite yields them, since the query has
	 * no ORDER BY; an unknown track gives an empty list. insertPoint fills this column from its
	 * elapsedRealTime argument.
	 */
	public List<Double> getPointDistances(int trackid)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		 List<Double> distanceList =null;
		String projection[] = {"pointdistance"};		
		 Cursor c = db.query("PointsTable", projection, "trackid = ?", new String[] { "" + trackid }, null, null, null);
		distanceList = new ArrayList<Double>(); 
		 while (c.moveToNext()) 
		 {      
			 distanceList.add(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("pointdistance"))));
		 }      
		c.close();
		db.close();               
		return distanceList;   		
	}
	
 /**
  * Returns "" when no row matches; a null id becomes the text "null" in the argument and matches
  * nothing.
  */
 public String getTrackName(Integer id)
 {
	 
	 SQLiteDatabase db = dbHelper.getWritableDatabase();
	 String Trackname="";
	 String[] projection = { "TrackName" };
     Cursor c = db.query("TrackTable", projection, "_id = ?", new String[] { "" + id }, null, null, null);    
 	 while (c.moveToNext()) {
 		Trackname =c.getString(c.getColumnIndexOrThrow("TrackName"));
 	 }
 	 c.close();
     db.close();
	 return Trackname;

 }
 
	/**
	 * Builds one TimingData per pause row. Start and end times are the pointtime values of the
	 * referenced points, each fetched by a separate getPointTime query, while pause and resume
	 * hold the raw point ids.
	 */
	public List<TimingData> getWaitingTimes(long trackid)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String projection[] = {"startpointid","endpointid"};
        Cursor c = db.query("waitingtimeTable", projection, "trackid = ?", new String[] { "" + trackid }, null, null, null);
        List<TimingData> timelist = new ArrayList<TimingData>();
        TimingData timeData=null;
       while (c.moveToNext()) 
        {
    	   timeData=new TimingData();
    	   timeData.setStartTime(getPointTime(Long.parseLong(c.getString(c.getColumnIndexOrThrow("startpointid")))));
    	   timeData.setPauseTime(Long.parseLong(c.getString(c.getColumnIndexOrThrow("startpointid"))));
    	   timeData.setEndTime(getPointTime(Long.parseLong(c.getString(c.getColumnIndexOrThrow("endpointid")))));
    	   timeData.setResumeTime(Long.parseLong(c.getString(c.getColumnIndexOrThrow("endpointid"))));
    	   timelist.add(timeData);
        }
       
       
       c.close();
       db.close();               
       return timelist;   
	}
	
	
	/**
	 * Exact, case-sensitive match on name; the icon column is not selected, so returned places
	 * have no icon set.
	 */
	public List<SavedPlace> getPlacesByName(String name)
	{
		List<SavedPlace> areasPlaces = new ArrayList<SavedPlace>();

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// execute the query
		 Cursor cursor = db.query(
				 "placesMarkers",  // a. table
		            new String[]{"id", "category","name",
		            		"address","location"}, // b. column names
		            "name=?",   // c. selections 
		            new String[]{name}, // d. selections args
		            null, // e. group by
		            null, // f. having
		            null, // g. order by
		            null); // h. limit
		
		if (cursor.moveToFirst()) {
			do {
				SavedPlace places = new SavedPlace();
				// Column indexes follow the projection order above, not the table layout.
				places.setId(cursor.getInt(0));
				places.setCategory(cursor.getString(1));
				places.setName(cursor.getString(2));
				places.setAddress(cursor.getString(3));
				places.setLocation(cursor.getString(4));
			    areasPlaces.add(places);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		
		return areasPlaces;
	}

	
	
	
 
	/**
	 * Overwrites count on every search row whose search_result equals the key's name; with no such
	 * row nothing changes and no error is raised.
	 */
	public void updateSearchCount(KeyValue keyValue){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		  ContentValues values = new ContentValues();
		  values.put("count", keyValue.getValue());  
		  System.out.println("Search Database "+keyValue.getName());
		db.update("search", values,"search_result= ?", new String[]{keyValue.getName()});
		db.close();
	} 
	
	 /**
	  * Returns the trackstatus text, which insertTrack and the setters below write as "on", "off"
	  * or "suspend", or "" when the id has no row.
	  */
	 public String getTrackStatus(Integer id)
	 {
		 SQLiteDatabase db = dbHelper.getWritableDatabase();
    	String trackStatus ="";
    	String[] projection = { "trackstatus" };
        Cursor c = db.query("TrackTable", projection, "_id = ?", new String[] { "" + id }, null, null, null);    
    	
    	while (c.moveToNext()) {
    		
    		trackStatus = c.getString(c.getColumnIndexOrThrow("trackstatus"));
    	 }
    	
    	 c.close();
    	 db.close();
    	return trackStatus;
    }
	
	
	/**
	 * Returns the name of every saved place, or null both when the table is empty and when any
	 * exception occurs.
	 */
	public String[] getPlaceNames()
	{
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Select All Query
			String selectQuery = "SELECT  * FROM placesMarkers";
			Cursor cursor = db.rawQuery(selectQuery, null);
			String[] names = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// getCount sizes the array exactly, so i never runs past its end.
					names = new String[cursor.getCount()];
					int i = 0;
					do {
						// Index 2 is the name column in the column order of createPlacesTable.
						names[i] = cursor.getString(2);
						i++;
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
			db.close();
			return names;
		}
		catch (Exception e)
		{}
		return null;

	}// method ends
	
	/**
	 * A null id makes the where clause "_id=null", which matches no row in SQL; the same holds for
	 * the two setters below.
	 */
	public void setTrackStatusOff(Integer id)
	{
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues data = new ContentValues();
        data.put("trackstatus", "off");
        db.update("TrackTable", data, "_id=" + id, null);
       db.close();
	}
	
	/**
	 * Marks the track "on" again, using the same row selection as setTrackStatusOff.
	 */
	public void setTrackStatusOn(Integer id)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		 ContentValues data = new ContentValues();  
	        data.put("trackstatus", "on");   
	        db.update("TrackTable", data, "_id=" + id, null);
	       db.close();
	}
	
	/**
	 * Stores "suspend", the third status value that getTrackStatus can return.
	 */
	public void setTrackStatusSuspended(Integer id)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		 ContentValues data = new ContentValues();  
	        data.put("trackstatus", "suspend");   
	        db.update("TrackTable", data, "_id=" + id, null);
	       db.close();
	}
	
	
	/**
	 * Writes to debugPointsTable with exactly the column mapping of insertPoint and returns the
	 * new row id, or -1 if the insert fails.
	 */
	public long insertDebugPoint(int trackID, String latitude, String longitude, String altitude, String accuracy, String heading,
			String speed, String elapsedRealTime, String currentTimeStamp)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("trackid", trackID);
		values.put("lat", latitude);
		values.put("long", longitude);
		values.put("pointreason", currentTimeStamp);
		values.put("pointspeed", altitude);
		values.put("pointelevation", accuracy);
		values.put("pointtime", heading);
		values.put("pointdirection", speed);
		values.put("pointdistance", elapsedRealTime);

		// Insert the new row, returning the primary key value of the new row
        long pointid = db.insert("debugPointsTable", null, values);
        return pointid;
	}

	/**
	 * Appends one row to the errors table from createErrorsTable; the insert result is discarded.
	 */
	public void insertError( String trackerror,String errormessage)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("trackerror", trackerror);
		values.put("errormessage", errormessage);

		// Insert the new row
		db.insert("errors", null, values);

		db.close();
	}
	
	/**
	 * Returns the new PointsTable row id, or -1 on failure. Columns do not share the parameter
	 * names: currentTimeStamp goes to pointreason, altitude to pointspeed, accuracy to
	 * pointelevation, heading to pointtime, speed to pointdirection and elapsedRealTime to
	 * pointdistance.
	 */
	public long insertPoint(int trackID, String latitude, String longitude, String altitude, String accuracy, String heading,
			String speed, String elapsedRealTime, String currentTimeStamp)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("trackid", trackID);
        values.put("lat", latitude);
        values.put("long", longitude);
        values.put("pointreason", currentTimeStamp);
        values.put("pointspeed", altitude);
        values.put("pointelevation", accuracy);
        // Readers parse pointtime with Long.parseLong and treat it as epoch milliseconds, so the
        // value passed as heading must be a decimal millisecond count.
        values.put("pointtime", heading);
        values.put("pointdirection", speed);
        values.put("pointdistance", elapsedRealTime);

        // Insert the new row, returning the primary key value of the new row
        long pointid = db.insert("PointsTable", null, values);
        return pointid;          
	}

   /**
    * Starts a track with status "on" and returns its row id, which the other methods use as the
    * track id. timeStmp must be decimal epoch milliseconds, since getAllTracks and
    * getTrackStartTime parse subtitle with Long.parseLong.
    */
   public long insertTrack(String name, String timeStmp)
    {
	   SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("TrackName", name);
		values.put("subtitle", timeStmp);
		values.put("trackstatus", "on");
		// Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert("TrackTable", null, values);
        return newRowId;    	
    }

    /**
     * startpointid and endpointid are PointsTable _id values, because getWaitingTimes resolves
     * them through getPointTime.
     */
    public long insertWaitingTime(long trackid,long startpointid, long endpointid)
    {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("trackid", trackid);
		values.put("startpointid", startpointid);
		values.put("endpointid", endpointid);
		// Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert("waitingtimeTable", null, values);
         return newRowId;    	
    	
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long insertPlace(SavedPlace place2filled)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("category",place2filled.getCategory());
		values.put("name",place2filled.getName());
		values.put("address",place2filled.getAddress());
		values.put("location",place2filled.getLocation());
		// An icon that is present is scaled to 120 by 120 with filtering and stored as text
		// through BitmapCodec; a null icon leaves placesicon null, which getAllPlaces checks
		// before decoding.
		if(place2filled.getIcon()!=null) {
			Bitmap myscaledbmp = Bitmap.createScaledBitmap(place2filled.getIcon(), 120, 120, true);
			values.put("placesicon", BitmapCodec.encode(myscaledbmp));
		}
		// Insert the new row, returning the primary key value of the new row
		long newRowId = db.insert("placesMarkers", null, values);
		db.close();
		return newRowId;
	}

	/**
	 * Inserts a new row without checking for an existing one; search_result has no unique
	 * constraint, so adding a name twice creates a duplicate that updateSearchCount also updates
	 * and getSearchByResult may return.
	 */
	public void  insertSearch(KeyValue search)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		System.out.println("Serach ADD "+search.getName());
		System.out.println("Serach ADD "+search.getValue());
		values.put("search_result", search.getName());
		values.put("count", search.getValue());
		// Insert the new row
	 db.insert("search", null, values);
		db.close();
	}

	
	
	
	
	/**
	 * Returns every place with its decoded icon, unlike getPlacesByName and getPlacesByCategory.
	 */
	public List<SavedPlace> getAllPlaces() {
		List<SavedPlace> areasPlaces = new ArrayList<SavedPlace>();

		// Select All Query
		String selectQuery = "SELECT * FROM placesMarkers";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// execute the query
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				// SELECT * indexes follow createPlacesTable: id, category, name, address,
				// location, placesicon.
				SavedPlace areasPlace = new SavedPlace();
				
				// add the info to the object
				areasPlace.setId(cursor.getInt(0));
				areasPlace.setCategory(cursor.getString(1));
				areasPlace.setName(cursor.getString(2));
				areasPlace.setAddress(cursor.getString(3));
				areasPlace.setLocation(cursor.getString(4));
				// Rows stored without an icon keep the SavedPlace default.
				if(cursor.getString(5)!=null){
				Bitmap mybitmap=	BitmapCodec.decode(cursor.getString(5));
				areasPlace.setIcon(mybitmap);


				}
				areasPlaces.add(areasPlace);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return areasPlaces;
	}
/**
 * Returns every point of a track, or an empty list for an unknown id; each column is read as text
 * and parsed, so a null or non-numeric value throws.
 */
public List<TrackPoint> getTrackPoints(int trackid)
{		
	 SQLiteDatabase db = dbHelper.getReadableDatabase();
     // Define a projection that specifies which columns from the database
     // you will actually use after this query.
     String projection[] = {"_id","lat","long","pointspeed","pointdirection"
    		 ,"pointtime","pointdistance","pointelevation","pointreason"};
     Cursor c = db.query("PointsTable", projection, "trackid = ?", new String[] { "" + trackid }, null, null, null);    
	 List<TrackPoint> trkRecords = new ArrayList<TrackPoint>();
	  while (c.moveToNext()) 
	 {     
		 	TrackPoint trkPoint = new TrackPoint();
		 	// The TrackPoint timestamp carries the point's row id, not a time.
		 	trkPoint.setTimestamp(Long.parseLong(c.getString(c.getColumnIndexOrThrow("_id"))));             
		 	trkPoint.setLatitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("lat"))));	
			trkPoint.setLongitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("long"))));
			// Round trip with insertPoint: the argument given as speed comes back as heading,
			// altitude as speed, currentTimeStamp as provider, elapsedRealTime as altitude and
			// heading as elapsed time; only latitude, longitude and accuracy keep their names.
			trkPoint.setHeading(Float.parseFloat(c.getString(c.getColumnIndexOrThrow("pointdirection"))));
			trkPoint.setSpeed(Float.parseFloat(c.getString(c.getColumnIndexOrThrow("pointspeed"))));
			trkPoint.setProvider(c.getString(c.getColumnIndexOrThrow("pointreason")));     
			trkPoint.setAltitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("pointdistance"))));
			trkPoint.setElapsedTime(Long.parseLong(c.getString(c.getColumnIndexOrThrow("pointtime"))));
			trkPoint.setAccuracy((Float.parseFloat(c.getString(c.getColumnIndexOrThrow("pointelevation"))))); 
			trkRecords.add(trkPoint);     	        
	 }      
	c.close();
	db.close();               
	return trkRecords;  	 			
}

 /**
  * Lists tracks newest first by _id and hands them to fillTrackDetails, so tracks with fewer than
  * two points are not returned.
  */
 public List<TrackRecord> getAllTracks()
 {
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    String sortOrder = "_id DESC";
        Cursor c = db.query("TrackTable", null, null, null, null, null, sortOrder);    
    	 List<TrackRecord> trkRecords = new ArrayList<TrackRecord>();
    	while (c.moveToNext()) {
    		TrackRecord trkPoint = new TrackRecord();
    		// The note is "Trip_" plus (_id × 1234) mod 9999: _id 5 gives Trip_6170, and _id 10
    		// gives 12340 mod 9999, which is Trip_2341. The int product overflows for _id above
    		// 1740262, which can yield a negative number.
    		trkPoint.setNote("Trip_"+c.getInt(c.getColumnIndexOrThrow("_id"))*1234%9999);
    		// The row id is kept as the timestamp because fillTrackDetails uses it to find the
    		// track's points.
    		trkPoint.setTimestamp(c.getInt(c.getColumnIndexOrThrow("_id")));
    		trkPoint.setTrackId(c.getString(c.getColumnIndexOrThrow("TrackName")));         

            // subtitle is parsed as epoch milliseconds and formatted as a date into the altitude
            // slot, using the system date-format setting when one is present.
            Date resultdate = new Date(Long.parseLong(c.getString(c.getColumnIndexOrThrow("subtitle"))));
            String format = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            if (TextUtils.isEmpty(format))
            	trkPoint.setAltitude(DateFormat.getMediumDateFormat(context).format(resultdate));
            else
            	trkPoint.setAltitude(new SimpleDateFormat(format).format(resultdate));

            trkRecords.add(trkPoint);  
        }    
    	c.close();
    	// The connection is closed before fillTrackDetails opens its own.
    	db.close();
    	return fillTrackDetails(trkRecords);
    	
 }
 



/**
 * Reads by index following createSearchTable: id_search into id, search_result into name, count
 * into value.
 */
public List<KeyValue> getAllSearches() {
	// Rows are added in the order SQLite returns them; an empty table yields an empty list.
	List<KeyValue> Searches = new ArrayList<KeyValue>();

	// Select All Query
	String selectQuery = "SELECT  * FROM search";
	SQLiteDatabase db = dbHelper.getWritableDatabase();
	// execute the query
	Cursor cursor = db.rawQuery(selectQuery, null);

	if (cursor.moveToFirst()) {
		do {
			KeyValue keyValue = new KeyValue();

			// add the info to the object
			keyValue.setId(cursor.getInt(0));
			keyValue.setName(cursor.getString(1));
			keyValue.setValue(cursor.getInt(2));
			Searches.add(keyValue);
		} while (cursor.moveToNext());
	}
	cursor.close();
	db.close();
	return Searches;
}

/**
 * Loads every point of the track only to return the first in query order; a track with no points
 * makes get(0) throw IndexOutOfBoundsException.
 */
public TrackPoint getFirstPoint(int trackid)
{		
	 SQLiteDatabase db = dbHelper.getReadableDatabase();
     // Define a projection that specifies which columns from the database
     // you will actually use after this query.
     String projection[] = {"_id","lat","long","pointspeed","pointdirection"
    		 ,"pointtime","pointdistance","pointelevation","pointreason"};
     Cursor c = db.query("PointsTable", projection, "trackid = ?", new String[] { "" + trackid }, null, null, null);    
	 List<TrackPoint> trkRecords = new ArrayList<TrackPoint>();
	  while (c.moveToNext()) 
	 {     
		 	TrackPoint trkPoint = new TrackPoint();
		 	trkPoint.setTimestamp(Long.parseLong(c.getString(c.getColumnIndexOrThrow("_id"))));             
		 	trkPoint.setLatitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("lat"))));	
			trkPoint.setLongitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("long"))));
			trkPoint.setHeading(Float.parseFloat(c.getString(c.getColumnIndexOrThrow("pointdirection"))));
			trkPoint.setSpeed(Float.parseFloat(c.getString(c.getColumnIndexOrThrow("pointspeed"))));
			trkPoint.setProvider(c.getString(c.getColumnIndexOrThrow("pointreason")));     
			trkPoint.setAltitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("pointdistance"))));
			trkPoint.setElapsedTime(Long.parseLong(c.getString(c.getColumnIndexOrThrow("pointtime"))));
			trkPoint.setAccuracy((Float.parseFloat(c.getString(c.getColumnIndexOrThrow("pointelevation"))))); 
			trkRecords.add(trkPoint);     	        
	 }      
	c.close();
	db.close();               
	return trkRecords.get(0);  	 			
}


/**
 * Does the same full load as getFirstPoint but returns the last element; with no points the index
 * is -1 and get throws.
 */
public TrackPoint getLastPoint(int trackid)
{		
	 SQLiteDatabase db = dbHelper.getReadableDatabase();
     // Define a projection that specifies which columns from the database
     // you will actually use after this query.
     String projection[] = {"_id","lat","long","pointspeed","pointdirection"
    		 ,"pointtime","pointdistance","pointelevation","pointreason"};
     Cursor c = db.query("PointsTable", projection, "trackid = ?", new String[] { "" + trackid }, null, null, null);    
	 List<TrackPoint> trkRecords = new ArrayList<TrackPoint>();
	  while (c.moveToNext()) 
	 {     
		 	TrackPoint trkPoint = new TrackPoint();
		 	trkPoint.setTimestamp(Long.parseLong(c.getString(c.getColumnIndexOrThrow("_id"))));             
		 	trkPoint.setLatitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("lat"))));	
			trkPoint.setLongitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("long"))));
			trkPoint.setHeading(Float.parseFloat(c.getString(c.getColumnIndexOrThrow("pointdirection"))));
			trkPoint.setSpeed(Float.parseFloat(c.getString(c.getColumnIndexOrThrow("pointspeed"))));
			trkPoint.setProvider(c.getString(c.getColumnIndexOrThrow("pointreason")));     
			trkPoint.setAltitude(Double.parseDouble(c.getString(c.getColumnIndexOrThrow("pointdistance"))));
			trkPoint.setElapsedTime(Long.parseLong(c.getString(c.getColumnIndexOrThrow("pointtime"))));
			trkPoint.setAccuracy((Float.parseFloat(c.getString(c.getColumnIndexOrThrow("pointelevation"))))); 
			trkRecords.add(trkPoint);     	        
	 }      
	c.close();
	db.close();               
	return trkRecords.get(trkRecords.size()-1);  	 			
}
    
//get places by category name from database
public List<SavedPlace> getPlacesByCategory(String categoryName){

	// Exact match on category; like getPlacesByName, it leaves icons unset.
	List<SavedPlace> placesList = new ArrayList<SavedPlace>();
	SQLiteDatabase db = dbHelper.getWritableDatabase();

	Cursor cursor = db.query(
			"placesMarkers",  // a. table
			new String[]{"id", "category","name",
					"address","location"}, // b. column names
			"category=?",   // c. selections 
			new String[]{categoryName}, // d. selections args
			null, // e. group by
			null, // f. having
			null, // g. order by
			null); // h. limit

	if (cursor.moveToFirst()) {
		do {
			SavedPlace place2 = new SavedPlace();

			// add the info to the object
			place2.setId(cursor.getInt(0));
			place2.setCategory(cursor.getString(1));
			place2.setName(cursor.getString(2));
			place2.setAddress(cursor.getString(3));
			place2.setLocation(cursor.getString(4));

			placesList.add(place2);
		} while (cursor.moveToNext());
	}
	cursor.close();
	db.close();

	return placesList;
}



/**
 * Returns the track's subtitle as a long, or 0 when the id has no row.
 */
public long getTrackStartTime(int trackID)
{		
	 SQLiteDatabase db = dbHelper.getReadableDatabase();
     // Define a projection that specifies which columns from the database
     // you will actually use after this query.
     String projection[] = {"subtitle"};
     // SQLite column names are case-insensitive, so "_ID" selects the _id column.
     String selection = "_ID";     
     Cursor c = db.query("TrackTable", projection, selection + " = ?", new String[] { "" + trackID }, null, null, null);  
     long startTime=0;
	 while (c.moveToNext()) 
	 {                   
		 	startTime=Long.parseLong(c.getString(c.getColumnIndexOrThrow("subtitle")));	 			        
	 }      
	c.close();
	db.close();               
	return startTime;  	 			
}

//get a keyvalue from database by using name
public KeyValue getSearchByResult(String name){
	
	 // Returns the first row whose search_result equals name, built with the three-argument
	 // KeyValue constructor.
	 SQLiteDatabase db = dbHelper.getReadableDatabase();

	    Cursor cursor = db.query("search", // a. table
	            new String[]{"id_search", "search_result", "count"}, // b. column names
	            "search_result=?", // c. selections 
	            new String[]{name}, // d. selections args
	            null, // e. group by
	            null, // f. having
	            null, // g. order by
	            null); // h. limit

	    // Without a matching row, moveToFirst returns false and the reads below throw, because the
	    // cursor has no current row.
	    if (cursor != null)
	        cursor.moveToFirst();

	    // id_search is read as text and parsed back to an int.
	    KeyValue keyValue = new KeyValue(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getInt(2));
	    cursor.close();
	 	db.close();

	    return keyValue;
}

}
