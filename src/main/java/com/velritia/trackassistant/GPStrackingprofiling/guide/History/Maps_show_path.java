/*
 * Displays a recorded GPS track on a Google map in an Android activity. The track comes either
 * from the track database by id or from a JSON track file by path. The user can step through its
 * points, view a speed and height chart, and export the track as JSON to share. onCreate reads the
 * intent extras and preferences, wires the buttons and requests the map; onMapReady then creates
 * the polyline and calls loadTrackPoints or loadTrackFile. Both loaders fill trackPoints, add one
 * marker per point to markers in the same order, show the first point's info and pass the list to
 * plotGraph, which fills points and the chart series and attaches the chart fragment. The step
 * buttons and onMarkerClick use one index into trackPoints, markers and points, so those lists
 * must stay aligned, and export runs buildTrackFile on a background task before handing the file
 * to a share chooser.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.History;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import base.BaseActivity;
import app.map.util.MapHelper;
import app.map.util.TimingData;
import app.map.util.TrackPoint;
import places.SavedPlace;
import app.tempo.TempoChartFragment2;
import track.TrackHelper;
import tracker.storage.TrackDatabase;
import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.yarolegovich.lovelydialog.LovelyInfoDialog;

/**
 * Implements the map-ready and marker-click callbacks itself, so getMapAsync(this) and
 * setOnMarkerClickListener(this) both route their events to this activity.
 */
public class Maps_show_path extends BaseActivity implements
		OnMapReadyCallback, GoogleMap.OnMarkerClickListener  {
	/**
	 * Formatted times of the first and last point, set by the loaders and passed to the chart
	 * fragment; they stay null if formatting throws or no loader reaches that step.
	 */
	String startDateText,endDateText;
	AdView adView;
	/**
	 * Set only in onMapReady; the loaders, zoomToBounds, the place markers and every button
	 * handler that moves the camera use it, so none of them can work before the map is ready.
	 */
	public GoogleMap map;
	public SharedPreferences prefs;
	public Boolean showLatLong = false;
	public String locUnit = "lat_long";
	/**
	 * LatLng of each track point in track order, rebuilt by plotGraph; the step buttons read it
	 * and it is null until plotGraph has run.
	 */
	public ArrayList<LatLng> points;
	/**
	 * Created in onMapReady before either loader runs; the loaders append every drawn point to it.
	 */
	public PolylineOptions polyline;
	/**
	 * Default marker style with hue 240, set up in onCreate; the one-point step buttons move its
	 * position to the current point.
	 */
	public MarkerOptions positionOptions;
	private TrackHelper trackHelper = new TrackHelper();
	private Location pointA = new Location("point A");
	private Location pointB = new Location("point B");
	/**
	 * Marker rotation for the point being drawn: the angle slot plus 180, wrapped into the range 0
	 * to 360.
	 */
	float heading;
	public Button firstButton;
	public Button backwardButton;
	public Button nextButton;
	public Button prevButton;
	public Button forwardButton;
	public Button lastButton;
	public Button selectTrackButton;
	public TextView reasonText;
	/**
	 * Chooses the divisor in getSpeedIcon and starts as low_speed; an unmatched value leaves every
	 * point with the stop icon.
	 */
	public String speedMode = "low_speed";
	/**
	 * Read from preferences with km/h as the default and passed to the chart fragment as its unit
	 * label.
	 */
	public String speedUnit;
	/**
	 * English-locale formatter with at most two fraction digits, so 1.23456 prints as 1.23; used
	 * for distances in the point info and the export.
	 */
	NumberFormat numberFormat;
	/**
	 * Speed per point for the chart, appended by plotGraph; like the other series fields it is
	 * never cleared.
	 */
	public List<Float> speeds = new ArrayList<>();
	/**The graph data*/
	public List<String> timeLabels = new ArrayList<>();
	/**
	 * Height per point in ft for the chart, parallel to speeds and timeLabels.
	 */
	public List<Float> heights = new ArrayList<>();
	/**
	 * Coordinates per point, appended by plotGraph and handed to the chart fragment with the other
	 * series.
	 */
	public List<Double> latitudes = new ArrayList<>();
	public List<Double> longitudes = new ArrayList<>();
	/**
	 * Source of track points, waiting periods, saved places and track names; created in onCreate
	 * before the map is requested.
	 */
	TrackDatabase trackDatabase;
	ImageButton myLocationButton;
	FirebaseAnalytics analytics;
	/**
	 * Seeded from the first point in plotGraph and widened by each later point; all three bounds
	 * are null until then.
	 */
	public Float maxSpeed = null;
	public Float maxHeight = null;
	public Float minHeight = null;
	/**
	 * One marker per track point in track order, so markers.get(i) belongs to trackPoints.get(i);
	 * place markers are kept out of it so that this holds.
	 */
	public List<Marker> markers = new ArrayList<>();
	/**
	 * False when the intent asks to load a JSON file by path instead of a database track.
	 */
	boolean fromDb = true;
	/**
	 * Database id from the intent, used for export; -1 means no id was given and export reports
	 * the track as not found.
	 */
	long trackId = -1;
	/**
	 * When true the chart, the action bar and the point info are hidden and the guide dialog is
	 * not shown.
	 */
	Boolean isExport = false;
	/**
	 * Spinner shown while the export task builds the file; built as not cancelable.
	 */
	public AlertDialog progressDialog;
	/**
	 * Root of external storage; exports are written to its gpsTrackingFiles folder.
	 */
	File storageDir = Environment.getExternalStorageDirectory();
	/**
	 * Last file object set by buildTrackFile; it keeps its value across exports.
	 */
	File outputFile = null;
	/**
	 * Count of points drawn by the current loader, reset to 0 before each load.
	 */
	int drawnCount = 0;
	/**
	 * Points of the loaded track in the slot layout described at toSlots; the info panel and the
	 * step buttons index into it.
	 */
	List<TrackPoint> trackPoints = new ArrayList<>();
	/**
	 * Distance sum and average speed from the last load, stored by plotGraph and passed on to the
	 * chart.
	 */
	double totalDistance, averageSpeed;
	/**
	 * Running distance after each point, one entry per point, fed to the chart.
	 */
	List<Float> cumulativeDistances = new ArrayList<>();
	/**
	 * Running sum behind cumulativeDistances; it is not reset between calls of plotGraph.
	 */
	float cumulativeDistance = 0;
	public FrameLayout  graphDetailLayout;
	public ImageView zoomInButton,  zoomOutButton;
	public ImageView shareButton;
	/**
	 * The map buttons, the point info and the navigation bar, which the detail graph hides.
	 */
	public View mapControlsView, mapInfoView, mapActionsView;
	/**
	 * Number of loaded points, the upper bound for the step buttons.
	 */
	public int pointCount;
	/**
	 * Index of the point shown in the info panel and targeted by the step buttons, kept between 0
	 * and pointCount - 1.
	 */
	int currentIndex = 0;

	/**
	 * Finds the waiting period whose end time equals the point's timestamp exactly and returns
	 * three strings: its length in ms, then the end and the start time as 12-hour hh:mm:ss without
	 * AM or PM. With no match the result is 0 and two empty strings; with several matches the last
	 * one wins. For a period from 1000 to 61000 ms the first string is 60000. This overload
	 * queries the database on every call, so loadTrackPoints reads the waiting times once per
	 * point.
	 */
	private String[] formatWaitingTimes(long position,long id){
		List<TimingData> waitingTime=trackDatabase.getWaitingTimes(id);
		String[] timeArray=new String[3];
		String startUnformatedTime="";
		String stopUnformatedTime="";
		long timeInstance=0;
		for(int i=0;i<waitingTime.size();i++){
			if(position==waitingTime.get(i).getEndTime()) {
				timeInstance = waitingTime.get(i).getEndTime()-waitingTime.get(i).getStartTime();
				String pattern = "hh:mm:ss";
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
				startUnformatedTime = simpleDateFormat.format(new Date(waitingTime.get(i).getEndTime()));
				stopUnformatedTime = simpleDateFormat.format(new Date(waitingTime.get(i).getStartTime()));
			}
		}
		timeArray[0]=timeInstance+"";
		timeArray[1]=startUnformatedTime;
		timeArray[2]=stopUnformatedTime;
		return timeArray;

	}
	/**
	 * Same matching and result as the database overload, but over a list already in memory, which
	 * loadTrackFile builds from the file's waitingArray.
	 */
	private String[] formatWaitingTimes(long position,List<TimingData> waitingTime){

		String[] timeArray=new String[3];
		String startUnformatedTime="";
		String stopUnformatedTime="";
		long timeInstance=0;
		for(int i=0;i<waitingTime.size();i++){
			if(position==waitingTime.get(i).getEndTime()) {
				timeInstance = waitingTime.get(i).getEndTime()-waitingTime.get(i).getStartTime();
				String pattern = "hh:mm:ss";
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
				startUnformatedTime = simpleDateFormat.format(new Date(waitingTime.get(i).getEndTime()));
				stopUnformatedTime = simpleDateFormat.format(new Date(waitingTime.get(i).getStartTime()));
			}
		}
		timeArray[0]=timeInstance+"";
		timeArray[1]=startUnformatedTime;
		timeArray[2]=stopUnformatedTime;
		return timeArray;

	}

	/**
	 * Adds one marker per saved place from the database, titled with its name and with the address
	 * as snippet; the markers are not added to markers, so the point indices used by navigation
	 * and clicks are unaffected.
	 */
	private void addMarkersForPlaces() {
		List<SavedPlace> places = trackDatabase.getAllPlaces();
		for (int i = 0; i < places.size(); i++) {
			MarkerOptions markerOptions = new MarkerOptions();
			Log.d("Places=>", "Address " + places.get(i).getAddress());
			Log.d("Places=>", "Catagory " + places.get(i).getCategory());
			Log.d("Places=>", "Location " + places.get(i).getLocation());
			Log.d("Places=>", "Name " + places.get(i).getName());
			Log.d("Places=>", "ID " + places.get(i).getId());
			Log.d("Places=>", "--------------------------------------");
			markerOptions.title(places.get(i).getName());
			markerOptions.snippet(places.get(i).getAddress());
			// The stored location must hold the coordinates inside parentheses, as in (12.5,77.6);
			// the text between them is split at the comma into latitude 12.5 and longitude 77.6.
			String location = places.get(i).getLocation();
			location = location.substring(location.indexOf("(") + 1, location.indexOf(")"));
			String[] latlons = location.split(",");
			double latitude = Double.parseDouble(latlons[0]);
			double longitude = Double.parseDouble(latlons[1]);
			LatLng latLng = new LatLng(latitude, longitude);
			markerOptions.position(latLng);
			Bitmap placeImage = places.get(i).getIcon();
			if (placeImage != null) {
				// Picks an icon size in pixels from the screen density; a density of 2.625 falls
				// into the 2.0 bucket and gives 60 px, and anything below 1.0 gives 50 px. Each
				// bucket masks the place image with the marker_mask drawable before scaling.
				double density = Maps_show_path.this.getResources().getDisplayMetrics().density;
				Bitmap resized;

//            			  LDPI.low(~0.75)
//          				  MDPI.Medium(1.0x)(Baseline)
//          				  HDPI.High(1.5x)==1.5
//          					XHDPI.Extra-high(2.0x)==2
//          					XXHDPI.Extra-extra-high(3.0x)==3
//          					XXXHDPI.Extra-extra-extra-high(4.0x)==4

				if (density >= 4.0) {
					// XXXHDPI
					Bitmap imageBitmap = BitmapFactory.decodeResource(Maps_show_path.this.getResources(),
							Maps_show_path.this.getResources().getIdentifier("marker_mask", "drawable",
									Maps_show_path.this.getPackageName()));
					resized = Bitmap.createScaledBitmap(MapHelper.maskBitmap(placeImage, imageBitmap), 120, 120, true);
				} else if (density >= 3.0) {
					// XXHDPI
					Bitmap imageBitmap = BitmapFactory.decodeResource(Maps_show_path.this.getResources(),
							Maps_show_path.this.getResources().getIdentifier("marker_mask", "drawable",
									Maps_show_path.this.getPackageName()));
					resized = Bitmap.createScaledBitmap(MapHelper.maskBitmap(placeImage, imageBitmap), 72, 72, true);
				} else if (density >= 2.0) {
					// XHDPI
					Bitmap imageBitmap = BitmapFactory.decodeResource(Maps_show_path.this.getResources(),
							Maps_show_path.this.getResources().getIdentifier("marker_mask", "drawable",
									Maps_show_path.this.getPackageName()));
					resized = Bitmap.createScaledBitmap(MapHelper.maskBitmap(placeImage, imageBitmap), 60, 60, true);
				} else if (density >= 1.5) {
					// HDPI
					Bitmap imageBitmap = BitmapFactory.decodeResource(Maps_show_path.this.getResources(),
							Maps_show_path.this.getResources().getIdentifier("marker_mask", "drawable",
									Maps_show_path.this.getPackageName()));
					resized = Bitmap.createScaledBitmap(MapHelper.maskBitmap(placeImage, imageBitmap), 30, 30, true);
				} else if (density >= 1.0) {
					// MDPI
					Bitmap imageBitmap = BitmapFactory.decodeResource(Maps_show_path.this.getResources(),
							Maps_show_path.this.getResources().getIdentifier("marker_mask", "drawable",
									Maps_show_path.this.getPackageName()));
					resized = Bitmap.createScaledBitmap(MapHelper.maskBitmap(placeImage, imageBitmap), 18, 18, true);
				} else {
					// LDPI
					Bitmap imageBitmap = BitmapFactory.decodeResource(Maps_show_path.this.getResources(),
							Maps_show_path.this.getResources().getIdentifier("marker_mask", "drawable",
									Maps_show_path.this.getPackageName()));
					resized = Bitmap.createScaledBitmap(MapHelper.maskBitmap(placeImage, imageBitmap), 50, 50, true);
				}

				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(resized));
			} else {

				// Without a stored image the icon comes from the place category through MapHelper.
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
						MapHelper.toBitmap(getResources().getDrawable(MapHelper.getMarkerIconRes(places.get(i).getCategory())))));

			}
			Marker m = map.addMarker( markerOptions);

		}

	}
	/**
	 * Sends the file through a share chooser as text/json.
	 */
	private void shareFile(File file){
			Intent intentShare=new Intent(Intent.ACTION_SEND);
			intentShare.setType("text/json");
			// FileProvider turns the file into a content URI under the authority package name plus
			// .fileprovider, which must match a provider declared for the app; the read grant lets
			// the chosen app open that URI.
			intentShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
			intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(intentShare, "share file with"));


	}
	/**
	 * Sharing always exports a fresh file from the database track first; the share happens when
	 * the export task finishes.
	 */
	private  void shareTrack(){
		exportTrackFile();
	}
	/**
	 * Animates over 2 s so that both points fit with 100 px padding.
	 */
	private void zoomToBounds(LatLng min, LatLng max) {
		try {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(min);
			builder.include(max);
			LatLngBounds bounds = builder.build();
			map.animateCamera( CameraUpdateFactory.newLatLngBounds(bounds, 100), 2000, null);
		}catch (Exception e){
			e.printStackTrace();
			// If building or applying the bounds throws, the camera centres on min at zoom 15
			// instead.
			map.animateCamera( CameraUpdateFactory.newLatLngZoom(min, 15.0f), 1500, null);
		}
	}

	/**
	 * Draws a database track: the points are fetched, moved into this screen's slots by toSlots
	 * and thinned by filterSlowPoints, then drawn one by one with a marker each, after which the
	 * info panel, the summary and the chart are set up.
	 */
	private void loadTrackPoints(int id){
		if(trackPoints.size()>0)
			trackPoints.clear();
		// toSlots must run before filterSlowPoints, because the filter reads speed from the
		// accuracy slot that toSlots fills.
		trackPoints = filterSlowPoints(toSlots(trackDatabase.getTrackPoints(id)));
		if(trackPoints.size()<2){
			Toast.makeText(this, "No Enough Data to show", Toast.LENGTH_LONG).show();
			finish();
		}
		 // Taken from the filtered list, so the step buttons stop at the last point actually
		 // drawn.
		 pointCount = trackPoints.size();

		/**Drawn the points on map until it reaches last position*/
		drawnCount = 0;

		double waitingTime = 0;
		double distance = 0;

		for(int i = 0 ;i < trackPoints.size();i++) {
			LatLng latLng = new LatLng(trackPoints.get(i).getLatitude(),trackPoints.get(i).getLongitude());
			// An angle of 270 gives a rotation of (270 + 180) % 360 = 90.
			heading = (trackPoints.get(i).getSpeed() + 180) % 360;
			// Length in ms of the wait that ends at this point's time, or 0; the sign is dropped
			// below so the value always counts as positive.
			long t= Long.parseLong(formatWaitingTimes(trackPoints.get(i).getElapsedTime(),id)[0]);
			if(t<0)
				t=-t;
			if (t>60){
				String.format("%d min %d sec",
						TimeUnit.MILLISECONDS.toMinutes(t),
						TimeUnit.MILLISECONDS.toSeconds(t) -
								TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(t))
				);
			}else{

				long value = (t)/1000;
			}

			// First point: green start marker with hue 120; its provider slot is overwritten with
			// the label so the info panel shows it as the reason.
			if (i == 0) {
				Marker startmarker = map.addMarker( new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(120.0F)).snippet(formatDateTime(trackPoints.get(i).getElapsedTime())).title("Start Point"));
				trackPoints.get(i).setProvider("Start Point");
				markers.add(startmarker);
			}
			else if (i == trackPoints.size() -1) {

				// Last point: red end marker with hue 0, and the camera animates to it at zoom 16
				// over 2 s.
				Marker endmarker = map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(0.0F)).snippet(formatDateTime(trackPoints.get(i).getElapsedTime())).title("End Point"));

				trackPoints.get(i).setProvider("End Point");

				markers.add(endmarker);
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(trackPoints.get(trackPoints.size()-1).getLatitude(),trackPoints.get(trackPoints.size()-1).getLongitude()), 16.0F), 2000, null);
				LatLng start = new LatLng(trackPoints.get(0).getLatitude(), trackPoints.get(0).getLongitude());
				LatLng end = new LatLng(trackPoints.get(trackPoints.size()-1).getLatitude(),trackPoints.get(trackPoints.size()-1).getLongitude());
			} else if (t != 0) {
				/** Point with a recorded waiting time */
				Marker endmarker = map.addMarker(new MarkerOptions().position(latLng).flat(true).rotation(heading).snippet(formatDateTime(trackPoints.get(i).getElapsedTime())).title("Speed "+trackPoints.get(i).getAccuracy()).icon(getSpeedIcon(trackPoints.get(i).getAccuracy())));
				// Flat markers lie on the map and turn with it, so the rotation is measured from
				// north; the arrow colour comes from the speed in the accuracy slot.
				markers.add(endmarker);
					// The wait joins the total that is subtracted from the travel time below.
					waitingTime += t;
			} else {
				/** Point without waiting time */
				Marker endmarker = map.addMarker(new MarkerOptions().position(latLng).flat(true).rotation(heading).icon(getSpeedIcon(trackPoints.get(i).getAccuracy())).snippet(formatDateTime(trackPoints.get(i).getElapsedTime())).title("Speed "+trackPoints.get(i).getAccuracy()));
				markers.add(endmarker);

			}
			// The camera follows each point as it is drawn; zoomToBounds at the end frames the
			// start and end together.
			map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			drawnCount++;

			Log.i("databaseValues", latLng.toString());

			// The same options object grows by one point each pass and is added to the map again,
			// so the last polyline added spans every point drawn so far.
			polyline.add(latLng);
			map.addPolyline(polyline);
				// The altitude slot carries the distance covered at each point, so summing it
				// gives the track distance used for the average.
				distance  += trackPoints.get(i).getAltitude();

		}
		// A start and an end point are needed before the info panel, summary and chart are set up.
		if (trackPoints.size()>1){
			showPointInfo(0);

			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yy hh:mm:ss a");
				startDateText = simpleDateFormat.format(new Date(trackPoints.get(0).getElapsedTime()));
				endDateText = simpleDateFormat.format(new Date(trackPoints.get(trackPoints.size() - 1).getElapsedTime()));
			}catch (Exception e){
				e.printStackTrace();
			}
			// Moving time in hours: the span from first to last point minus the waiting time, both
			// in ms, divided by 3,600,000. A 7,200,000 ms span with 600,000 ms waiting gives about
			// 1.83 h, and a distance of 11 then gives an average speed of 6.
			double timeinhour = ((trackPoints.get(trackPoints.size()-1).getElapsedTime()-trackPoints.get(0).getElapsedTime())-waitingTime)/3600000;
			double avgSpeed = distance / timeinhour;
			String details ="avgspeed "+avgSpeed+"\ndistance "+distance+"\nwaiting "+waitingTime+"\ntotal time"+(trackPoints.get(trackPoints.size()-1).getElapsedTime()-trackPoints.get(0).getElapsedTime())+"\nTime in hour "+timeinhour;
			Toast.makeText(Maps_show_path.this, details, Toast.LENGTH_SHORT).show();
			Log.d("graph map",details);
			// The chart is built from the filtered list together with the summed distance and the
			// average speed.
			plotGraph(trackPoints,distance,avgSpeed);
			LatLng start = new LatLng(trackPoints.get(0).getLatitude(), trackPoints.get(0).getLongitude());
			LatLng end = new LatLng(trackPoints.get(trackPoints.size()-1).getLatitude(),trackPoints.get(trackPoints.size()-1).getLongitude());
			zoomToBounds(start,end);
		}
	}
	/**
	 * Writes a database track as a JSON object holding trackArray, one entry per point, and
	 * waitingArray, one entry per waiting period, and returns the file. It runs on the export
	 * task's worker thread, so its toasts go through runOnUiThread. Points pass through toSlots
	 * but not filterSlowPoints, so the file holds every stored point.
	 */
	private File buildTrackFile(int trackId) throws JSONException {
		List<TrackPoint> trackPoints=toSlots(trackDatabase.getTrackPoints(trackId));
		JSONObject mainJsonObject=new JSONObject();


		JSONArray jsonArray=new JSONArray();

		for(int i=0;i<trackPoints.size();i++){
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("name","point "+i);
			jsonObject.put("pointid",trackPoints.get(i).getTimestamp());
			jsonObject.put("Latitude", trackPoints.get(i).getLatitude());
			jsonObject.put("Longitude", trackPoints.get(i).getLongitude());
			// These keys and slots must match loadTrackFile, which reads them back: Elevation from
			// heading with an ft suffix, Speed from accuracy, DistanceAc from altitude and
			// AngleWRTplane from the speed slot.
			jsonObject.put("Elevation", trackPoints.get(i).getHeading()+"ft");
			jsonObject.put("Speed", trackPoints.get(i).getAccuracy());
			jsonObject.put("DistanceAc",trackPoints.get(i).getAltitude());
			jsonObject.put("Distance", numberFormat.format(trackPoints.get(i).getAltitude())+" km");
			jsonObject.put("AngleWRTplane",trackPoints.get(i).getSpeed());
			jsonObject.put("Reason", trackPoints.get(i).getProvider());
			String pattern = "dd MMMM yyyy hh:mm:ss a";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);

			jsonObject.put("time", simpleDateFormat.format(new Date(trackPoints.get(i).getElapsedTime())));
			// timeAc keeps the raw timestamp that loadTrackFile reloads; time is a readable copy
			// only.
			jsonObject.put("timeAc", trackPoints.get(i).getElapsedTime());
			jsonArray.put(jsonObject);
		}
		mainJsonObject.put("trackArray",jsonArray);
		JSONArray jsonArrayWaiting=new JSONArray();
		List<TimingData> waitingTime=trackDatabase.getWaitingTimes(trackId);
		for(int i=0;i<waitingTime.size();i++){
			JSONObject jsonObject = new JSONObject();
			// Each waiting period stores its pause and resume ids next to its start and end times.
			jsonObject.put("startingPointId",waitingTime.get(i).getPauseTime());
			jsonObject.put("startingPointTime",waitingTime.get(i).getStartTime());
			jsonObject.put("endingPointId",waitingTime.get(i).getResumeTime());
			jsonObject.put("endingPointTime",waitingTime.get(i).getEndTime());
			jsonArrayWaiting.put(jsonObject);
		}
		mainJsonObject.put("waitingArray",jsonArrayWaiting);
		if(jsonArray.length()>0) {
			// Only a track with at least one point gets a file; the folder is created on first
			// use.
			File dir = new File(storageDir + "/gpsTrackingFiles");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMMyy_hhmm");
			// The track name must parse as a long. Its remainder by 999 numbers the file, so a
			// name of 1234567 gives TA_Trip802.
			Date starttime=new Date(Long.parseLong(trackDatabase.getTrackName(trackId)));
			String number=""+Long.parseLong(trackDatabase.getTrackName(trackId))%999;
			String trackFileName="TA_Trip"+number;
			try {
				// The app's version name is appended after _V; if it can't be read the name is
				// left without the suffix.
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				trackFileName += "_V" + versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// FileWriter replaces any existing file of the same name.
			outputFile = new File(dir, "/" + trackFileName + ".json");
			try {
				FileWriter fileWriter = new FileWriter(outputFile);
				BufferedWriter writer = new BufferedWriter(fileWriter);
				writer.write(mainJsonObject.toString());
				writer.close();
			} catch (IOException e) {
				// A write failure is reported by toast on the main thread, and the file object is
				// still returned.
				e.printStackTrace();
				final String message = e.getMessage();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(Maps_show_path.this, "Exception: " + message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(Maps_show_path.this, "No Track points found", Toast.LENGTH_SHORT).show();

				}
			});
		}

		// With no points nothing was written, so outputFile is returned as it stands: null unless
		// an earlier export in this activity set it.
		return outputFile;
	}
	/**
	 * Turns the track into chart series and attaches the chart. For each point it appends a
	 * coordinate, a time label, the running distance, the speed and the height, and keeps the
	 * speed and height bounds; then it stores the totals and adds a TempoChartFragment2 into
	 * graph_fragment. Every series except points is appended to rather than replaced on each call.
	 * Any exception ends the work and no chart is added.
	 */
	public  void plotGraph(List<TrackPoint>trackPoints,double totalDistance,double averageSpeed){
		points = new ArrayList<>();
		try {
			for (int index = 0; index < trackPoints.size(); index++) {
				String speedStr="";
				String lat=trackPoints.get(index).getLatitude()+"";
				latitudes.add(Double.parseDouble(lat));
				String lon=trackPoints.get(index).getLongitude()+"";
				longitudes.add(Double.parseDouble(lon) );

				String pattern = "dd-MM-yy hh:mm:ss a";
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
				String date = simpleDateFormat.format(new Date(trackPoints.get(index).getElapsedTime()));

				// Takes the time part of the formatted date and keeps hour and minute, so a time
				// of 02:45:10 becomes the label 02 45.
				String pointTime=date.split(" ")[1];
				pointTime=pointTime.split(":")[0]+" "+pointTime.split(":")[1];
				// Running distance: per-point distances 0.2, 0.3 and 0.5 give 0.2, 0.5 and 1.0.
				cumulativeDistance+=(float)trackPoints.get(index).getAltitude();
				timeLabels.add(pointTime);
				cumulativeDistances.add(cumulativeDistance);
				speedStr=trackPoints.get(index).getAccuracy()+"";
				String heightStr=trackPoints.get(index).getHeading()+"ft";
				if (speedStr != null && heightStr != null) {
					Log.i("Graph speed",speedStr);
					Log.i("Graph speed Ext",speedStr);
					speeds.add(Float.valueOf(speedStr));
					// The first point seeds the maximum speed and both height bounds, so later
					// comparisons never meet a null.
					if (index == 0){
						maxSpeed = Float.valueOf(speedStr);
						maxHeight = Float.valueOf(heightStr.substring(0,(heightStr.indexOf("ft")-1)));
						minHeight = Float.valueOf(heightStr.substring(0,(heightStr.indexOf("ft")-1)));
					}
					else{
						if (Float.valueOf(speedStr)>maxSpeed)
							maxSpeed = Float.valueOf(speedStr);
						if (Float.valueOf(heightStr.substring(0,(heightStr.indexOf("ft")-1)))>maxHeight)
							maxHeight = Float.valueOf(heightStr.substring(0,(heightStr.indexOf("ft")-1)));
						if (Float.valueOf(heightStr.substring(0,(heightStr.indexOf("ft")-1)))<minHeight)
							minHeight = Float.valueOf(heightStr.substring(0,(heightStr.indexOf("ft")-1)));
					}

					Log.i("Graph speed list",speeds.get(index)+"");
					Log.i("Graph height",heightStr);
					Log.i("Graph height Ext",heightStr.substring(0,(heightStr.indexOf("ft")-1)));
					heights.add(Float.valueOf(heightStr.substring(0,(heightStr.indexOf("ft")-1))));
					Log.i("Graph Height list",heights.get(index)+"");
				}
				LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
				points.add(latLng);

			}
			this.totalDistance = totalDistance;
			try {
			this.averageSpeed = averageSpeed;
			}catch (Exception e){
				e.printStackTrace();
			}
			// Total time in ms from the first to the last point, waiting included.
			long totalTime =  (trackPoints.get(trackPoints.size()-1).getElapsedTime()-trackPoints.get(0).getElapsedTime());
			Log.i("Graph Speed size",String.valueOf(speeds.size()));
			Log.i("Graph Height size",String.valueOf(heights.size()));
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// The fragment is given the series lists and the marker list held by this activity,
			// plus the activity itself.
			TempoChartFragment2 tempoChartFragment = new TempoChartFragment2(timeLabels,markers,speedUnit,speeds,heights,maxSpeed,
					maxHeight,minHeight, longitudes, latitudes,startDateText,endDateText ,(float)
					 this.averageSpeed,cumulativeDistances,(float)this.totalDistance,totalTime,Maps_show_path.this);
			// commit schedules the transaction, so the chart appears after this method returns.
			fragmentTransaction.add(R.id.graph_fragment, tempoChartFragment);
			fragmentTransaction.commit();

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Builds the export file off the main thread and shares it: onPreExecute shows the spinner,
	 * doInBackground builds the file, and onPostExecute dismisses the spinner and then shares the
	 * file or reports an error.
	 */
	public void exportTrackFile(){

		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				File file = null;
				try {
					// Without a database id there is nothing to export; the null result also makes
					// onPostExecute show its error.
					if (trackId != -1) {
						file = buildTrackFile((int) trackId);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(Maps_show_path.this, "Track not found", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					// A JSON failure also ends with a null file and the same error toast.
					e.printStackTrace();
				}
				return file;
			}

			@Override
			protected void onPostExecute(File file) {
				super.onPostExecute(file);
				progressDialog.dismiss();
				if (file != null) {
					shareFile(file);
				} else {
					Toast.makeText(Maps_show_path.this, "Error in file making", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}
		}.execute();
	}
	/**
	 * Fills the info panel for one point, one item per line: date and time, a shortened address,
	 * longitude, latitude, height in ft, the reason label, the speed slot, the angle slot and the
	 * distance in km. position must be a valid index into trackPoints.
	 */
	public void showPointInfo(int position){

		Date date = new Date(trackPoints.get(position).getElapsedTime());
		// Uses the system date-format setting when one is set, else the locale's medium date
		// format; a 12-hour time is appended after it.
		String timeFormat = android.provider.Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT);
		if(TextUtils.isEmpty(timeFormat))
			timeFormat = DateFormat.getMediumDateFormat(getApplicationContext()).format(date);
		else
			timeFormat = new SimpleDateFormat(timeFormat).format(date);
		timeFormat+=" "+new SimpleDateFormat("hh:mm a").format(date);
		String address=MapHelper.lookupAddress(trackPoints.get(position).getLatitude() , trackPoints.get(position).getLongitude(),Maps_show_path.this);
		// Addresses over 31 characters keep their first 30 plus an ellipsis, so a 40-character
		// address becomes 33 characters; one of exactly 31 stays whole.
		if(address.length()>31)
			address=address.substring(0,30)+"...";
		timeFormat+="\n";
		timeFormat += address;
		timeFormat += "\n";
		timeFormat += trackPoints.get(position).getLongitude();
		timeFormat += "\n";
		timeFormat += trackPoints.get(position).getLatitude();
		timeFormat += "\n";
		timeFormat += trackPoints.get(position).getHeading()+"ft";
		timeFormat += "\n";
		timeFormat += trackPoints.get(position).getProvider();
		timeFormat += "\n";
		timeFormat += trackPoints.get(position).getAccuracy();
		timeFormat += "\n";
		timeFormat += trackPoints.get(position).getSpeed();
		timeFormat += "\n";
		timeFormat += numberFormat.format(trackPoints.get(position).getAltitude())+"km"  ;
		timeFormat += "\n";
		reasonText.setText(timeFormat);
	}
	/**
	 * Shows the usage guide in a dialog, with the share icon drawn inline in its text.
	 */
	void showGuide(){
		SpannableString spannableString = new SpannableString(getResources().getString(R.string.maps_showPath_Guide));
		Drawable buttonDrawable= getResources().getDrawable(R.drawable.ic_help_share_18);
		// The bounds must be set for the span to draw. The guide string must contain the marker
		// @111, and the span covers exactly those four characters so the icon is drawn in their
		// place.
		buttonDrawable.setBounds(0, 0,buttonDrawable.getIntrinsicWidth(),buttonDrawable.getIntrinsicHeight());
		ImageSpan imageSpan=new ImageSpan(buttonDrawable, ImageSpan.ALIGN_BOTTOM);
		spannableString.setSpan(imageSpan,spannableString.toString().indexOf("@111"),(spannableString.toString().indexOf(("@111"))+4),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		new LovelyInfoDialog(Maps_show_path.this,R.style.EditTextTintThemee)
				.setTopColorRes(R.color.colorPrimaryDark)
				.setNotShowAgainOptionEnabled(8)
				.setNotShowAgainOptionChecked(false)
				.setTopTitle(getResources().getString(R.string.impotantguide))
				.setTitle(R.string.pleasereadit)
				.setTopTitleColor(getResources().getColor(R.color.white))
				.setConfirmButtonColor(getResources().getColor(R.color.dialogConfirm))
				.setMessage(spannableString)
				.show();
	}
	/**
	 * Clicks on track markers select that point for the info panel.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		int position=markers.indexOf(marker);
		// Place markers are not in markers and have no point info.
		if (position != -1)
			showPointInfo(position);

		// Returning false keeps the map's default click handling, so the info window opens and the
		// camera centres on the marker.
		return false;
	}

	/**
	 * Runs once the map is ready. Without any location permission it returns before creating the
	 * polyline, so no track is drawn. The polyline must exist before a loader runs, since both
	 * loaders add to it; the place markers are added after the track.
	 */
	@SuppressLint("LongLogTag")
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				!=PackageManager.PERMISSION_GRANTED){
			return;
		}
		polyline = new PolylineOptions();
		polyline.width(6f);
		map.getUiSettings().setAllGesturesEnabled(true);
		map.getUiSettings().setIndoorLevelPickerEnabled(true);
		map.getUiSettings().setScrollGesturesEnabled(true);
		map.getUiSettings().setTiltGesturesEnabled(true);
		map.getUiSettings().setRotateGesturesEnabled(true);
		map.getUiSettings().setMapToolbarEnabled(true);
		map.getUiSettings().setIndoorLevelPickerEnabled(true);
		map.setOnMarkerClickListener(this);

		if(fromDb) {
			// The id extra is narrowed to int for the loader; export uses the long copy kept in
			// trackId.
			int id = (int) getIntent().getLongExtra("id", -1);

			if (id != -1) {
				loadTrackPoints(id);
			} else {
				Toast.makeText(this, "No Track Data Found", Toast.LENGTH_SHORT).show();
			}
		}else{
			// The file path comes from the filechooser_filename extra.
			loadTrackFile(getIntent().getStringExtra("filechooser_filename"));
		}
		addMarkersForPlaces();
	}

	@Override
	public void onBackPressed() {
		// The detail graph hid these; back closes it.
		mapControlsView.setVisibility(View.VISIBLE);
		mapInfoView.setVisibility(View.VISIBLE);
		mapActionsView.setVisibility(View.VISIBLE);
		super.onBackPressed();
	}

	/**
	 * Sets up state and views in order: formatter and database, the intent extras, the guide
	 * dialog, the export spinner, the map request, preferences, then the buttons and the ad
	 * banner.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps_show_path);

		SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
		numberFormat.setMaximumFractionDigits(2);
		trackDatabase = new TrackDatabase(this.getApplicationContext());
		reasonText = findViewById(R.id.txt_marker_reason);
		// Defaults when extras are absent: a normal view, loading from the database, and no id.
		isExport = getIntent().getBooleanExtra("isExport",false);
		fromDb = getIntent().getBooleanExtra("isFromDb",true);
		trackId = getIntent().getLongExtra("id",-1);
		if (!isExport){
			showGuide();
		}
		progressDialog = new SpotsDialog.Builder()
				.setMessage("Making File")
				.setContext(this)
				.setCancelable(false)
				.setTheme(R.style.SpotDialogTheme)
				.build();
		/*Request load the map with callbacks*/
		mapFragment.getMapAsync(this);
		analytics=FirebaseAnalytics.getInstance(this);

		// The Settings preferences supply the lat/long flag, the location unit and the speed unit,
		// with defaults for missing keys.
		prefs = getSharedPreferences("Settings", MODE_PRIVATE);
		showLatLong = prefs.getBoolean("ShowLatLong", false);
		Log.i("PrefrenceshowLatLong",String.valueOf(showLatLong));
		locUnit = prefs.getString("loc_unit","lat_long");
		speedUnit = prefs.getString("speed_unit", "km/h");
		Log.i("Prefrence latLongUNit",locUnit);
		Log.i("Prefrence","exectued");
		LinearLayout linearLayout= findViewById(R.id.Button);
		graphDetailLayout = findViewById(R.id.both_graph_detail);
		mapControlsView = findViewById(R.id.map_controls);
		mapInfoView = findViewById(R.id.layout_pointinfo);
		mapActionsView = linearLayout;
		zoomInButton= findViewById(R.id.plus);
    	zoomOutButton= findViewById(R.id.minus);
    	shareButton= findViewById(R.id.btn_share_track);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareTrack();
			}
		});
		firstButton= findViewById(R.id.first);
		backwardButton= findViewById(R.id.backward);
		nextButton= findViewById(R.id.next);

		prevButton= findViewById(R.id.prev);
		forwardButton= findViewById(R.id.forward);
		lastButton= findViewById(R.id.last);
		selectTrackButton= findViewById(R.id.select_track);
		// The track picker is hidden on this screen.
		selectTrackButton.setVisibility(View.GONE);


		// Banner ad using the placement id from resources, added to banner_container and loaded at
		// once.
		adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);

		// Find the Ad Container
		LinearLayout adContainer = findViewById(R.id.banner_container);

		// Add the ad view to your activity layout
		adContainer.addView(adView);

		// Request an ad
		adView.loadAd();

    	final ImageButton mapTypeButton = findViewById(R.id.map_type);
		// The map-type button starts hidden; its dialog maps the positive, negative and neutral
		// buttons to normal, satellite and terrain maps.
		mapTypeButton.setVisibility(View.GONE);
    	mapTypeButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Maps_show_path.this);
				androidx.appcompat.app.AlertDialog dialog = builder.create();
				dialog.setTitle(getResources().getString(R.string.MapType));
				dialog.setMessage(getResources().getString(R.string.PleaseSelectmaptypefromthefollowing));
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.NormalMap), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(Maps_show_path.this, getResources().getString(R.string.NormalMap), Toast.LENGTH_SHORT).show();
						map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
				});
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.SatelliteMap), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(Maps_show_path.this, getResources().getString(R.string.SatelliteMap), Toast.LENGTH_SHORT).show();
						map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					}
				});
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.TerrainMap), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(Maps_show_path.this, getResources().getString(R.string.TerrainMap), Toast.LENGTH_SHORT).show();
						map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					}
				});
				dialog.show();
			}
		});

		positionOptions = new MarkerOptions();
		positionOptions.icon(BitmapDescriptorFactory.defaultMarker(240.0f));

		/**Point navigation buttons*/
		firstButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each step button keeps the current zoom and moves only the camera target; all of
				// them need points and markers filled by a loader first.
				float zoom = map.getCameraPosition().zoom;
				currentIndex = 0;
				CameraPosition cameraPosition = new CameraPosition.Builder().target(points.get(0)).zoom(zoom).build();
				map.moveCamera( CameraUpdateFactory.newCameraPosition(cameraPosition));
				markers.get(0).showInfoWindow();
				showPointInfo(currentIndex);
			}
		});

		backwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float zoom = map.getCameraPosition().zoom;
				// Steps back five points; from index 3 the target would be -2, so the index stays
				// at 3 and only a toast is shown. The info panel is refreshed either way.
				int index = currentIndex - 5;
				if (index < 0) {
					Toast.makeText(getApplicationContext(), "Start Ponit", Toast.LENGTH_LONG).show();
				} else {
					currentIndex = index;
					CameraPosition cameraPosition = new CameraPosition.Builder().target(points.get(currentIndex)).zoom(zoom).build();
					map.moveCamera( CameraUpdateFactory.newCameraPosition(cameraPosition));
					markers.get(currentIndex).showInfoWindow();
				}
				showPointInfo(currentIndex);
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Moves one point toward the start; at index 0 the index stays put and a toast is
				// shown.
				int index = currentIndex - 1;
				float zoom = map.getCameraPosition().zoom;
				if (index < 0) {
					Toast.makeText(getApplicationContext(),"Start Ponit", Toast.LENGTH_LONG).show();
				} else {
					if (index > pointCount - 1) {
						Toast.makeText(getApplicationContext(),"Start Ponit", Toast.LENGTH_LONG).show();
					} else {
						currentIndex = index;
						CameraPosition cameraPosition = new CameraPosition.Builder().target(points.get(currentIndex)).zoom(zoom).build();
						map.moveCamera( CameraUpdateFactory.newCameraPosition(cameraPosition));
						positionOptions.position(points.get(currentIndex));
						markers.get(currentIndex).showInfoWindow();
					}
				}
				showPointInfo(currentIndex);
			}
		});
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Moves one point toward the end; at the last point the index stays put and the
				// endpoint message is shown.
				int index = currentIndex + 1;
				float zoom = map.getCameraPosition().zoom;
				if (index > 0) {

					if (index > pointCount - 1) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.endpoint), Toast.LENGTH_LONG).show();
					} else {
						currentIndex = index;
						CameraPosition cameraPosition = new CameraPosition.Builder().target(points.get(currentIndex)).zoom(zoom).build();
						map.moveCamera( CameraUpdateFactory.newCameraPosition(cameraPosition));
						positionOptions.position(points.get(currentIndex));
						markers.get(currentIndex).showInfoWindow();
					}
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.endpoint), Toast.LENGTH_LONG).show();
				}
				showPointInfo(currentIndex);
			}
		});

		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Steps forward five points; with 10 points and index 6 the target 11 is out of
				// range, so the index stays at 6 and a toast is shown.
				int index = currentIndex + 5;
				float zoom = map.getCameraPosition().zoom;
				if (index >= pointCount) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.endpoint), Toast.LENGTH_LONG).show();
				} else {
					currentIndex = index;
					CameraPosition cameraPosition = new CameraPosition.Builder().target(points.get(currentIndex)).zoom(zoom).build();
					map.moveCamera( CameraUpdateFactory.newCameraPosition(cameraPosition));

					markers.get(currentIndex).showInfoWindow();
				}
				showPointInfo(currentIndex);
			}
		});

		lastButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Jumps to the last point, index pointCount - 1.
				currentIndex = pointCount - 1;
				float zoom = map.getCameraPosition().zoom;
				CameraPosition cameraPosition = new CameraPosition.Builder().target(points.get(pointCount - 1)).zoom(zoom).build();
				map.moveCamera( CameraUpdateFactory.newCameraPosition(cameraPosition));
				markers.get(currentIndex).showInfoWindow();
				showPointInfo(currentIndex);
			}
		});
		/**Zoom*/
		zoomInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				map.animateCamera(CameraUpdateFactory.zoomIn());
			}
		});

		zoomOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				map.animateCamera(CameraUpdateFactory.zoomOut());

			}
		});
		myLocationButton= findViewById(R.id.mylocation);
		myLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LocationManager locationManager = (LocationManager)
						getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				// Below API 23 location permission is granted at install, so the runtime check
				// only applies from API 23 on.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// TODO: Consider calling
					//    ActivityCompat#requestPermissions
					// here to request the missing permissions, and then overriding
					//   public void onRequestPermissionsResult(int requestCode, String[] permissions,
					//                                          int[] grantResults)
					// to handle the case where the user grants the permission. See the documentation
					// for ActivityCompat#requestPermissions for more details.
					if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED&&checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
						return;
					}
				}
				// Passing false lets getBestProvider choose a provider even if it is disabled.
				Location location = locationManager.getLastKnownLocation(locationManager
						.getBestProvider(criteria, false));
				// No fix is known yet
				if (location == null) {
					return;
				}

				double latitude = location.getLatitude();
				double longitude = location.getLongitude();

				LatLng latLng = new LatLng(latitude, longitude);

				map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f), 2000, null);
			}
		});
		// Export view: the chart, the action bar and the point info are hidden so that only the
		// map shows.
		if (isExport){
			FrameLayout fragmentGraph = findViewById(R.id.graph_fragment);
			fragmentGraph.setVisibility(View.GONE);
			LinearLayout action = findViewById(R.id.Button);
			action.setVisibility(View.INVISIBLE);
			RelativeLayout relativeLayout = findViewById(R.id.layout_pointinfo);
			relativeLayout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume() {
		// Reports the screen name to Analytics on each resume.
		analytics.setCurrentScreen(this,"History Maps Screen",Maps_show_path.class.getSimpleName());
		super.onResume();

	}

	/**
	 * Reads a track written by buildTrackFile and draws it the way loadTrackPoints does, with
	 * these differences: waiting times come from the file, there is no toSlots or slow-point
	 * filter, the markers get no date snippet, and the reason read from the file is kept as the
	 * provider.
	 */
	public void loadTrackFile(String file){
    	try {
			StringBuilder text = new StringBuilder();

			try {
				/**Open the file*/
				FileReader fileReader = new FileReader(new File(file));
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				String line;
				/**Read all the lines from file*/
				while ((line = bufferedReader.readLine()) != null) {
					// Lines are joined without separators, which leaves the JSON text valid.
					text.append(line);
				}
				bufferedReader.close();
			} catch (IOException e) {
				// After a read failure the text stays empty, so the empty check below returns
				// before any parsing.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Error getting Poster", Toast.LENGTH_SHORT).show();
				finish();
			}
    		if (text.toString().equals("")){
				Toast.makeText(Maps_show_path.this, "No paoints in File", Toast.LENGTH_LONG).show();
				return;
			}
			if(trackPoints.size()>0)
				trackPoints.clear();
			/**Parse the JSON*/
			JSONObject mainJsonObject=new JSONObject(text.toString());
			JSONArray jsonArray=mainJsonObject.getJSONArray("trackArray");
			// The file's point count bounds the step buttons.
			pointCount = jsonArray.length();
			for (int index = 0; index < pointCount; index++) {
				/**Get specific point*/
				JSONObject m = jsonArray.getJSONObject(index);

				TrackPoint trackPoint = new TrackPoint();
				trackPoint.setLatitude (m.getDouble("Latitude"));
				trackPoint.setLongitude (m.getDouble("Longitude"));
				trackPoint.setSpeed ((float) m.getDouble("AngleWRTplane"));
				trackPoint.setAccuracy ((float) m.getDouble("Speed"));
				trackPoint.setProvider (m.getString("Reason"));
				trackPoint.setAltitude ((float) m.getDouble("DistanceAc"));
				trackPoint.setElapsedTime (m.getLong("timeAc"));
				// Elevation carries an ft suffix, so 123.4ft parses as 123.4.
				trackPoint.setHeading (Double.parseDouble(m.getString("Elevation").replace("ft", "")));

				trackPoints.add(trackPoint);
			}
			JSONArray jsonArrayWaiting=mainJsonObject.getJSONArray("waitingArray");
			/**saved points*/
			List<TimingData> timingDataList = new ArrayList<>();
			for(int j=0;j<jsonArrayWaiting.length();j++){
				TimingData timingData = new TimingData();
				JSONObject jsonObjectWaiting=jsonArrayWaiting.getJSONObject(j);
				// The keys mirror the waitingArray written by buildTrackFile.
				timingData.setStartTime(jsonObjectWaiting.getLong("startingPointTime"));

				timingData.setPauseTime(jsonObjectWaiting.getLong("startingPointId"));

				timingData.setEndTime(jsonObjectWaiting.getLong("endingPointTime"));
				timingData.setResumeTime(jsonObjectWaiting.getLong("endingPointId"));
				timingDataList.add(timingData);
			}
			drawnCount = 0;

			double waitingTime = 0;
			double distance = 0;
			for(int i = 0 ;i < trackPoints.size();i++) {
				LatLng latLng = new LatLng(trackPoints.get(i).getLatitude(),trackPoints.get(i).getLongitude());
				heading = (trackPoints.get(i).getSpeed() + 180) % 360;
				// Matched against the file's waiting periods instead of the database.
				long t= Long.parseLong(formatWaitingTimes(trackPoints.get(i).getElapsedTime(),timingDataList)[0]);
				if (t>60){
					String.format("%d min %d sec",
							TimeUnit.MILLISECONDS.toMinutes(t),
							TimeUnit.MILLISECONDS.toSeconds(t) -
									TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(t))
					);
				}else{

					long value = (t)/1000;
				}

				if (i == 0) {
					// Start and end markers here keep the reason from the file and carry no
					// snippet.
					Marker startmarker = map.addMarker( new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(120.0F)).title("Start Point"));
					markers.add(startmarker);
				}
				else if (i == trackPoints.size() -1) {

					Marker endmarker = map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(0.0F)).title("End Point"));

					markers.add(endmarker);
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(trackPoints.get(trackPoints.size()-1).getLatitude(),trackPoints.get(trackPoints.size()-1).getLongitude()), 16.0F), 2000, null);
					LatLng start = new LatLng(trackPoints.get(0).getLatitude(), trackPoints.get(0).getLongitude());
					LatLng end = new LatLng(trackPoints.get(trackPoints.size()-1).getLatitude(),trackPoints.get(trackPoints.size()-1).getLongitude());
				} else if (t != 0) {
					/** Point with a recorded waiting time */
					Marker endmarker = map.addMarker(new MarkerOptions().position(latLng).flat(true).rotation(heading).title("Speed "+trackPoints.get(i).getAccuracy()).icon(getSpeedIcon(trackPoints.get(i).getAccuracy())));
					markers.add(endmarker);
					waitingTime += t;
				} else {
					/** Point without waiting time */
					Marker endmarker = map.addMarker(new MarkerOptions().position(latLng).flat(true).rotation(heading).icon(getSpeedIcon(trackPoints.get(i).getAccuracy())).title("Speed "+trackPoints.get(i).getAccuracy()));
					markers.add(endmarker);

				}
				map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
				drawnCount++;

				Log.i("databaseValues", latLng.toString());

				polyline.add(latLng);
				map.addPolyline(polyline);
				distance += trackPoints.get(i).getAltitude();
			}
			// Unlike the database path, a single point is enough to reach this block.
			if (trackPoints.size()>0){
				showPointInfo(0);

				try {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yy hh:mm:ss a");
					startDateText = simpleDateFormat.format(new Date(trackPoints.get(0).getElapsedTime()));
					endDateText = simpleDateFormat.format(new Date(trackPoints.get(trackPoints.size() - 1).getElapsedTime()));
				}catch (Exception e){
					e.printStackTrace();
				}
				// Same moving-time and average-speed formula as in loadTrackPoints.
				double timeinhour = ((trackPoints.get(trackPoints.size()-1).getElapsedTime()-trackPoints.get(0).getElapsedTime())-waitingTime)/3600000;
				double avgSpeed = distance / timeinhour;
				String details ="avgspeed "+avgSpeed+"\ndistance "+distance+"\nwaiting "+waitingTime+"\ntotal time"+(trackPoints.get(trackPoints.size()-1).getElapsedTime()-trackPoints.get(0).getElapsedTime())+"\nTime in hour "+timeinhour;
				Toast.makeText(Maps_show_path.this, details, Toast.LENGTH_SHORT).show();
				Log.d("graph map",details);
				plotGraph(trackPoints,distance,avgSpeed);
				LatLng start = new LatLng(trackPoints.get(0).getLatitude(), trackPoints.get(0).getLongitude());
				LatLng end = new LatLng(trackPoints.get(trackPoints.size()-1).getLatitude(),trackPoints.get(trackPoints.size()-1).getLongitude());
				zoomToBounds(start,end);
			}
		} catch (Exception e) {
			// An unreadable track file leaves the map as drawn so far
		}

    }
	/**
	 * Returns a drawable's own bitmap when it has one; otherwise renders it into a new ARGB_8888
	 * bitmap at its intrinsic size, or at 1x1 when it reports no size, as colour drawables do.
	 */
	public Bitmap toBitmap(Drawable image) {
		if (image instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) image;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}

		Bitmap bitmap;
		if (image.getIntrinsicWidth() <= 0 || image.getIntrinsicHeight() <= 0) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
		} else {
			bitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		image.draw(canvas);
		return bitmap;
	}
	/**
	 * Picks a marker icon by scaling a speed to a percentage of the current mode's divisor and
	 * finding its colour band. In low_speed mode a speed of 60 gives 6000 / 240 = 25, which falls
	 * in the yellow band above 16.5 up to 30. Exactly 0, negative values and values above 100
	 * percent all end with the stop icon.
	 */
	public BitmapDescriptor getSpeedIcon(float speed) {
		float convertedSpeed;
		float speedPercent = 0;
		switch (speedMode) {
			case "low_speed":
				convertedSpeed = speed * 100;
				speedPercent = convertedSpeed / 240;
				break;
			case "high_speed":
				convertedSpeed = speed * 100;
				speedPercent = convertedSpeed / 420;
				break;
			case "walking":
				convertedSpeed = speed * 100;
				speedPercent = convertedSpeed / 60;
				break;
			case "cycle":
				convertedSpeed = speed * 100;
				speedPercent = convertedSpeed / 60;
				break;
			case "boat":
				convertedSpeed = speed * 100;
				speedPercent = convertedSpeed / 1440;
				break;
			case "flying":
				convertedSpeed = speed * 100;
				speedPercent = convertedSpeed / 60;
				break;
		}
		// Default icon, kept for any value outside every band.
		BitmapDescriptor iconSpeed = BitmapDescriptorFactory.fromBitmap(toBitmap(getResources().getDrawable(R.drawable.ic_stop_black_24dp)));
		if (speedPercent > 85 && speedPercent <= 100) {
			iconSpeed = BitmapDescriptorFactory.fromBitmap(toBitmap(getResources().getDrawable(R.drawable.arrow_voilet_36)));
		} else if (speedPercent > 66.5 && speedPercent <= 85) {
			iconSpeed = BitmapDescriptorFactory.fromBitmap(toBitmap(getResources().getDrawable(R.drawable.arrow_meroon_36)));
		} else if (speedPercent > 50 && speedPercent <= 66.5) {
			iconSpeed = BitmapDescriptorFactory.fromBitmap(toBitmap(getResources().getDrawable(R.drawable.arrow_red_36)));
		} else if (speedPercent > 38.5 && speedPercent <= 50) {
			iconSpeed = BitmapDescriptorFactory.fromBitmap(toBitmap(getResources().getDrawable(R.drawable.arrow_dark_orange)));
		} else if (speedPercent > 30 && speedPercent <= 38.5) {
			iconSpeed = BitmapDescriptorFactory.fromBitmap(toBitmap(getResources().getDrawable(R.drawable.arrow_orange)));
		} else if (speedPercent > 16.5 && speedPercent <= 30) {
			iconSpeed = BitmapDescriptorFactory.fromBitmap(toBitmap(getResources().getDrawable(R.drawable.arrow_yellow)));
		} else if (speedPercent > 0 && speedPercent <= 16.5) {
			iconSpeed = BitmapDescriptorFactory.fromBitmap(toBitmap(getResources().getDrawable(R.drawable.arrow_green)));
		} else if (speedPercent == 0) {
			iconSpeed = BitmapDescriptorFactory.fromBitmap(toBitmap(getResources().getDrawable(R.drawable.ic_stop_black_24dp)));
		}

		return iconSpeed;
	}


	/**
	 * TrackDatabase.getTrackPoints fills speed, heading and accuracy as their names say. This
	 * screen reads the slots its track files use, as LocationTracker fills them: accuracy the
	 * speed, heading the height in ft and speed the angle.
	 */
	List<TrackPoint> toSlots(List<TrackPoint> list){
		// Rotates the three slots in place and returns the same list: a point read with speed 12,
		// heading 270 and accuracy 850 leaves with speed 270, heading 850 and accuracy 12. A
		// second pass would rotate them again, so each fetched list must go through it exactly
		// once.
		for (TrackPoint point : list) {
			float speed = point.getSpeed();
			point.setSpeed((float) point.getHeading());
			point.setHeading(point.getAccuracy());
			point.setAccuracy(speed);
		}
		return list;
	}

	/**
	 * Drops interior points whose speed, held in the accuracy slot, is below 5 while the point
	 * before it in the input is also below 5; the first and last points always stay. Speeds 3, 2,
	 * 1 and 8 keep only 3 and 8, since each check looks at the input neighbour, not the last kept
	 * point. The result is a new list and the input keeps all its points.
	 */
	List<TrackPoint> filterSlowPoints(List<TrackPoint> list){
		List<TrackPoint> filterPoints = new ArrayList<>();
		List<TrackPoint> removePoints = new ArrayList<>();
		for (int i = 0;i<list.size();i++){
			if (i > 0 && i !=(list.size()-1) && list.get(i).getAccuracy()<5 && list.get(i - 1).getAccuracy()<5){
				removePoints.add(list.get(i));
				continue;
			}
			filterPoints.add(list.get(i));
		}
		return filterPoints;
	}
	/**
	 * Builds a marker snippet: the date in the system date-format setting or else the medium date
	 * format, then the 12-hour time with seconds and AM or PM in parentheses.
	 */
	public String formatDateTime(Long time){
		Date date = new Date(time);
		String timeFormat = android.provider.Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT);
		if(TextUtils.isEmpty(timeFormat))
			timeFormat = DateFormat.getMediumDateFormat(getApplicationContext()).format(date);
		else
			timeFormat = new SimpleDateFormat(timeFormat).format(date);
		timeFormat+=" ("+new SimpleDateFormat("hh:mm:ss a").format(date)+")";

		return timeFormat;
	}

	}
