/*
 * Runs the live tracking map screen: it shows the device position, the recorded track polyline,
 * saved places and a planned route on a Google map, and shares the position with an MQTT group.
 * Position arrives two ways: GPS fixes reach onLocationChanged, which drives the altitude, speed
 * and camera widgets and MQTT publishing, and broadcasts with the action "location_update_new"
 * extend the polyline and feed the meter screen. The track id is kept under "mytrack"/"id", and
 * the track's status in TrackDatabase moves between on, suspend and off through resumeTrack,
 * suspendTrack and endTrack. onCreate builds the views and MQTT objects, onMapReady decides
 * whether to start, continue or offer to resume a track, and onResume and onPause register and
 * unregister the three broadcast receivers in pairs.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.GroupSelectionFragment;
import app.account.SignUpDialog;
import adapters.LivePeopleAdapter;
import base.BaseActivity;
import app.chat.ChatController;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.HomeScreenActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.LandingActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.NearbyPlaces;
import com.velritia.trackassistant.GPStrackingprofiling.guide.CustomSpinner.CustomSpinner;
import com.velritia.trackassistant.GPStrackingprofiling.guide.NewGpsServicePackge.NewGpsServices;
import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import config.ApiKeys;

import tracker.storage.TrackDatabase;

import app.dialogs.AdDialog;
import app.dialogs.ChatMessageReceiver;
import app.dialogs.ShareLocationDialog;

import directions.RouteFetcher;
import route.RouteRequest;

import dmax.dialog.SpotsDialog;

import driving.DrivingModeHelper;

import geocode.GeocodeTask;

import maptype.MapType;
import maptype.MapTypeAdapter;

import app.meter.MeterScreenFragment;

import mqtt.tracking.GroupManager;
import mqtt.tracking.MqttManager;
import mqtt.tracking.PersonItem;
import mqtt.tracking.TrackingInfo;

import places.SavedPlace;

import app.routing.UrlFetchTask;

import session.TrackingSession;

import speech.SpeechManager;

import app.map.util.MapHelper;
import app.map.util.TimingData;
import app.map.util.TrackPoint;
import app.map.util.TrackingDialog;
import tracking.TrackingEvent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import androidx.core.content.ContextCompat;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.Gson;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

/**
 * The activity is its own map callback, GPS listener, MQTT callback and default uncaught-exception
 * handler, so all these entry points share the fields below without any locking. uncaughtException
 * runs on whichever thread failed. Most other callbacks and click handlers run on the main thread.
 */
public class MapsActivityForMaps extends BaseActivity implements OnMapReadyCallback, LocationListener, GpsStatus.Listener,
        Thread.UncaughtExceptionHandler, MqttCallback {
    /**
     * Static, so it outlives a single activity instance. onPause stores it as JSON, and onResume
     * replaces it with that stored copy whenever the current session reports it is not running.
     */
    private static TrackingSession trackingSession;
    /**
     * Autocomplete pickers for the route's start and end, looked up in onCreate. The spinners
     * write the chosen saved place's address back into them as text.
     */
    AutocompleteSupportFragment startPlaceFragment;
    AutocompleteSupportFragment endPlaceFragment;
    ImageView myPlaceIcon1;
    ImageView myPlaceIcon2;
    public String startAddress;
    public String startAddressText;
    public String endAddress;
    public String temperature;
    TextView clockText;
    CustomSpinner startPlaceSpinner;
    CustomSpinner endPlaceSpinner;
    /**
     * Receives the list that loadMyPlaces reads, through setPlacesList. The spinners use their own
     * list, placesList, which setupPlaceSpinners loads separately.
     */
    private List<SavedPlace> placesListCopy;
    public RelativeLayout mqttStatusLayout;
    LatLng startLatLng;
    LatLng endLatLng;
    public TextView drivingModeText;
    TextView infoLabel;
    TextView altitudeDifference;
    public AlertDialog loadingDialog;
    public ImageButton zoomInButton;
    public ImageButton zoomOutButton;
    /**
     * Start and end coordinates from the autocomplete pickers or the My Places spinners.
     * startRouteSearch searches only when all four are non-null.
     */
    Double startLatitude;
    Double startLongitude;
    Double endLatitude;
    Double endLongitude;
    public ImageView altimeterUpImage;
    public ImageView altimeterDownImage;
    public Boolean hasDestination;
    public Boolean hasOrigin;
    public TextView shareLiveTrackButton;
    public GroupSelectionFragment chatFragment;
    public ImageView imageView;
    /**
     * Set by RouteDrawTask once a route has been drawn. Nothing reads it.
     */
    public boolean flagUnused = false;
    public ImageView button5;
    public MqttManager mqttClient;
    public GroupManager groupManager;
    /**
     * Time of the first fix, taken while averageAltitude is still 0.0. checkAltitudeSamples
     * measures its 15-minute and 60-minute windows from this moment.
     */
    public long firstAltitudeTime;
    public SharedPreferences settingsPrefs;
    public SharedPreferences mqttPrefs;
    public TextView polylineButton;
    RadioGroup vehicles;
    public LinearLayout shareLayout;
    public LinearLayout userInfoLayout;
    /**
     * Route start and end coordinates. Place pickers, spinners, loaded tracks and the first live
     * broadcast fix all write them.
     */
    public double routeStartLat;
    public double routeStartLng;
    public double routeEndLat;
    public double routeEndLng;
    public ImageButton shareMainButton;
    public RecyclerView livePeopleList;
    public TextView closeUserInfoButton;
    TrackingDialog welcomeDialog;
    public ImageView stopTrackingButton;
    SlidingUpPanelLayout slidingLayout;
    String[] spinnerItems;
    public ImageView playPauseButton;
    public TextView titleText;
    String startTimeText;
    String elapsedText;
    public LinearLayout rightLayout;
    ImageView pausePlayImage;
    private LocationManager locationManager;
    public ChatController chatPanel;
    private TextView speedText;
    /**
     * Epoch milliseconds that elapsed time is measured from. onCreate sets it to now, and
     * loadTrackPoints replaces it with the time of the first stored point.
     */
    public long startTime;
    public LivePeopleAdapter livePeopleAdapter;
    SignUpDialog networkChecker;
    public Double lastLongitude;
    List<SavedPlace> placesList;
    public Double lastLatitude;
    public SharedPreferences.Editor updatePrefsEditor;
    public MapHelper geoHelper;
    /**
     * Sum of the stored point distances of the current track. showMeterFragment and the meter
     * update in the location receiver refresh it.
     */
    public double totalDistance;
    public GoogleMap googleMap;
    BroadcastReceiver locationReceiver;
    BroadcastReceiver controllerReceiver;
    BroadcastReceiver angleReceiver;
    /**
     * Position before the latest broadcast fix. Together with currentLatitude/currentLongitude it
     * gives the segment used for distance recording and for moving the route marker.
     */
    public double prevLatitude;
    public double prevLongitude;
    private TrackingSession.SessionListener sessionListener;
    TextView trackCounter;
    Intent trackingService;
    private SharedPreferences defaultPrefs;
    FirebaseAnalytics firebaseAnalytics;
    public ProgressDialog progressDialog;
    LatLng routeOrigin;
    LatLng routeDestination;
    public TrackDatabase trackDatabase;
    ImageButton mapTypeButton;
    public PolylineOptions routePolyline;
    public ProgressBar progressBar;
    public LinearLayout navigationLayout;
    public ImageButton myLocationButton;
    public ImageButton myPlacesButton;
    public ImageButton navigateButton;
    public LatLng newLatLng;
    public LatLng startLatLngObj;
    /**
     * Points of the track last drawn by loadTrackPoints, in the order the database returns them.
     */
    public List<TrackPoint> trackPoints;
    public MeterScreenFragment meterFragment;
    /**
     * Counts points drawn by loadTrackPoints plus broadcasts received. The location receiver shows
     * the running count in trackCounter.
     */
    public int markerCount = 0;
    /**
     * Latest known position. It comes from broadcasts, the intent extras or the fused last-known
     * location, and stays null until one of these arrives. Sharing, route search and publishing
     * all wait for it.
     */
    public Double currentLatitude = null;
    public Double currentLongitude = null;
    public String speedMode = "low_speed";
    /**
     * Directions query parameter. The driving/walking radio group switches it, and
     * startRouteSearch stores it with the route.
     */
    public String travelMode = "mode=driving";
    public String trackTimestamp = "";
    public String speedUnit = "km/h";
    public Double startLongitudeValue = null;
    public Double startLatitudeValue = null;
    /**
     * Lengths in km of broadcast moves longer than 0.01 km, appended by recordDistance in the
     * location receiver.
     */
    public List<Double> distanceList = new ArrayList<>();
    public List<Integer> al = new ArrayList<>(); // altitude list
    public List<Float> sl = new ArrayList<>(); // speed list
    /**
     * True while the meter fragment is on screen. The location receiver feeds the meter only in
     * this state, and back closes the meter first.
     */
    public boolean meterShown = false;
    /**
     * Track id read from "mytrack"; -1 means no track is stored. Several methods read it again
     * before use.
     */
    public int savedTrackId = -1;
    public String waitingTimeText = "";
    public int selectedIndex = -1;
    /**
     * Set by hidePolyline and cleared by showPolyline. loadTrackPoints draws per-point speed and
     * waiting markers only while this is true.
     */
    public boolean isPaused = false;
    /**
     * Open map-type chooser. It becomes null once an item is picked or the dialog is dismissed.
     */
    Dialog mapTypeDialog = null;
    /**
     * Marker for the latest stored point, placed by loadTrackPoints.
     */
    public Marker currentMarker = null;
    Marker startMarker = null;
    Marker endMarker = null;
    /**
     * Raised at start and by the watchdog after 30 s without a touch. onLocationChanged consumes
     * it for a one-time check that the fix is still on screen.
     */
    boolean needsCameraCentre = true;
    /**
     * Updated on every touch of the map frame. runStaleCheck compares against it.
     */
    long lastActivityTime = System.currentTimeMillis();
    /**
     * True until a track start is known. The first broadcast fix then records the start values and
     * places the start marker. loadTrack and loadTrackPoints clear it for stored tracks, so later
     * fixes only extend the track.
     */
    boolean first = true;
    /**
     * Set by loadTrackPoints when a track is continued. The next GPS fix stores a bridging point
     * from lastTrackLatLng and clears the flag.
     */
    boolean continuingTrack = false;
    /**
     * Timestamp and id of the continued track's last stored point. onLocationChanged uses them to
     * record the gap as a waiting time.
     */
    long lastTimestamp = 0L;
    int currentTrackId = 0;
    LatLng lastTrackLatLng = null;
    /**
     * Set by endTrack so that later suspendTrack calls, including the one in onDestroy, leave an
     * ended track "off".
     */
    boolean isStopped = false;
    /**
     * Set in onPause so that the next onResume runs onMapReady again. onMapReady clears it.
     */
    boolean isSuspended = false;
    // The watchdog and clock threads, interrupted in onDestroy.
    Thread watchdogThread;
    Thread clockThread;
    // The default handler before onCreate installed this one; uncaughtException hands on to it.
    Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Last speed as a whole-number string in the chosen unit, or "0" when the fix has no speed.
     * The route marker update parses it as a float.
     */
    String speedValue = "0";
    /**
     * False until the first fix has filled the altitude label and taken the baseline for altitude
     * change.
     */
    Boolean altitudeReady = Boolean.FALSE;
    int lastAltitudeFeet = 0;
    int altitudeDelta = 0;
    /**
     * Earliest time of the next altitude-change refresh. It is set one minute after each refresh,
     * so the change readout updates at most once a minute.
     */
    long nextAltitudeUpdate = 0L;
    /**
     * Stays -1.0 until onLocationChanged receives its first GPS fix. Centring, nearby places and
     * the share dialog treat -1.0 as "no fix yet".
     */
    double lastLatitudeFix = -1.0;
    double lastLongitudeFix = -1.0;
    long lastFixTime = 0L;
    /**
     * Mean of at most six early altitude samples. A value of exactly 0.0 also marks the first fix
     * in onLocationChanged.
     */
    public double averageAltitude = 0.0;
    /**
     * Throttle stamp for publishLocation's 30 s interval. onLocationChanged also uses it as the
     * gate for adding altitude history after 60 s.
     */
    public long lastMqttPublish = 0L;
    /**
     * Feet gained over the latest 15- or 60-minute window, as computed by checkAltitudeSamples.
     */
    public int trendUp = 0;
    public int trendDown = 0;
    /**
     * altitudeSamples holds the few early readings behind averageAltitude. altitudeHistory gets
     * one reading per qualifying fix for the trend windows.
     */
    List<Double> altitudeSamples = new ArrayList<>();
    List<Double> altitudeHistory = new ArrayList<>();
    /**
     * Cleared when a location had to be queued offline. The next online publish then sends the
     * queue instead of the current position.
     */
    boolean firstPublish = true;
    /**
     * handleMqttMessage drops location-update messages while this is true.
     */
    boolean locationBusy = false;
    /**
     * Mirrors the sliding chat panel. It decides whether back collapses the panel and whether new
     * chat messages scroll or count as unread.
     */
    public boolean panelExpanded = false;
    /**
     * True until the first GPS fix has moved the camera to zoom 15.
     */
    boolean firstCameraMove = true;
    /**
     * Altitude of the latest fix, handed to the share dialog.
     */
    double altitude = 0.0;

    /**
     * The constructor sets no fields; all state comes from the declared initial values, onCreate
     * and the lifecycle methods.
     */
    public MapsActivityForMaps() {
        new HashMap<>();
        new ArrayList<>();
        System.currentTimeMillis();
    }

    /**
     * The exit dialog opened here asks for confirmation, and only its Yes button runs
     * stopTrackingAndExit.
     */
    private void onStopClick(View view){
        runOnUiThread(()->{showExitDialog();});
    }

    private void showMeterOnUi(){
        showMeterFragment();
    }

    private void onMeterClick(View view){
        runOnUiThread(()->{showMeterOnUi();});
    }

    private void onSpeedMeterClick(View view){
        runOnUiThread(()->{showMeterFragment();});
        Log.d("meters","activity back");
    }

    /**
     * onMapReady is called once the map in R.id.map is ready. googleMap stays null until then, so
     * map calls made earlier depend on their null checks.
     */
    private void initMapFragment(){
        ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    private void onNavigationClick(View view){
        toggleNavigationLayout();
    }

    private void onMyLocationClick(View view){
        centerOnCurrentLocation();
    }

    /**
     * The play/pause button picks between this method and showPolyline by
     * groupManager.isPolylineOn(). Each also flips isPaused and swaps the icon to match.
     */
    private void hidePolyline(){
        groupManager.setPolylineOn(googleMap,true);
        isPaused = true;
        pausePlayImage.setImageBitmap(geoHelper.loadResourceBitmap(R.drawable.ic_play));
    }

    private void showPolyline(){
        groupManager.setPolylineOn(googleMap,false);
        isPaused = false;
        pausePlayImage.setImageBitmap(geoHelper.loadResourceBitmap(R.drawable.ic_pause));
    }

    private void onShareLiveClick(View view){
        toggleLiveShare();
    }

    /**
     * Adds one marker per saved place, titled with its name and carrying its address as the
     * snippet. Locations are stored as text with the coordinates inside parentheses; for example
     * "(31.5,74.3)" yields latitude 31.5 and longitude 74.3. A category icon replaces the default
     * marker only when the place has an icon set.
     */
    private void loadMyPlaces(){
        List<SavedPlace> places = trackDatabase.getAllPlaces();
        setPlacesList(places);
        for (int i= 0; i<places.size(); i++){
            MarkerOptions options = new MarkerOptions();
            Log.d("Places=>", "Address " + places.get(i).getAddress());
            Log.d("Places=>","Catagory "+places.get(i).getCategory());
            Log.d("Places=>", "Location " + places.get(i).getLocation());
            Log.d("Places=>", "Name " + places.get(i).getName());
            Log.d("Places=>", "ID " + places.get(i).getId());
            Log.d("Places=>", "--------------------------------------");

            options.title(places.get(i).getName());
            options.snippet(places.get(i).getAddress());
            String loca = places.get(i).getLocation();
            //remove brackets from location
            String temp = loca.substring(loca.indexOf("(") + 1, loca.indexOf(")"));
            // index 0 for latitude // index 1 for longitude
            String[] parts = temp.split(",");
            options.position(new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])));
            if (places.get(i).getIcon()!=null) {
                options.icon(BitmapDescriptorFactory.fromBitmap(MapHelper.toBitmap(getResources().getDrawable(
                        MapHelper.getMarkerIconRes(places.get(i).getCategory())))));
            }
            googleMap.addMarker(options);
        }
    }

    /**
     * Runs only after onLocationChanged has seen a GPS fix. The target is
     * currentLatitude/currentLongitude at zoom 16, animated over 2 s.
     */
    private void centerOnCurrentLocation(){
        if (lastLatitudeFix!=-1.0 && lastLongitudeFix!=-1.0){
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLatitude,currentLongitude),16.0F),2000,null);
        }
    }

    private void toggleNavigationLayout(){
        if (navigationLayout.getVisibility() == View.VISIBLE)
            navigationLayout.setVisibility(View.GONE);
        else
            navigationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Formats the time since startTime as h:m:s without padding: 3,725,000 ms gives "1:2:5", and
     * hrs = 3725/3600 ≈ 1.03. With start and current positions known, it saves the start in
     * "fragment_update", reads the track id, sums the stored distances and opens
     * MeterScreenFragment with the averages from getAverageSpeeds. Where hrs or the distance is
     * not positive, it substitutes 0.0 for the distance or for the paused-corrected average.
     */
    private void showMeterFragment(){
        long timediff = System.currentTimeMillis() - startTime;
        Log.d("Time haibhaii ", "First Time Difference " + startTime);
        Log.d("Time haibhaii ", "First Time Difference " + timediff);

        long seconds = (long) (timediff / 1000) % 60;
        long minutes = (long) ((timediff / (1000 * 60)) % 60);
        long hours = (long) ((timediff / (1000 * 60 * 60)) % 24);
        String elapsedTime = hours + ":" + minutes + ":" + seconds;
        double hrs = (double) (timediff / 1000) / 3600; // for calculation of speed in hours
        meterShown = true;
        elapsedText = elapsedTime;
        if (startLatitudeValue!=null && startLongitudeValue!=null && currentLatitude!=null && currentLongitude!=null)
        {
            updatePrefsEditor.putString("StartLatitude", String.valueOf(startLatitudeValue));
            updatePrefsEditor.putString("StartLongitude", String.valueOf(startLongitudeValue));
            updatePrefsEditor.commit(); // commit changes
            SharedPreferences trackPrefs = getSharedPreferences("mytrack", MODE_PRIVATE);
            savedTrackId = (int) trackPrefs.getLong("id", -1);
            // No stored track: the meter stays closed and meterShown goes back to false.
            if (savedTrackId == -1) {
                meterShown = false;
                return;
            }
            totalDistance = geoHelper.sumValues(trackDatabase.getPointDistances(savedTrackId));
            // Each branch replaces the meters container, adds it to the back stack and hides the
            // right-hand action-bar buttons. onBackPressed removes the fragment and shows the
            // buttons again.
            if(hrs>0 && totalDistance>0) {
                double[] averageSpeeds = getAverageSpeeds();
                meterFragment = new MeterScreenFragment(MapsActivityForMaps.this, startTime,
                        startTimeText,  elapsedText, totalDistance, averageSpeeds[0], averageSpeeds[1]);
                getSupportFragmentManager().beginTransaction().replace(R.id.meters_fragment, meterFragment).addToBackStack(null).commit();
                rightLayout.setVisibility(View.GONE);
            }
            else if(totalDistance>0 && hrs<=0){
                double[] averageSpeeds = getAverageSpeeds();
                meterFragment = new MeterScreenFragment(MapsActivityForMaps.this, startTime,
                        startTimeText,  elapsedText, totalDistance, averageSpeeds[0], 0.0);
                getSupportFragmentManager().beginTransaction().replace(R.id.meters_fragment, meterFragment).addToBackStack(null).commit();
                rightLayout.setVisibility(View.GONE);
            }
            else if(hrs>0 && totalDistance<=0){
                double[] averageSpeeds = getAverageSpeeds();
                meterFragment = new MeterScreenFragment(MapsActivityForMaps.this, startTime,
                        startTimeText,  elapsedText, 0.0, averageSpeeds[0], averageSpeeds[1]);
                getSupportFragmentManager().beginTransaction().replace(R.id.meters_fragment, meterFragment).addToBackStack(null).commit();
                rightLayout.setVisibility(View.GONE);
            }
            else if(hrs<=0 && totalDistance<=0){
                meterFragment = new MeterScreenFragment(MapsActivityForMaps.this, startTime,
                        startTimeText,  elapsedText, 0.0, 0.0, 0.0);
                getSupportFragmentManager().beginTransaction().replace(R.id.meters_fragment, meterFragment).addToBackStack(null).commit();
                rightLayout.setVisibility(View.GONE);
            }
            else{
                meterFragment = new MeterScreenFragment(MapsActivityForMaps.this, startTime,
                        startTimeText,  elapsedText);
                getSupportFragmentManager().beginTransaction().replace(R.id.meters_fragment, meterFragment).addToBackStack(null).commit();
                rightLayout.setVisibility(View.GONE);
            }
        }
        else {
            meterFragment = new MeterScreenFragment(MapsActivityForMaps.this, startTime, startTimeText,  elapsedText);
            getSupportFragmentManager().beginTransaction().replace(R.id.meters_fragment, meterFragment).addToBackStack(null).commitAllowingStateLoss();
            rightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the group list when there is network and a live MQTT connection. With network but no
     * connection, it reconnects and explains with the server-lost dialog. Without network it
     * offers Wi-Fi or mobile data settings.
     */
    private void toggleLiveShare(){
        if (geoHelper.isNetworkAvailable()) {
            if (mqttClient.isConnected()) {
                getSupportFragmentManager().beginTransaction().add(R.id.frame_frag_mqtt, chatFragment).addToBackStack(null).commitAllowingStateLoss();
                rightLayout.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
            } else {
                // Reconnects with the id stored under "joinedas". The server-lost dialog's
                // reconnect button then opens the group list once the client reports connected.
                mqttClient.connect(mqttPrefs.getString("joinedas",""));
                showServerLostDialog();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage(getString(R.string.needinternet))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ConnecttoWIFI), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.ConnecttoMobileData), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens the data-usage settings screen by explicit component name,
                            // started from a new thread.
                            Thread thread = new Thread(() -> {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                                startActivity(intent);
                            });
                            thread.start();

                        }
                    }).setNeutralButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Items come from MapHelper.getMapTypes(). The picked item's name selects the normal,
     * satellite or terrain map; any other name leaves the map type as it was.
     */
    private void showMapTypeDialog(){
        setMapTypeShowing(true);
        MapTypeAdapter mapTypeAdapter = new MapTypeAdapter(MapsActivityForMaps.this,
                MapHelper.getMapTypes());

        mapTypeDialog = ((LovelyChoiceDialog) new LovelyChoiceDialog(this)
                .setTopColorRes(R.color.colorPrimary)
                .setTitle(getResources().getString(R.string.MapType))
                .setIcon(R.drawable.ic_info_outline_white_36dp)
                .setMessage(getResources().getString(R.string.PleaseSelectmaptypefromthefollowing)))
                .setItems(mapTypeAdapter, new LovelyChoiceDialog.OnItemSelectedListener<MapType>(){

                    @Override
                    public void onItemSelected(int position, MapType item) {
                        String name = item.name;
                        if (name == "Normal Map") {
                            Toast.makeText(MapsActivityForMaps.this, name, Toast.LENGTH_SHORT).show();
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            setMapTypeShowing(false);
                        }
                        else if (name == "Satellite Map") {
                            Toast.makeText(MapsActivityForMaps.this, name, Toast.LENGTH_SHORT).show();
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            setMapTypeShowing(false);
                        }
                        else if (name == "Terrain Map") {
                            Toast.makeText(MapsActivityForMaps.this, name, Toast.LENGTH_SHORT).show();
                            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            setMapTypeShowing(false);
                        }
                    }
                }).show();
        // The dismiss listener clears mapTypeDialog, so the next open starts with no dialog held.
        if (mapTypeDialog!=null){
            mapTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    setMapTypeShowing(false);
                    mapTypeDialog = null;
                }
            });
        }
    }

    /**
     * The coordinates go along only after a GPS fix; NearbyPlaces then receives them as "lati" and
     * "longi".
     */
    private void openNearbyPlaces(){
        Log.d("btn_myplaces", "Clicked-->go to intent NearbyPlaces");
        Intent toMyPlaces = new Intent(MapsActivityForMaps.this, NearbyPlaces.class);
        if (lastLatitudeFix != -1.0 && lastLongitudeFix != -1.0) {
            toMyPlaces.putExtra("lati", lastLatitudeFix);
            toMyPlaces.putExtra("longi", lastLongitudeFix);
        }
        startActivity(toMyPlaces);
    }

    private void hidePolylineOnUi(){
        runOnUiThread(()->{hidePolyline();});
    }

    private void showPolylineOnUi(){
        runOnUiThread(()->{showPolyline();});
    }

    /**
     * Asks the fused provider for its cached location. When one exists, it becomes the current
     * position and the camera moves there at zoom 16. Without either location permission the
     * method does nothing. It is called from onMapReady, so googleMap is set by then.
     */
    private void setLastKnownLocation() {
        Log.d("mapsactivity", "setMyLastLocation: excecute, and get last location");
        FusedLocationProviderClient localtion = LocationServices.getFusedLocationProviderClient(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        localtion.getLastLocation().addOnSuccessListener(MapsActivityForMaps.this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    currentLatitude = location.getLatitude();
                    currentLongitude = location.getLongitude();
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLatitude,currentLongitude),16.0F),100,null);
                }
            }
        });
    }

    /**
     * Builds the list both My Places spinners share. Slot 0 is a prompt, either "select a place"
     * or "none found" when the list is empty, and slot i holds place i-1, so three places give
     * four items. Picking slot 2 uses placesList[1] for address, coordinates, marker and camera;
     * slot 0 is ignored.
     */
    private void setupPlaceSpinners() {
        placesList = trackDatabase.getAllPlaces();

        spinnerItems = new String[placesList.size() + 1];
        if (placesList.size() > 0)
            spinnerItems[0] = getResources().getString(R.string.selectaplace);
        else
            spinnerItems[0] = getResources().getString(R.string.myplacenotfound);
        //Add myPlaces List to spinnerItems
        for (int i = 1 ; i < placesList.size()+1 ; i++){
            spinnerItems[i] = placesList.get(i - 1).getName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerItems);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startPlaceSpinner.setAdapter(adapter);
        endPlaceSpinner.setAdapter(adapter);

        startPlaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Filling startAddress makes the next startRouteSearch use this place as its
                // origin instead of the current location.
                if (position != 0) {
                    myPlaceIcon1.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces));
                    int index = position - 1;
                    startAddress = String.valueOf(placesList.get(index).getAddress());
                    startAddressText = String.valueOf(placesList.get(index).getAddress());
                    String loca = placesList.get(index).getLocation();
                    //remove brackets from location
                    String temp = loca.substring(loca.indexOf("(") + 1, loca.indexOf(")"));
                    // index 0 for latitude // index 1 for longitude
                    String[] parts = temp.split(",");
                    startLatLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                    startLatitude = Double.parseDouble(parts[0]);
                    startLongitude = Double.parseDouble(parts[1]);
                    routeStartLat = Double.parseDouble(parts[0]);
                    routeStartLng = Double.parseDouble(parts[1]);
                    startPlaceSpinner.setVisibility(View.GONE);
                    startPlaceFragment.setText(placesList.get(index).getAddress());

                    // Only one start marker is kept: the previous one is removed before its green
                    // (hue 120) replacement is added.
                    if (startMarker != null)
                        startMarker.remove();

                    runOnUiThread(() -> {
                        startMarker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(startLatitude, startLongitude))
                                .title(placesList.get(index).getName())
                                .snippet(placesList.get(index).getAddress())
                                .icon(BitmapDescriptorFactory.defaultMarker(120.0F)));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startLatitude, startLongitude), 15.0F), 1500, null);
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        endPlaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position != 0) {
                    myPlaceIcon2.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces));
                    int index = position - 1;
                    endAddress  = String.valueOf(placesList.get(index).getAddress());
                    String loca = placesList.get(index).getLocation();
                    //remove brackets from location
                    String temp = loca.substring(loca.indexOf("(") + 1, loca.indexOf(")"));
                    // index 0 for latitude // index 1 for longitude
                    String[] parts = temp.split(",");
                    endLatLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                    endLatitude = endLatLng.latitude;
                    endLongitude = endLatLng.longitude;
                    routeEndLat = endLatLng.latitude;
                    routeEndLng = endLatLng.longitude;
                    hasDestination = Boolean.TRUE;
                    endPlaceFragment.setText(String.valueOf(placesList.get(index).getAddress()));
                    endPlaceSpinner.setVisibility(View.GONE);

                    // Only one end marker is kept; its replacement uses the red default hue 0.
                    if (endMarker != null)
                        endMarker.remove();

                    runOnUiThread(() -> {
                        endMarker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(endLatitude, endLongitude))
                                .title(placesList.get(index).getName())
                                .snippet(placesList.get(index).getAddress())
                                .icon(BitmapDescriptorFactory.defaultMarker(0.0F)));

                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(endLatitude, endLongitude), 15.0F), 1500, null);
                    });

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Closing either dropdown hides its spinner again and restores the unselected icon, which
        // keeps the onMyPlace1Click and onMyPlace2Click toggles in step.
        startPlaceSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {

            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                startPlaceSpinner.setVisibility(View.GONE);
                myPlaceIcon1.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces));
            }
        });

        endPlaceSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {

            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                endPlaceSpinner.setVisibility(View.GONE);
                myPlaceIcon2.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces));
            }
        });
    }

    /**
     * Keeps panelExpanded in step with the chat panel. Collapsing resets the chat's typing state
     * and disables recording, while any other state scrolls the chat back to its saved position.
     * Tapping the faded area collapses the panel.
     */
    private void setupSlidingPanel(){
        slidingLayout = findViewById(R.id.sliding_layout);
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {
                if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)){
                    panelExpanded = false;
                    chatPanel.setTypingState(false);
                    chatPanel.setRecordingEnabled(false);
                } else {
                    panelExpanded = true;
                    chatPanel.scrollToSavedPosition();
                }
            }
        });
        slidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    /**
     * Drops a closed group from the client's member list and refreshes the group list. A name the
     * client does not hold is ignored.
     */
    private void removeGroup(String groupName){
        if (mqttClient.containsMember(groupName)){
            mqttClient.removeMember(groupName);
            chatFragment.refreshList();
        }
    }

    /**
     * Runs from onCreate before the views that use groupManager, chatFragment and mqttClient are
     * wired; the live-people adapter, for one, reads groupManager.getPeople(). isJoined is reset
     * to false at every start. When an id is still stored under "joinedas", the share flow starts
     * at once.
     */
    private void initMqtt(){
        groupManager = new GroupManager(MapsActivityForMaps.this);
        chatFragment = new GroupSelectionFragment(MapsActivityForMaps.this);
        ((FrameLayout) findViewById(R.id.frame_frag_mqtt)).bringToFront(); //bring chat panel to front
        mqttPrefs = getSharedPreferences("mqtt",MODE_PRIVATE);
        SharedPreferences.Editor edit = mqttPrefs.edit();
        edit.putBoolean("isJoined",false);
        edit.commit();

        shareLiveTrackButton = findViewById(R.id.btn_sharelivetrack);
        shareLiveTrackButton.setOnClickListener(view -> onShareLiveClick(view));

        mqttClient = new MqttManager(MapsActivityForMaps.this);
        geoHelper = new MapHelper(this); // toggleLiveShare reads it before onCreate makes it
        //connect at startup if previously joined
        if (!mqttPrefs.getString("joinedas", "").equals(""))
            toggleLiveShare();
    }

    /**
     * Starts a fresh track. It forces "low_speed" mode, stamps trackTimestamp with the current
     * milliseconds and has scheduleTrackStart insert the database row and start the service 1.5 s
     * later. The progress bar is shown while no position is known, but only if it is currently
     * INVISIBLE.
     */
    private void resetSettings()
    {
        SharedPreferences.Editor prefEditor = getSharedPreferences("Settings", MODE_PRIVATE).edit();

        if (prefEditor == null) {
            prefEditor.putBoolean("ShowLatLong", false);
            prefEditor.putBoolean("show_markers", false);
            prefEditor.putBoolean("measurement", false);

            prefEditor.putInt("range1_cycle", 8);
            prefEditor.putInt("range2_cycle", 20);
            prefEditor.putInt("range3_cycle", 32);
            prefEditor.putInt("range4_cycle", 44);
            prefEditor.putInt("range5_cycle", 56);

            prefEditor.putInt("range1_low_speed", 26);
            prefEditor.putInt("range2_low_speed", 65);
            prefEditor.putInt("range3_low_speed", 104);
            prefEditor.putInt("range4_low_speed", 143);
            prefEditor.putInt("range5_low_speed", 182);

            prefEditor.putInt("range1_high_speed", 45);
            prefEditor.putInt("range2_high_speed", 113);
            prefEditor.putInt("range3_high_speed", 182);
            prefEditor.putInt("range4_high_speed", 250);
            prefEditor.putInt("range5_high_speed", 318);

            prefEditor.putInt("range1_flying", 156);
            prefEditor.putInt("range2_flying", 390);
            prefEditor.putInt("range3_flying", 624);
            prefEditor.putInt("range4_flying", 858);
            prefEditor.putInt("range5_flying", 1092);

            prefEditor.putString("loc_unit", "lat_long");
            prefEditor.putString("mode", "low_speed");
            prefEditor.putString("speed_unit", "km/h");
            prefEditor.putString("driving_mode", "rural");
            prefEditor.putString("temp_unit", "celsius");
            prefEditor.putString("elevation", "place_marker");
            prefEditor.putString("language", "en");

            prefEditor.commit();
        }
        // Whatever mode was stored before, a fresh track always starts in low-speed mode.
        prefEditor.putString("mode", "low_speed");
        prefEditor.commit();
        speedMode = "low_speed";
        trackTimestamp = "" + System.currentTimeMillis();
        scheduleTrackStart(trackTimestamp);
        if(progressBar.getVisibility() == View.INVISIBLE) {  // GPS not yet found
            if (currentLatitude == null || currentLongitude == null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            Log.i("Progress Bar", "Thread start");
        }
    }

    /**
     * Opens the share dialog with the last GPS fix, its altitude and its fix time. It needs
     * currentLatitude/currentLongitude first and otherwise asks the user to wait.
     */
    private void showTrackSummary(){
        if (currentLatitude!= null && currentLongitude!=null) {
            Dialog trackStatsDialog = new ShareLocationDialog(MapsActivityForMaps.this,
                    getSupportFragmentManager(),
                    lastLatitudeFix,
                    lastLongitudeFix,
                    altitude,
                    lastFixTime);
            trackStatsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            trackStatsDialog.show();
            shareLayout.setVisibility(View.GONE);
        }
        else
            Toast.makeText(getApplicationContext(),"Please wait until system finds current location",Toast.LENGTH_SHORT).show();
    }

    /**
     * onMapReady offers this for a track in "suspend" state. Continue calls loadTrack(trackId,
     * true), which passes isContinuing on to TrackLoadTask. Start new turns the old track off and
     * begins another through startNewTrack.
     */
    private void showSuspendedDialog(final int trackId){
        final ChatMessageReceiver suspendTrackDialog = new ChatMessageReceiver(MapsActivityForMaps.this);
        suspendTrackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        suspendTrackDialog.setContentView(R.layout.alertcustomdialog);
        suspendTrackDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView dialog_title = suspendTrackDialog.findViewById(R.id.txt_title);
        dialog_title.setText(getResources().getString(R.string.previousnotclosedproperly));

        TextView dialog_messsage = suspendTrackDialog.findViewById(R.id.txt_messsage);
        dialog_messsage.setText(getResources().getString(R.string.suspendmsg));

        Button continueTrackBtn = suspendTrackDialog.findViewById(R.id.btn1);
        continueTrackBtn.setText(getResources().getString(R.string.continueprevious));
        continueTrackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                loadTrack(trackId, true);
                suspendTrackDialog.dismiss();
            }
        });

        Button startNewTrackBtn = suspendTrackDialog.findViewById(R.id.btn2);
        startNewTrackBtn.setText(getResources().getString(R.string.startnewtrack));
        startNewTrackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewTrack();
                suspendTrackDialog.dismiss();
            }
        });

        suspendTrackDialog.setListener(new ChatMessageReceiver.MessageListener() {
            @Override
            public void onMessage(String message, ArrayList<String> selectedMarker_map) {
            }
        });

        suspendTrackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        suspendTrackDialog.show();
    }

    /**
     * Explains a lost MQTT connection. Cancel just closes the dialog. Reconnect opens the group
     * list only when the client is connected by then.
     */
    private void showServerLostDialog(){
        Dialog dg = new Dialog(this);
        dg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dg.setContentView(R.layout.dialog_serverlost);
        dg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView cancelBtn = dg.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dg.dismiss();
            }
        });

        TextView reconnectBtn = dg.findViewById(R.id.btn_reconnect);
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mqttClient.isConnected() && !chatFragment.isAdded()){ // the group list may show already (isfromShare)
                    getSupportFragmentManager().beginTransaction().add(R.id.frame_frag_mqtt, chatFragment).addToBackStack(null).commit();
                    rightLayout.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                }
                dg.dismiss();
            }
        });

        dg.show();
    }

    /**
     * Returns {overall, moving} average speeds for the stored track. Overall is the total stored
     * distance over the hours since the track's start time; moving is the same distance over those
     * hours minus the paused hours from getTrackHours. For example, 12 over 2 h with 0.5 h of
     * waits gives 6 and 8 per hour. Returns null when no track id is stored.
     */
    private double[] getAverageSpeeds(){
        SharedPreferences trackPrefs = getSharedPreferences("mytrack", MODE_PRIVATE);
        savedTrackId = (int) trackPrefs.getLong("id", -1);
        if (savedTrackId == -1){
            return null;
        }
        long seconds = (System.currentTimeMillis()-trackDatabase.getTrackStartTime(savedTrackId))/1000;
        double trackHours = ((double)seconds/3600);
        return new double[]{geoHelper.sumValues(trackDatabase.getPointDistances(savedTrackId))/trackHours,
                geoHelper.sumValues(trackDatabase.getPointDistances(savedTrackId))/(trackHours-getTrackHours(savedTrackId))};
    }

    private void showLocationHelp(){
        SpannableString text = new SpannableString(getResources().getString(R.string.shareLocationHelp));

        Drawable d = getResources().getDrawable(R.drawable.ic_staticlocation_18);
        d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        text.setSpan(span,text.toString().indexOf("@111"),text.toString().indexOf("@111")+4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        Drawable d2 = getResources().getDrawable(R.drawable.ic_live_location_18);
        d2.setBounds(0,0,d2.getIntrinsicWidth(),d2.getIntrinsicHeight());
        span = new ImageSpan(d2, ImageSpan.ALIGN_BOTTOM);
        text.setSpan(span,text.toString().indexOf("@222"),text.toString().indexOf("@222")+4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        LovelyInfoDialog builder;
        builder = (LovelyInfoDialog) ((LovelyInfoDialog)((LovelyInfoDialog)new LovelyInfoDialog(this, R.style.EditTextTintThemee)
                .setTopColorRes(R.color.colorPrimaryDark)
                .setNotShowAgainOptionEnabled(5)
                .setNotShowAgainOptionChecked(false)
                .setTopTitle(getResources().getString(R.string.impotantguide))
                .setTitle(R.string.locationsharing)
                .setTopTitleColor(getResources().getColor(R.color.black)))
                .setTopTitleColor(getResources().getColor(R.color.white)))
                .setConfirmButtonColor(getResources().getColor(R.color.dialogConfirm))
                .setMessage(text);
        builder.show();
    }

    /**
     * Total paused time of a track in hours. It sums end minus start over all waiting-time
     * records, truncates to whole seconds and divides by 3600: waits of 600,000 and 1,200,000 ms
     * give 1800 s, or 0.5 h. Any exception yields 0.0, so the moving average then uses the full
     * time. It opens its own TrackDatabase instance.
     */
    private double getTrackHours(int id){
        long up;
        try {
            TrackDatabase database = new TrackDatabase(MapsActivityForMaps.this);
            List<TimingData> timingData = database.getWaitingTimes(id);

            long total_time_track = 0; // total time variable

            for (int i = 0; i < timingData.size(); i++) {
                long time = timingData.get(i).getEndTime() - timingData.get(i).getStartTime(); // get difference of times
                total_time_track += time; // add to total_time_track
            }
            up = total_time_track / (1000);
        }
        catch (Exception e){
            e.printStackTrace();
            return 0.0;
        }
        return ((double) up)/((double)3600);
    }

    /**
     * Length in ms of the waiting period that starts exactly at pointTime. It returns 0 when no
     * record matches, and with several matches the last one wins.
     */
    private long getPauseDuration(long pointTime, long trackId){
        List<TimingData> timingData = trackDatabase.getWaitingTimes(trackId);
        long duration = 0L;
        for (int i = 0; i < timingData.size(); i++) {
            if (pointTime == timingData.get(i).getStartTime()) {
                duration = timingData.get(i).getEndTime() - timingData.get(i).getStartTime();
            }
        }
        return duration;
    }

    /**
     * Turns any stored track "off" before resetSettings inserts the new one, so at most one track
     * is left unfinished.
     */
    private void startNewTrack(){
        SharedPreferences trackPrefs = getSharedPreferences("mytrack", MODE_PRIVATE);
        if (trackPrefs != null)
        {
            int id = (int) trackPrefs.getLong("id", -1);
            if (id != -1)
            {
                trackDatabase.setTrackStatusOff(id);
            }
        }
        resetSettings();
    }

    /**
     * Inserts the track row with the start timestamp and the current milliseconds, and stores the
     * new id under "mytrack"/"id", which every other track method reads. The id is committed
     * before the service starts.
     */
    private void startTrackingService(String timestamp) {
        //store id in shared prefs
        SharedPreferences.Editor trackEditor = getSharedPreferences("mytrack",MODE_PRIVATE).edit();
        trackEditor.putLong("id", trackDatabase.insertTrack(timestamp, ""+System.currentTimeMillis()));
        trackEditor.commit();
        startService(trackingService);
    }

    private void showExitDialog(){
        new MaterialStyledDialog.Builder(this)
                .setTitle(getResources().getString(R.string.ExitTracking))
                .setDescription(getResources().getString(R.string.wanttoexit))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.colorPrimaryDark)
                .setPositive(getResources().getString(R.string.optin_yesbtn), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        dialog.dismiss();
                        stopTrackingAndExit();
                    }
                })
                .setNegative(getResources().getString(R.string.No), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void addStartMarker(LatLng lng){
        googleMap.addMarker(new MarkerOptions().position(lng).icon(BitmapDescriptorFactory
                .fromBitmap(MapHelper.toBitmap(getResources().getDrawable(R.drawable.ic_white_dot_outline))))
                .title("Starting Point"));
    }

    // re-centres the camera again once the user has been idle for 30 seconds
    private void runStaleCheck(){
        // The catch sets the interrupt flag again, so the loop condition ends the thread after
        // onDestroy interrupts it.
        while (!Thread.currentThread().isInterrupted()){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
            // Resetting lastActivityTime raises the flag at most once per 30 s without touches.
            if (System.currentTimeMillis() - lastActivityTime > 30000){
                lastActivityTime = System.currentTimeMillis();
                needsCameraCentre = true;
            }
        }
    }

    /**
     * While the panel is open the chat scrolls to the new message; while it is collapsed the
     * unread count goes up instead.
     */
    private void notifyChatMessage(){
        if (panelExpanded)
            chatPanel.scrollToBottom();
        else
            chatPanel.incrementUnread();
    }

    private void initOnUi() {
        initMqtt();
    }

    /**
     * When the landing activity's ad reports loaded, NearbyPlaces opens at once. Otherwise a held
     * home-screen interstitial is shown, and NearbyPlaces opens when the user dismisses it. With
     * no ad held, or on any exception, NearbyPlaces opens directly.
     */
    private void onMyPlacesClick(View view){
        Log.d("btn_myplaces", "Clicked-->" + view.getId());
        try {
            if (LandingActivity.getInstance().fbInterstitialAd.isAdLoaded()){
                openNearbyPlaces();
            } else if (HomeScreenActivity.getInstance().interstitialAd != null) {
                HomeScreenActivity.getInstance().interstitialAd.show(MapsActivityForMaps.this);
                HomeScreenActivity.getInstance().interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        openNearbyPlaces();
                        Log.d("Admob_Start", "The ad was dismissed.");
                        // The used ad is dropped and a new one is requested, since an interstitial
                        // can be shown only once.
                        HomeScreenActivity.getInstance().interstitialAd = null;
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "onAdClosed");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Method");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "HomePageAM");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                        HomeScreenActivity.getInstance().loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("Admob_Start", "The ad failed to show.");
                        HomeScreenActivity.getInstance().interstitialAd = null;
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "AdFailedToShow_" + adError.getCode());
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Method");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "HomePageAM");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("Admob_Start", "The ad was shown.");
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "onAdShowed");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Method");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "HomePageAM");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    }
                });
            } else {
                openNearbyPlaces();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            openNearbyPlaces();
        }
    }

    private void onShareLocationClick(View view){
        showTrackSummary();
    }

    private void onMapTypeClick(View view){
        showMapTypeDialog();
    }

    /**
     * Toggles the start spinner. Showing it also opens its dropdown with performClick and switches
     * the icon to the selected one.
     */
    private void onMyPlace1Click(View view){
        if (startPlaceSpinner.getVisibility() == View.VISIBLE) {
            startPlaceSpinner.setVisibility(View.GONE);
            myPlaceIcon1.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces));
        } else {
            startPlaceSpinner.setVisibility(View.VISIBLE);
            startPlaceSpinner.performClick();
            myPlaceIcon1.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces_selected));
        }
    }

    private void onMyPlace2Click(View view){
        if (endPlaceSpinner.getVisibility() == View.VISIBLE) {
            endPlaceSpinner.setVisibility(View.GONE);
            myPlaceIcon2.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces));
        } else {
            endPlaceSpinner.setVisibility(View.VISIBLE);
            endPlaceSpinner.performClick();
            myPlaceIcon2.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces_selected));
        }
    }

    private void onRouteButtonClick(View view){
        try{
            startRouteSearch();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Every touch counts as activity for the idle watchdog and closes the share and navigation
     * panels. Returning false lets the touch pass on to the map below.
     */
    private boolean onFrameTouch(View view,MotionEvent event){
        lastActivityTime = System.currentTimeMillis();
        if (shareLayout.getVisibility() == View.VISIBLE){
            shareLayout.setVisibility(View.GONE);
        }
        if (navigationLayout.getVisibility() == View.VISIBLE) {
            navigationLayout.setVisibility(View.GONE);
        }
        return false;
    }

    private void showLandingAd(){
        LandingActivity.getInstance().fbInterstitialAd.show();
        Bundle bundle2 = new Bundle();
        bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "ShowOnTracking");
        bundle2.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Method");
        bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "LandingPageFB");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle2);
    }

    private void onBackButtonClick(View view){
        onBackPressed();
    }

    /**
     * startRouteSearch shows this when there is no network. Its neutral button closes the whole
     * activity.
     */
    public void showInternetDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(getResources().getString(R.string.Youneedinternetconnectivity))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ConnecttoWIFI), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.ConnecttoMobileData), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Thread thread = new Thread(() -> {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                            startActivity(intent);
                        });
                        thread.start();

                    }
                }).setNeutralButton(getResources().getString(R.string.Quit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Defers startTrackingService by 1.5 s on the calling thread's looper.
     */
    public void scheduleTrackStart(String start){
        new Handler().postDelayed(()-> startTrackingService(start), 1500);
    }

    /**
     * Marks the stored track "on" in the database and "stats" as "on" in Settings, then starts the
     * tracking service. suspendTrack and endTrack do the reverse.
     */
    public void resumeTrack(){
        SharedPreferences trackPrefs = getSharedPreferences("mytrack", MODE_PRIVATE);
        if (trackPrefs != null)
        {
            int id = (int) trackPrefs.getLong("id", -1);
            if (id != -1)
            {
                trackDatabase.setTrackStatusOn(id);
            }
        }
        SharedPreferences.Editor settingsEditor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        settingsEditor.putString("stats", "on");
        settingsEditor.commit();
        startService(trackingService);
    }

    public void refreshLivePeople(){
        livePeopleAdapter.notifyDataSetChanged();
    }

    public void setMapTypeShowing(boolean showing){
        if (!showing)
            mapTypeDialog = null;
    }

    /**
     * Makes at most one attempt per 30 s. The stamp is taken before the checks, so a skipped call
     * still waits a full interval. When joined, it sends "msg;<joinedas>;<lat>;<lng>" to the
     * stored group, for example "msg;u1;31.5;74.3", and queues the message while offline. The
     * first call after coming back online publishes the queue and returns, so the current position
     * goes out one interval later.
     */
    public void publishLocation(Double lat, Double lng){
        if (Math.abs(System.currentTimeMillis() - lastMqttPublish) > 30000) {
            lastMqttPublish = System.currentTimeMillis();
            if (mqttPrefs ==null) {
                Log.d("calculatemqtt", "prefs null");
                return;
            }
            if (currentLatitude == null || currentLongitude == null) {
                Log.d("calculatemqtt", "no location");
                return;
            }
            if (mqttClient.isBusy()){
                Log.d("calculatemqtt","paused");
                return;
            }
            if (mqttPrefs.getBoolean("isJoined",false)) {
                String message = "msg;" + mqttPrefs.getString("joinedas", "") + ";" + lat + ";" + lng;
                if (mqttClient.isOnline()) {
                    Log.d("calculatemqtt", "connected internet");
                    if (!firstPublish) {
                        // messages queued while offline go out first
                        Log.d("calculatemqtt","publishing previous");
                        groupManager.publishPrevious(this);
                        firstPublish = true;
                        return;
                    }
                    mqttClient.publish(mqttPrefs.getString("groupname", ""), message);
                } else {
                    Log.d("calculatemqtt", "no internet");
                    firstPublish = false;
                    groupManager.queueMessage(mqttPrefs.getString("groupname", ""), message);
                }
            }
        }
    }

    /**
     * Exceptions are logged and ignored, including when meterFragment has not been created yet.
     */
    public void updateMeterCity(String cityName){
        try {
            meterFragment.refreshWeather(cityName);
        } catch (Exception e){e.printStackTrace();}
    }

    public void setPlacesList(List<SavedPlace> placesList){
        this.placesListCopy = placesList;
    }

    public void rejoinGroup(){
        mqttClient.connect(mqttPrefs.getString("joinedas",""));
    }

    /**
     * Reopens a stored track. It sets the track "on" and starts the service, clears the map,
     * redraws any saved route, and starts a fresh polyline at the last stored point. The start and
     * previous coordinates come from the first and last points before TrackLoadTask loads the
     * rest.
     */
    public void loadTrack(int id, boolean isContinuing){
        resumeTrack();
        //clears the google map
        if (googleMap!=null) {
            googleMap.clear();
        }
        try {
            drawSavedRoute();
        } catch (Exception e){e.printStackTrace();}

        try{
            TrackPoint firstPoint = trackDatabase.getFirstPoint(id);
            TrackPoint endPoint = trackDatabase.getLastPoint(id);

            routeStartLat = firstPoint.getLatitude();
            routeStartLng = firstPoint.getLongitude();
            prevLatitude = endPoint.getLatitude();
            prevLongitude = endPoint.getLongitude();

            startLongitudeValue = firstPoint.getLongitude();
            startLatitudeValue = firstPoint.getLatitude();
            first = false;
            newLatLng = new LatLng(prevLatitude, prevLongitude);
            //continue the track from its last point
            routePolyline = new PolylineOptions();
            routePolyline.width(12.0F);
            routePolyline.color(getResources().getColor(R.color.seagreen));
            routePolyline.add(newLatLng);
            googleMap.addPolyline(routePolyline);
            Log.d("trackingcont", "found first and last points");
        } catch (Exception e){
            e.printStackTrace();
            Log.d("trackingcont", " error in finding first and last points");
        }

        new TrackLoadTask(this, id, isContinuing).execute();
        loadingDialog.dismiss();
        // Clearing first makes the next broadcast fix extend this track instead of placing a new
        // start marker.
        first = false;
    }

    /**
     * Any exception while handling a message is logged and dropped, so it is not thrown back to
     * the caller.
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) {
        Log.d("mqttClass", "topic: " + topic + "\nmessage: " + message.toString());
        try {
            handleMqttMessage(googleMap, topic, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse-geocodes to the first result's locality. It returns a fixed fallback name when there
     * is no result, no locality, or an IOException.
     */
    public String getCityName(double lat, double lng){
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses == null || addresses.isEmpty() || addresses.get(0).getLocality() == null) {
                return "Lahore";
            }
            return addresses.get(0).getLocality().toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "Lahore";
        }
    }

    /**
     * Needs at least 15 history entries. After 15 minutes since the first fix, trendUp is the
     * toFeet value of the change between the newest entry and the one 14 before it. After 60
     * minutes, the newest entry is compared with the one 59 before it, and that value replaces the
     * 15-minute one.
     */
    public void checkAltitudeSamples(){
        Log.d("timedifference",""+(System.currentTimeMillis()-firstAltitudeTime));
        if (altitudeHistory.size()<15){
            return;
        }
        if (System.currentTimeMillis()-firstAltitudeTime > 15*60*1000){
            trendUp = (int) geoHelper.toFeet(altitudeHistory.get(altitudeHistory.size()-1) - altitudeHistory.get(altitudeHistory.size()-15));
        }
        if (System.currentTimeMillis()-firstAltitudeTime > 60*60*1000){
            trendUp = (int) geoHelper.toFeet(altitudeHistory.get(altitudeHistory.size()-1) - altitudeHistory.get(altitudeHistory.size()-60));
        }
    }

    /**
     * Messages are classified by mqttClient. The group and chat formats are colon-separated, and
     * the chat body after the first colon is split on ';' as sender;text;recipient. Everything
     * runs on the calling thread except person joins, which use their own thread, and location
     * updates, which go through LocationMessageTask.
     */
    public void handleMqttMessage(GoogleMap map, String topic, MqttMessage message) {
        if (mqttClient.isGroupMessage(message.toString())) {
            Log.d("mqttClass","it is group message");
            String[] parts = message.toString().split(":");
            // Closed-group notice: the fields after the group name are both "0". The client
            // unsubscribes only when this is the group it joined, and the group leaves the list
            // either way.
            if (parts.length>3 && parts[2].equals("0") && parts[3].equals("0")){
                // the group was closed
                if (mqttPrefs.getBoolean("isJoined", false) && mqttPrefs.getString("groupname", "").equals(parts[1])) {
                    mqttClient.unsubscribe(parts[1]);
                }
                removeGroup(parts[1]);
                return;
            }
            // Otherwise the message adds a member entry, with parts[1] as the group name and
            // parts[2] as the person id.
            TrackingInfo item = new TrackingInfo();
            item.setGroupName(parts[1]);
            if (parts.length>2){
                item.setPersonId(parts[2]);
                // The fourth field is read as epoch milliseconds and shown as "dd-MMM-yyyy hh:mm
                // a" in the default time zone. A non-numeric value throws NumberFormatException,
                // which messageArrived logs.
                if (parts.length>3)
                    item.setTag(new SimpleDateFormat("dd-MMM-yyyy hh:mm a").format(new Date(Long.parseLong(parts[3]))));
            }
            mqttClient.addMember(item);
            chatFragment.refreshList();
        } else if (mqttClient.isChatMessage(message.toString())){
            Log.d("mqttClass","it is chat message");
            String[] segments0 = message.toString().split(":")[1].split(";");
            // Known sender: the message is shown only when chatPanel accepts the recipient field
            // for this user's id, and never for the user's own messages.
            int index = groupManager.findPersonIndex(segments0[0]);
            if (index>-1){
                Log.d("mqttClass","user found");
                PersonItem person = groupManager.getPersonAt(index);
                if (chatPanel.isRecipientMatch(segments0[2], mqttPrefs.getString("joinedas", ""))) {
                    Log.d("mqttClass","I can view this");
                    Log.d("mqttClass","my id "+mqttPrefs.getString("joinedas", "")+"msg id "+segments0[0]);
                    if (!mqttPrefs.getString("joinedas", "").equals(segments0[0])) { // prevent self messages
                        chatPanel.addIncomingMessage(segments0[1], person.getName(), person.getAvatar());
                        notifyChatMessage();
                    }
                } else {
                    Log.d("mqttClass","private msg");
                }
            } else{
                // Unknown sender other than this user: a placeholder person is built from the id
                // and the text "UnKnown", and the message is shown. The topic "prsn/<id>" is
                // subscribed unless groupManager already holds the id.
                Log.d("mqttClass","user not found. it is my message");
                String id = segments0[0];
                if (!mqttPrefs.getString("joinedas", "").equals(id)) {
                    String temp = id + "#888#UnKnown#888#" + "@";
                    PersonItem person = groupManager.addPerson(temp);
                    chatPanel.addIncomingMessage(segments0[1], person.getName(), person.getAvatar());
                    notifyChatMessage();
                    if (!groupManager.hasPerson(id))
                        mqttClient.subscribe("prsn/" + id);
                }
            }
        } else if (mqttClient.isPersonMessage(message.toString())){
            Log.d("mqttClass", "it is new person joined now");
            // Join notices are ignored unless this user has joined. The fields are parsed on a new
            // thread by PersonMessageRunnable.
            if (!mqttClient.isJoined())
                return;
            String[] parts = message.toString().split(":");
            new Thread(new PersonMessageRunnable(this, parts)).start();
        } else if (mqttClient.isPersonGoneMessage(message.toString())){
            Log.d("mqttClass", "it is person gone message");
            if (!mqttClient.isJoined())
                return;
            groupManager.removePerson(message.toString().split(":")[1]);
        } else if (mqttClient.isMsgMessage(message.toString())) {
            Log.d("mqttClass", "it is location update message");
            if (!mqttClient.isJoined()) {
                Log.e("mqttClass", "group not joined");
                return;
            }
            if (!locationBusy)
                new LocationMessageTask(this, message, map).execute();
        } else {
            Log.d("mqttClass", "message not recognized");
        }
    }

    /**
     * Redraws a stored track point by point. The polyline grows and is added again after each
     * point, the camera jumps to each point, and speed or waiting markers appear only while
     * isPaused. The first point sets the start coordinates, startTime and startTimeText. The last
     * point gets the current-speed marker and the camera zooms to it; with isContinuing, its
     * timestamp and position are kept so onLocationChanged can bridge to the next fix.
     */
    public void loadTrackPoints(int id, boolean isContinuing) {
        this.currentTrackId = id;
        this.trackPoints = new ArrayList<>();
        this.trackPoints = trackDatabase.getTrackPoints(id);
        markerCount = 0;
        PolylineOptions trackPolyline = new PolylineOptions();
        trackPolyline.width(12.0F);
        trackPolyline.color(getResources().getColor(R.color.seagreen));

        for (int i = 0; i < trackPoints.size(); i++) {
            long diff = getPauseDuration(trackPoints.get(i).getElapsedTime(), id);
            // diff is in milliseconds. Anything above 60 takes the minutes-and-seconds form, so
            // 125,000 gives "2 min, 5 sec"; otherwise whole seconds are shown, for example "0 s".
            if (diff > 60) {
                waitingTimeText = String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(diff),
                        TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff))
                );
            } else {
                waitingTimeText = diff/1000 + " s";
            }

            LatLng point = new LatLng(trackPoints.get(i).getLatitude(), trackPoints.get(i).getLongitude());

            // Turns the heading half round for the flat marker: a heading of 270 gives 90, and 90
            // gives 270.
            float bearingNow = ((float) trackPoints.get(i).getHeading() + 180.0F) % 360.0F;
            if (i == 0) {   // first point of the track
                routeStartLat = trackPoints.get(i).getLatitude();
                routeStartLng = trackPoints.get(i).getLongitude();
                startLongitudeValue = trackPoints.get(i).getLongitude();
                startLatitudeValue = trackPoints.get(i).getLatitude();
                startTime = trackPoints.get(i).getElapsedTime();

                // startTime is cut to whole seconds before being formatted as "hh:mm:ss a" in the
                // default time zone.
                long timestamp = startTime/1000;
                Date date = new Date(timestamp*1000L);

                SimpleDateFormat sdf_temp = new SimpleDateFormat("yyMMdd-hhmmss");
                new SimpleDateFormat("yyMMdd-hh:mm a");
                SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm:ss a");
                sdf_temp.setTimeZone(TimeZone.getDefault());
                startTimeText = sdf2.format(date);

                runOnUiThread(()-> addStartMarker(point));
            } else if (diff != 0) { // waiting point marker
                if (isPaused) {
                    googleMap.addMarker(new MarkerOptions().position(point)
                            .flat(true)
                            .rotation(bearingNow)
                            .icon(geoHelper.getSpeedIcon(trackPoints.get(i).getSpeed()))
                            .title("Wating Time " + waitingTimeText));
                }
            } else if (isPaused) { // speed marker
                googleMap.addMarker(new MarkerOptions().position(point)
                        .flat(true)
                        .rotation(bearingNow)
                        .icon(geoHelper.getSpeedIcon(trackPoints.get(i).getSpeed()))
                        .title("Speed " + trackPoints.get(i).getSpeed()));
            }

            googleMap.moveCamera(CameraUpdateFactory.newLatLng(point));
            markerCount++;

            Log.i("databaseValues", point.toString());
            trackPolyline.add(point);
            googleMap.addPolyline(trackPolyline);
        }

        // An empty track leaves the previous current marker, camera and prevLatitude/prevLongitude
        // untouched.
        if (trackPoints.size()>0) {
            if (isContinuing) {
                continuingTrack = true;
                lastTimestamp = trackPoints.get(trackPoints.size() - 1).getTimestamp();
                lastTrackLatLng = new LatLng(
                        trackPoints.get(trackPoints.size() - 1).getLatitude(),
                        trackPoints.get(trackPoints.size() - 1).getLongitude()
                );
            }

            newLatLng = new LatLng(trackPoints.get(trackPoints.size() - 1).getLatitude()
            , trackPoints.get(trackPoints.size() - 1).getLongitude());

            if (googleMap==null)
                return;

            currentMarker = googleMap.addMarker(new MarkerOptions()
                    .position(newLatLng)
                    .flat(true)
                    .rotation(-((float) trackPoints.get(trackPoints.size() - 1).getHeading()))
                    .icon(geoHelper.getSpeedIcon(trackPoints.get(trackPoints.size()-1).getSpeed()))
                    .title("Speed " + trackPoints.get(trackPoints.size()-1).getSpeed()));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, 15.0F), 2000, null);
            first = false;
            prevLatitude = newLatLng.latitude;
            prevLongitude = newLatLng.longitude;
        }
    }

    /**
     * Colours the status bar red and flags the loss in mqttClient. A rejoin runs only if the
     * client still reports connected.
     */
    @Override
    public void connectionLost(Throwable cause) {
        mqttStatusLayout.setBackgroundColor(getResources().getColor(R.color.red));
        mqttClient.setConnectionLost(true);
        if (mqttClient.isConnected()) {
            runOnUiThread(this::rejoinGroup);
        }
    }

    /**
     * Rebuilds the last searched route from the "Route_Draw" preferences that startRouteSearch
     * writes, and fetches it again from the stored URL. It does nothing once stopTrackingAndExit
     * has set "closed". Missing coordinates parse as 0.
     */
    public void drawSavedRoute() {
        SharedPreferences routePrefs = getSharedPreferences("Route_Draw", MODE_PRIVATE);
        if (routePrefs.getBoolean("closed", false)) {
            return;
        }
        RouteRequest request = new RouteRequest();
        Double destLat = Double.parseDouble(routePrefs.getString("route_dest_lat", "0"));
        Double destLng = Double.parseDouble(routePrefs.getString("route_dest_long", "0"));
        Double originLat = Double.parseDouble(routePrefs.getString("route_origin_lat", "0"));
        Double originLng = Double.parseDouble(routePrefs.getString("route_origin_long", "0"));
        request.setMode(routePrefs.getString("route_mode", "mode=driving"));
        request.setDestination(new LatLng(destLat, destLng));
        request.setOrigin(new LatLng(originLat, originLng));
        request.setTemperature(routePrefs.getString("route_temp", ""));
        request.setFrom(routePrefs.getString("route_from", ""));
        request.setTo(routePrefs.getString("route_to", ""));
        new RouteFetcher(this, this, googleMap, request).fetch(routePrefs.getString("route_url", ""));
    }

    /**
     * Requires network and all four start/end coordinates. It shows a progress dialog, saves the
     * route request, then fetches directions from the built URL in UrlFetchTask.
     */
    void startRouteSearch() {
        imageView.setVisibility(View.INVISIBLE);
        if (!geoHelper.isNetworkAvailable()) {
            showInternetDialog();
        } else if (startLatitude != null && startLongitude != null && endLatitude != null && endLongitude != null) {
            progressDialog.setMessage(getResources().getString(R.string.Searchingforbestroute));
            progressDialog.show();
            // A picked start place is used once: startAddress and temperature are cleared, so the
            // next search starts from the current location unless a start is picked again. That
            // fallback also looks up the temperature there.
            if (startAddress != null) {
                routeOrigin = new LatLng(startLatitude, startLongitude);
                startAddress = null;
                temperature = null;
            } else {
                routeOrigin = new LatLng(currentLatitude, currentLongitude);
                temperature = geoHelper.getTemperature(currentLatitude, currentLongitude);
            }
            try {
                routeDestination = new LatLng(endLatitude, endLongitude);
                String url = geoHelper.buildDirectionsUrl(routeOrigin, routeDestination, travelMode);
                Log.d("onMapClick", url.toString());
                // The route is saved before fetching so drawSavedRoute can redraw it after a
                // reload, and "closed" is reset so that redraw is allowed.
                SharedPreferences.Editor routeEditor = getSharedPreferences("Route_Draw", MODE_PRIVATE).edit();
                routeEditor.putString("route_url", url);
                routeEditor.putString("route_origin_lat", String.valueOf(routeOrigin.latitude));
                routeEditor.putString("route_origin_long", String.valueOf(routeOrigin.longitude));
                routeEditor.putString("route_dest_lat", String.valueOf(routeDestination.latitude));
                routeEditor.putString("route_dest_long", String.valueOf(routeDestination.longitude));
                routeEditor.putString("route_mode", travelMode);
                routeEditor.putString("route_temp", temperature);
                routeEditor.putString("route_from", startAddressText);
                routeEditor.putString("route_to", endAddress);
                routeEditor.putBoolean("route_status", true);
                routeEditor.putBoolean("closed", false);
                routeEditor.commit();
                new UrlFetchTask(this).execute(new String[]{url});
            } catch (NullPointerException e) {}
        } else {
            Toast.makeText(this, getResources().getString(R.string.EnterDestination), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog cannot be cancelled; OK opens the location settings. Any exception while building
     * or showing it is ignored.
     */
    public void showGpsDisabledDialog() {
        try {
            ((LovelyStandardDialog) ((LovelyStandardDialog) new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                    .setTopColorRes(R.color.colorPrimary)
                    .setButtonsColorRes(R.color.colorAccent)
                    .setIcon(R.drawable.ic_info_outline_white_36dp)
                    .setTitle(getResources().getString(R.string.gps_disabled))
                    .setMessage(getResources().getString(R.string.please_enable_gps)))
                    .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).setCancelable(false)).show();
        } catch (Exception e) {}
    }

    /**
     * Same format as the message in publishLocation, or an empty string when both coordinates are
     * null.
     */
    public String buildLocationMessage() {
        return currentLatitude != null || currentLongitude != null
                ? "msg;" + mqttPrefs.getString("joinedas", "") + ";" + currentLatitude + ";" + currentLongitude
                : "";
    }

    /**
     * Does nothing for a person with no location yet. Otherwise the camera pans there over 15 ms
     * at the current zoom.
     */
    public void moveCameraToPerson(PersonItem person) {
        if (person.getLocation() == null) {
            return;
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(person.getLocation()), 15, null);
    }

    /**
     * Keeps at most six samples, because the check runs before the add and stops once the size
     * exceeds five. Samples of 100, 102 and 104 m give an average of 102.
     */
    public void recordAltitude(Location location) {
        if (altitudeSamples.size() > 5) {
            return;
        }
        altitudeSamples.add(location.getAltitude());
        double sum = 0.0;
        for (int i = 0; i < altitudeSamples.size(); i++) {
            sum += altitudeSamples.get(i);
        }
        averageAltitude = sum / altitudeSamples.size();
    }

    public void resetTracking() {
        resetSettings();
    }

    /**
     * Ends the track, marks the saved route closed so it is not redrawn, disconnects MQTT, and
     * returns home with the current position as "lati"/"longi", or 0 when there is none.
     */
    public void stopTrackingAndExit(){
        endTrack();
        SharedPreferences.Editor routeEditor = getSharedPreferences("Route_Draw", MODE_PRIVATE).edit();
        routeEditor.putBoolean("closed", true);
        routeEditor.commit();
        if (mqttClient.isConnected()) {
            mqttClient.disconnect();
        }
        Intent intent = new Intent(this, HomeScreenActivity.class);
        intent.putExtra("backchk", true);
        if (currentLatitude != null && currentLongitude != null) {
            intent.putExtra("lati", currentLatitude);
            intent.putExtra("longi", currentLongitude);
        } else {
            intent.putExtra("lati", 0);
            intent.putExtra("longi", 0);
        }
        // CLEAR_TOP brings an existing HomeScreenActivity forward instead of stacking another one
        // on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Updates the clock once a second until interrupted in onDestroy. "09:41 PM" splits into
     * "09:41" and "PM"; the suffix is drawn at 35% size and appended directly, without the space.
     */
    public void showClockUpdates() {
        clockThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000L);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long currentTimeMillis = System.currentTimeMillis();
                                String[] parts = new SimpleDateFormat("hh:mm a").format(currentTimeMillis).split(" ");
                                SpannableStringBuilder builder = new SpannableStringBuilder();
                                for (int i = 0; i < parts.length; i++) {
                                    String part = parts[i];
                                    SpannableString text = new SpannableString(part);
                                    if (i == 0) {
                                        text.setSpan(null, 0, part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } else {
                                        // smaller AM/PM suffix
                                        text.setSpan(new RelativeSizeSpan(0.35F), 0, part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                    builder.append(text);
                                }
                                clockText.setText(builder);
                            }
                        });
                    }
                } catch (InterruptedException e) {}
            }
        };
        clockThread.start();
    }

    /**
     * Stores the map, enables the location layer, compass and gestures, then decides the track
     * state. It also runs again from onResume after a pause, which closes the loading dialog shown
     * there.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        if (ContextCompat.checkSelfPermission(MapsActivityForMaps.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(MapsActivityForMaps.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without location permission the method stops here, so the track handling below, and
            // the dismissal of the loading dialog, do not happen.
            return;
        }
        map.setMyLocationEnabled(true);

        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)){
            map.getUiSettings().setCompassEnabled(true);
        }

        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setIndoorLevelPickerEnabled(true);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        if(currentLatitude!=null && currentLongitude!=null)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLatitude,currentLongitude),16.0F),100, null);

        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick()
            {
                if(currentLatitude!=null && currentLongitude!=null)
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLatitude,currentLongitude),16.0F),2000,null);
                return true;
            }
        });

        SharedPreferences pref = getSharedPreferences("mytrack", MODE_PRIVATE);

        // For the stored track, status "off" starts a new one, "suspend" asks whether to continue,
        // and any other status reloads it. With no stored id a new track starts. While
        // registration is pending, only the loading dialog is closed.
        if(!networkChecker.isPendingRegistration()) {
            if (pref != null) {
                int id = (int) pref.getLong("id", -1);
                if (id != -1) {
                    String getStatus = trackDatabase.getTrackStatus(id);

                    loadingDialog.dismiss();
                    if (getStatus.equals("off")) {
                        resetSettings();
                    } else if (getStatus.equals("suspend")) {
                        showSuspendedDialog(id);
                        getIntent().getBooleanExtra("isfromShare", false);
                    } else {
                        loadTrack(id, false);
                    }
                } else {
                    loadingDialog.dismiss();
                    resetSettings();
                }
            } else {
                loadingDialog.dismiss();
                resetSettings();
            }
        }
        else
        {
            loadingDialog.dismiss();
        }

        try{
            setLastKnownLocation();
        } catch (Exception e){
            e.printStackTrace();
        }
        // Cleared so that the next onResume runs this method again only after another pause.
        isSuspended = false;
        loadMyPlaces();

        // The "isFoundRoute" extra asks for the saved route to be drawn when the screen opens.
        if (getIntent().getBooleanExtra("isFoundRoute",false)){
            try {
                drawSavedRoute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts one watchdog thread per onCreate. It polls until interrupted, which onDestroy does.
     */
    public void startWatchdog(){
        watchdogThread = new Thread(()->{runStaleCheck();});
        watchdogThread.start();
    }

    /**
     * Ends the track for good. isStopped blocks later suspension, the row becomes "off", "stats"
     * in Settings becomes "off", and the service stops.
     */
    public void endTrack()
    {
        isStopped = true;
        SharedPreferences trackPrefs = getSharedPreferences("mytrack",MODE_PRIVATE);
        if (trackPrefs != null)
        {
            int id = (int) trackPrefs.getLong("id", -1);
            if (id!=-1)
            {
                trackDatabase.setTrackStatusOff(id);
            }
        }
        SharedPreferences.Editor settingsEditor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        settingsEditor.putString("stats", "off");
        settingsEditor.commit();
        stopService(trackingService);
    }

    /**
     * Marks an unfinished track "suspend" and stops the service, so the next onMapReady offers to
     * continue it. It returns at once after endTrack.
     */
    public void suspendTrack()
    {
        if (isStopped)
        {
            return;
        }
        SharedPreferences trackPrefs = getSharedPreferences("mytrack",MODE_PRIVATE);
        if (trackPrefs != null)
        {
            int id = (int) trackPrefs.getLong("id", -1);
            if (id!=-1)
            {
                trackDatabase.setTrackStatusSuspended(id);
            }
        }
        SharedPreferences.Editor settingsEditor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        settingsEditor.putString("stats", "suspend");
        settingsEditor.commit();
        stopService(trackingService);
    }

    /**
     * Back closes layers in a fixed order: expanded chat panel, group list, navigation panel,
     * meter screen. Only when none is open does it ask whether to stop tracking.
     */
    @Override
    public void onBackPressed() {
        if (panelExpanded){
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        if (chatFragment.isVisible()){
            // Opened for sharing but never joined a group: back stops tracking and leaves instead
            // of just closing the list.
            if (getIntent().getBooleanExtra("isfromShare",false)){
                if (!mqttPrefs.getBoolean("isJoined",false)){
                    //launched from sharing but not joined
                    stopTrackingAndExit();
                } else {
                    getSupportFragmentManager().beginTransaction().remove(chatFragment).commit();
                    rightLayout.setVisibility(View.VISIBLE);
                }
            } else {
                getSupportFragmentManager().beginTransaction().remove(chatFragment).commit();
                rightLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (navigationLayout.getVisibility()==View.VISIBLE){
            navigationLayout.setVisibility(View.GONE);
        }
        else if (meterShown){
            // Closes the meter screen and restores the title and the right-hand action-bar buttons
            // that showMeterFragment hid.
            getSupportFragmentManager().beginTransaction().remove(meterFragment).commit();
            meterShown = false;
            titleText.setText(getResources().getString(R.string.app_name));
            if (rightLayout.getVisibility() != View.VISIBLE)
                rightLayout.setVisibility(View.VISIBLE);
        }
        else {
            Log.i("back button for save", "executed");
            ((LovelyStandardDialog) new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                    .setTopColorRes(R.color.colorPrimaryDark) //title background
                    .setButtonsColorRes(R.color.dialogConfirm) // button background
                    .setTopTitle("Exit Tracking") // dialog title
                    .setTopTitleColor(getResources().getColor(R.color.white)) // dialog title text color
                    .setMessage(R.string.wanttoexit)) // dialog message
                    .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            stopTrackingAndExit();
                        }
                    }).setNegativeButton(android.R.string.no, null)
                    .show();
        }
    }

    /**
     * Builds the screen in an order later steps rely on. MQTT objects come first, the uncaught
     * handler and database before any track work, the map request before the receivers, and the
     * live-people adapter only after groupManager exists. The track itself starts later, in
     * onMapReady.
     */
    @Override
    @SuppressLint({"LongLogTag", "MissingPermission"})
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_maps_for_maps);

        SpeechManager.init(this,getPackageName());

        // onCreate runs on the main thread, so this runs initMqtt at once; groupManager,
        // chatFragment and mqttClient exist before the lines below use them.
        runOnUiThread(this::initOnUi);

        //Create an ActionBar with a custom view
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);
        View mCustomView = getSupportActionBar().getCustomView();
        ImageView closeButton = mCustomView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener((view)->{
            onBackButtonClick(view);
        });
        titleText = mCustomView.findViewById(R.id.title);
        titleText.setText(getResources().getString(R.string.app_name));
        rightLayout = mCustomView.findViewById(R.id.rightll);

        stopTrackingButton = mCustomView.findViewById(R.id.btn_stopTracking);
        stopTrackingButton.setOnClickListener((view)->{onStopClick(view);});

        chatPanel = new ChatController(this);
        chatPanel.setupAdapter();

        //Sliding Panel
        setupSlidingPanel();

        pausePlayImage = findViewById(R.id.btn_pause_show);
        playPauseButton = mCustomView.findViewById(R.id.btn_playpauseTracking);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupManager.isPolylineOn()){
                    hidePolylineOnUi();
                } else {
                    showPolylineOnUi();
                }
            }
        });

        // Opened from sharing: the group list shows at once; chatFragment already exists because
        // initMqtt has run.
        if (getIntent().getBooleanExtra("isfromShare",false)){
            getSupportFragmentManager().beginTransaction().add(R.id.frame_frag_mqtt, chatFragment).addToBackStack(null).commit();
            rightLayout.setVisibility(View.GONE);
        }

        // A latitude of exactly 0.0 counts as "no position passed".
        if (getIntent().getDoubleExtra("lati",0.0)!=0.0){
            currentLatitude = getIntent().getDoubleExtra("lati",0.0);
            currentLongitude = getIntent().getDoubleExtra("longi",0.0);
        }

        progressDialog = new ProgressDialog(this);
        startWatchdog();
        TextView newGroupbtn = findViewById(R.id.txt_newgroup);
        mqttStatusLayout = findViewById(R.id.layout_mqtt_show_status);

        networkChecker = new SignUpDialog(this,true,false);

        TextView userAddress = findViewById(R.id.txt_user_address);
        TextView userName = findViewById(R.id.txt_user_name);
        TextView userID = findViewById(R.id.txt_user_id);
        userInfoLayout = findViewById(R.id.layout_userinfo);
        closeUserInfoButton = findViewById(R.id.btn_closeuserinfo);
        closeUserInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeUserInfoButton.setVisibility(View.GONE);
                userInfoLayout.setVisibility(View.GONE);
            }
        });

        RelativeLayout meterBtn = findViewById(R.id.layout_instrumental_panel);
        meterBtn.setOnClickListener((view)->{onMeterClick(view);});

        // The old default handler is kept so uncaughtException can hand on to it and onDestroy can
        // restore it.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        trackDatabase = new TrackDatabase(getApplicationContext());

        routePolyline = new PolylineOptions();
        routePolyline.width(12.0F); // polyline width
        routePolyline.color(getResources().getColor(R.color.seagreen));

        settingsPrefs = getSharedPreferences("Settings", MODE_PRIVATE);
        speedMode = settingsPrefs.getString("mode", "low_speed");

        // Shown until onMapReady or loadTrack dismisses it; onResume shows it again.
        loadingDialog = new SpotsDialog.Builder()
                .setMessage("Please Wait")
                .setContext(this)
                .setCancelable(false)
                .setTheme(R.style.SpotDialogTheme)
                .build();
        loadingDialog.show();

        speedText = findViewById(R.id.tv_speed_meter);
        speedText.setOnClickListener((view)->{onSpeedMeterClick(view);});
        speedUnit = settingsPrefs.getString("speed_unit", "km/h");

        altimeterUpImage = findViewById(R.id.img_altimeter_up);
        altimeterDownImage = findViewById(R.id.img_altimeter_down);
        updatePrefsEditor = getSharedPreferences("fragment_update", MODE_PRIVATE).edit(); // editor to update fragment values
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Asks for GPS fixes every second with no minimum distance; they arrive in
        // onLocationChanged. The platform throws SecurityException if location permission has not
        // already been granted.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0F, this);
        // Replaces the MapHelper that initMqtt created early.
        geoHelper = new MapHelper(this);
        shareLayout = findViewById(R.id.shareLayout);
        shareMainButton = findViewById(R.id.btn_share_main);
        shareMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareLayout.getVisibility() == View.VISIBLE){
                    shareLayout.setVisibility(View.GONE);
                } else {
                    shareLayout.setVisibility(View.VISIBLE);
                    showLocationHelp();
                }
            }
        });

        polylineButton = findViewById(R.id.btn_polylineShow);
        polylineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupManager.isPolylineOn()){
                    groupManager.setPolylineOn(googleMap,true);
                } else {
                    groupManager.setPolylineOn(googleMap,false);
                }
            }
        });

        imageView = findViewById(R.id.imageview);

        navigationLayout = findViewById(R.id.navigation_layout);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        runOnUiThread(this::initMapFragment);

        //service to track location in background
        trackingService = new Intent(getBaseContext(), NewGpsServices.class);

        new DrivingModeHelper(MapsActivityForMaps.this);
        drivingModeText = findViewById(R.id.drivingmode);
        new DrivingModeHelper(MapsActivityForMaps.this);
        drivingModeText = findViewById(R.id.drivingmode);
        trackingSession = new TrackingSession(sessionListener);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        navigateButton = findViewById(R.id.btn_navigation);
        navigateButton.setOnClickListener((view)->{onNavigationClick(view);});

        myLocationButton = findViewById(R.id.mylocation);
        myLocationButton.setOnClickListener((view)->{onMyLocationClick(view);});

        myPlacesButton = findViewById(R.id.btn_myplaces);
        myPlacesButton.setOnClickListener((view)->{onMyPlacesClick(view);});

        zoomInButton = findViewById(R.id.home_plus);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googleMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });

        zoomOutButton = findViewById(R.id.home_minus);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googleMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });

        // Assigned after the session above was built; onResume attaches it to whichever session it
        // ends up with.
        sessionListener = new TrackingSession.SessionListener() {
        };

        ((TextView)findViewById(R.id.btn_sharelocation)).setOnClickListener((view)->{onShareLocationClick(view);});

        infoLabel = findViewById(R.id.info_label);
        altitudeDifference = findViewById(R.id.difference);
        // Elapsed time is measured from here until loadTrackPoints replaces it with a stored
        // track's start.
        startTime = System.currentTimeMillis();
        infoLabel.setVisibility(View.INVISIBLE);

        long timestamp_seconds = System.currentTimeMillis() / 1000L;
        long timestamp_milliseconds = System.currentTimeMillis();
        Date date = new Date(timestamp_seconds * 1000L);
        SimpleDateFormat sdf_temp2 = new SimpleDateFormat("yyMMdd-hhmmss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm:ss a");
        sdf_temp2.setTimeZone(TimeZone.getDefault());
        startTimeText = sdf2.format(date);

        TextView showDegrees = findViewById(R.id.txtDegrees);

        PackageManager pm = this.getPackageManager();

        mapTypeButton = findViewById(R.id.map_type);
        mapTypeButton.setOnClickListener((view)->{onMapTypeClick(view);});

        welcomeDialog = new TrackingDialog(MapsActivityForMaps.this);
        welcomeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        vehicles = findViewById(R.id.radio);
        // Any other radio id keeps the previous travel mode.
        vehicles.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i != R.id.driving) {
                    if (i == R.id.walking) {
                        travelMode = "mode=walking";
                    }
                } else {
                    travelMode = "mode=driving";
                }
            }
        });

        // The Places SDK has to be initialized before the autocomplete fragments below are used.
        Places.initialize(getApplicationContext(), ApiKeys.keyPart1+ApiKeys.keyPart2+ApiKeys.keyPart3);

        startPlaceFragment = (AutocompleteSupportFragment) getSupportFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment);
        startPlaceFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));
        startPlaceFragment.setHint(getResources().getString(R.string.Serachforstartinglocation));
        startPlaceFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // Setting startAddress makes the next route search start from this place rather
                // than the current location.
                startAddress = String.valueOf(place.getAddress());
                startAddressText = String.valueOf(place.getAddress());
                Log.i("Place", "From: " + place.getAddress());

                startLatLng = place.getLatLng();
                startLatitude = place.getLatLng().latitude;
                startLongitude = place.getLatLng().longitude;
                routeStartLat = place.getLatLng().latitude;
                routeStartLng = place.getLatLng().longitude;
            }

            @Override
            public void onError(Status status) {

                Log.i("Error", "An error occurred: " + status);
            }
        });

        endPlaceFragment = (AutocompleteSupportFragment) getSupportFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment1);
        endPlaceFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG));
        endPlaceFragment.setHint(getResources().getString(R.string.Serachforendinglocation));
        endPlaceFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                endAddress = String.valueOf(place.getAddress());
                Log.i("Place", "To: " + place.getAddress());

                endLatLng = place.getLatLng();
                endLatitude = endLatLng.latitude;
                endLongitude = endLatLng.longitude;
                routeEndLat = endLatLng.latitude;
                routeEndLng = endLatLng.longitude;
                hasDestination = Boolean.TRUE;
            }

            @Override
            public void onError(Status status) {
                Log.i("Error", "An error occurred: " + status);
            }
        });

        startPlaceSpinner = findViewById(R.id.spinnermyplace1);
        endPlaceSpinner = findViewById(R.id.spinnermyplace2);
        setupPlaceSpinners();

        clockText = findViewById(R.id.clock);
        Typeface custom_font_bold = Typeface.createFromAsset(getAssets(),
                "fonts/meter_screen_bold.ttf");
        clockText.setTypeface(custom_font_bold);
        showClockUpdates();
        myPlaceIcon1 = findViewById(R.id.myplc1);
        myPlaceIcon2 = findViewById(R.id.myplc2);

        //Add Click to Auto-complete imageViews
        myPlaceIcon1.setOnClickListener((view)->{onMyPlace1Click(view);});
        myPlaceIcon2.setOnClickListener((view)->{onMyPlace2Click(view);});

        //Route Button
        button5 = findViewById(R.id.button5);
        button5.setOnClickListener((view)->{onRouteButtonClick(view);});

        // On "location_controller_event" the map is cleared and the track whose id is in "trackid"
        // is drawn again.
        controllerReceiver = new BroadcastReceiver() {
            private void runTrack(Intent intent){
                //clear markers on map before drawing the track
                if (googleMap != null) googleMap.clear();
                try {
                    loadTrackPoints(intent.getIntExtra("trackid", -1), false);
                } catch (Exception e) {e.printStackTrace();}
            }
            @Override
            public void onReceive(Context context, Intent intent) {
                runOnUiThread(()->{runTrack(intent);});
            }
        };

        // On "location_angle_update" the camera bearing is set to the "angle" extra.
        angleReceiver = new BroadcastReceiver() {
            private void rotate(Intent intent){
                double angle = intent.getDoubleExtra("angle",0.0);
                rotateCamera((float) angle);
            }
            @Override
            public void onReceive(Context context, Intent intent) {
                runOnUiThread(()->{rotate(intent);});
            }
        };

        // Handles each broadcast fix: updates the driving-mode label, shifts the current position
        // into the previous one, publishes it, records distance, stores it in "fragment_update",
        // and feeds the meter. The first fix marks the start point; later fixes move the route
        // marker.
        locationReceiver = new BroadcastReceiver() {
            private void refreshMode(){
                getIntent().getBooleanExtra("changemode", false);
            }
            private void updateStartLocation(Intent intent) {
                startLatLngObj = new LatLng(intent.getDoubleExtra("lati", 0.0), intent.getDoubleExtra("longi", 0.0));
                routePolyline.add(startLatLngObj);
                googleMap.addPolyline(routePolyline);

                if (currentLatitude != null && currentLongitude != null) {
                    prevLatitude = currentLatitude;
                    prevLongitude = currentLongitude;
                }

                currentLatitude = startLatLngObj.latitude;
                currentLongitude = startLatLngObj.longitude;
            }

            private void publishCurrentLocation(){
                publishLocation(currentLatitude, currentLongitude);
            }

            // Only moves longer than 0.01 km, that is 10 m, are recorded, which filters out small
            // jitter between fixes.
            private void recordDistance(){
                if (geoHelper.getDistanceKm(new LatLng(prevLatitude, prevLongitude),
                        new LatLng(currentLatitude, currentLongitude)) > 0.01) {
                    distanceList.add(geoHelper.getDistanceKm(new LatLng(prevLatitude, prevLongitude),
                            new LatLng(currentLatitude.doubleValue(), currentLongitude.doubleValue())));
                }
            }

            // Recomputes the stored distance and both averages, and pushes them into the open
            // meter screen.
            private void updateMeterScreen(){
                double[] averageSpeeds = getAverageSpeeds();
                totalDistance = geoHelper.sumValues(trackDatabase.getPointDistances(savedTrackId));
                meterFragment.updateTrackingDetail(totalDistance, averageSpeeds[0],  averageSpeeds[1]);
            }

            private void addStartPoint(){
                //place an icon on the starting point
                googleMap.addMarker(new MarkerOptions().position(startLatLngObj)
                        .icon(BitmapDescriptorFactory.fromBitmap(MapHelper.toBitmap(getResources().getDrawable(R.drawable.ic_white_dot_outline))))
                        .title("Starting Point"));

                //put camera on start position
                if (googleMap != null)
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(startLatLngObj, 16.0F), 1000, null);
            }

            // Moves the route marker from the previous to the current position, using the last
            // speed from onLocationChanged.
            private void updateRouteMarker(){
                geoHelper.updateLocationMarker(prevLatitude, prevLongitude, currentLatitude, currentLongitude, startLatLngObj, Float.parseFloat(speedValue));
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                runOnUiThread(()->{refreshMode();});
                // Known mode codes set the matching label in drivingModeText. An unknown code
                // leaves the label as it was, and a missing extra shows "Default".
                int driving_mode = intent.getIntExtra("mode", -1);
                if (driving_mode != -1) {
                    switch (driving_mode) {
                        case 111:
                            drivingModeText.setText("Urban");
                            break;
                        case 222:
                            drivingModeText.setText("Rural");
                            break;
                        case 333:
                            drivingModeText.setText("MotorWay");
                            break;
                        case 444:
                            drivingModeText.setText("Highway");
                            break;
                        default:
                            break;
                    }
                }
                else {
                    drivingModeText.setText("Default");
                }

                progressBar.setVisibility(View.GONE);

                markerCount++;
                trackCounter.setText("Runtime Markers " + markerCount);

                // A receiver registered this way runs on the main thread, so each runOnUiThread
                // below runs at once and in order. updateStartLocation has set currentLatitude
                // before the publishing, distance and geocoding steps read it.
                runOnUiThread(()->{updateStartLocation(intent);});

                if (mqttClient.isConnected())
                    runOnUiThread(()->{publishCurrentLocation();});

                runOnUiThread(()->{recordDistance();});

                lastLongitude = currentLongitude;
                lastLatitude = currentLatitude;
                // The meter screen's values are shared through the "fragment_update" preferences,
                // committed on every fix.
                updatePrefsEditor.putString("current_lat", String.valueOf(lastLatitude));
                updatePrefsEditor.putString("current_long", String.valueOf(currentLongitude));
                updatePrefsEditor.commit(); // commit changes

                GeocodeTask gc = new GeocodeTask(MapsActivityForMaps.this);
                gc.setCityName(getCityName(currentLatitude, currentLongitude));

                // The meter gets the city and fresh totals only while it is open and a track start
                // is known.
                if (meterShown && !first) {
                    updateMeterCity(getCityName(currentLatitude, currentLongitude));
                    Log.d("meterfragment", "true check");
                    if (savedTrackId != -1) {
                        long timediff = (System.currentTimeMillis() - startTime) / 1000;
                        long minutes = timediff / 60;
                        long hours = minutes / 60 % 24;
                        long minutesPart = minutes % 60;
                        long secondsPart = timediff % 60;
                        runOnUiThread(()->{updateMeterScreen();});
                    }
                } else {
                    Log.d("meterfragment", "not true check");
                }

                // The first broadcast fix becomes the track start: route start, previous and start
                // coordinates all take this position, and the start marker is placed.
                if (first) {
                    routeStartLat = currentLatitude;
                    routeStartLng = currentLongitude;

                    prevLatitude = currentLatitude;
                    prevLongitude = currentLongitude;

                    startLongitudeValue = currentLongitude;
                    startLatitudeValue = currentLatitude;
                    first = false;
                    newLatLng = startLatLngObj;
                    runOnUiThread(()->{addStartPoint();});
                }
                else {
                    runOnUiThread(()->{updateRouteMarker();});
                }
            }
        };

        trackCounter = findViewById(R.id.trackcounter);
        FrameLayout cont = findViewById(R.id.frame_touch);
        cont.setOnTouchListener((view, motionEvent) -> onFrameTouch(view, motionEvent));
        // groupManager.getPeople() is the list the adapter displays; refreshLivePeople redraws it
        // after that list changes.
        livePeopleAdapter = new LivePeopleAdapter(MapsActivityForMaps.this,
                groupManager.getPeople());
        livePeopleList = findViewById(R.id.rv_livepeople);
        livePeopleList.setLayoutManager(new LinearLayoutManager(MapsActivityForMaps.this));
        livePeopleList.setAdapter(livePeopleAdapter);

        // ADS
        try {
            // On opening, a loaded landing ad is shown after an 800 ms AdDialog; otherwise a held
            // home-screen interstitial is shown. Any exception is ignored.
            if (LandingActivity.getInstance().fbInterstitialAd.isAdLoaded()) {
                AdDialog adDialog2 = new AdDialog(MapsActivityForMaps.this, 800L, ()->{showLandingAd();});
                adDialog2.show();
            } else if (HomeScreenActivity.getInstance().interstitialAd != null) {
                HomeScreenActivity.getInstance().interstitialAd.show(MapsActivityForMaps.this);
                HomeScreenActivity.getInstance().interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("Admob_Start", "The ad was dismissed.");
                        HomeScreenActivity.getInstance().interstitialAd = null;
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "onAdClosed");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Method");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "HomePageAM");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("Admob_Start", "The ad failed to show.");
                        HomeScreenActivity.getInstance().interstitialAd = null;
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "AdFailedToShow_" + adError.getCode());
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Method");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "HomePageAM");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("Admob_Start", "The ad was shown.");
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "onAdShowed");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Method");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "HomePageAM");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // suspendTrack leaves a track ended by endTrack untouched, because isStopped is set.
        suspendTrack();
        if (SpeechManager.getInstance().isReady())
            SpeechManager.getInstance().shutdown();
        else
            Log.e("mqttClass","Speech Instance is null");

        //reset stored values
        SharedPreferences preferences = getSharedPreferences("mqtt", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isJoined", false);
        if (preferences.getString("username","").equals("UnKnown"))
            editor.putString("username","");
        if (preferences.getString("joinedas","").contains("paho"))
            editor.putString("joinedas","");
        editor.commit();
        // Stops GPS updates and ends the watchdog and clock threads this instance started.
        locationManager.removeUpdates(this);
        watchdogThread.interrupt();
        clockThread.interrupt();
        // The old handler is restored only if this activity is still the default, so a handler
        // installed later is kept.
        if (Thread.getDefaultUncaughtExceptionHandler() == this)
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        Log.d("Activty", "OnDestroy called");
    }

    /**
     * When GPS stops and the provider is disabled, the user is asked to enable it. Satellite
     * status events are read but change nothing.
     */
    @Override
    public void onGpsStatusChanged(int event)
    {
        switch (event)
        {
            case GpsStatus.GPS_EVENT_STOPPED:
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    showGpsDisabledDialog();
                }
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                if (ContextCompat.checkSelfPermission(MapsActivityForMaps.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
                for (GpsSatellite satellite : locationManager.getGpsStatus(null).getSatellites())
                {
                    satellite.usedInFix();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Handles each GPS fix in order: altitude sampling and trend, fix bookkeeping, a bridging
     * point for a continued track, the altitude and speed labels, camera moves, then MQTT rejoin
     * and publishing.
     */
    @Override
    public void onLocationChanged(Location location) {
        // An average of 0.0 marks the first fix. It starts the altitude trend clock and the
        // publish throttle.
        if (averageAltitude == 0.0) {
            firstAltitudeTime = System.currentTimeMillis();
            averageAltitude = location.getAltitude();
            lastMqttPublish = System.currentTimeMillis();
        }
        recordAltitude(location);

        // History grows only while more than 60 s have passed since the last publish stamp.
        if (System.currentTimeMillis()-lastMqttPublish > 60000) {
            altitudeHistory.add(location.getAltitude());
            checkAltitudeSamples();
        }

        lastFixTime = location.getTime();

        if (lastLatitudeFix == -1.0 && lastLongitudeFix == -1.0){
            location.getLatitude();
            location.getLongitude();
        }
        lastLatitudeFix = location.getLatitude();
        lastLongitudeFix = location.getLongitude();

        // First fix after continuing a stored track. It stores a point carrying the distance and
        // bearing from the last stored point, and records the gap from that point's timestamp as a
        // waiting time.
        if (continuingTrack){
            continuingTrack = false;
            double displacedDistance = geoHelper.getDistanceKm(lastTrackLatLng,
                    new LatLng(location.getLatitude(),location.getLongitude()));
            geoHelper.updateLocationMarker(lastTrackLatLng.latitude,
                    lastTrackLatLng.longitude,location.getLatitude(),
                    location.getLongitude(), new LatLng(location.getLatitude(),
                            location.getLongitude()), location.getSpeed());
            double bearing = MapHelper.getBearing(
                    lastTrackLatLng.latitude,
                    lastTrackLatLng.longitude,
                    location.getLatitude(),location.getLongitude());
            long pointId = trackDatabase.insertPoint(currentTrackId,
                    ""+location.getLatitude(),
                    ""+location.getLongitude(),
                    ""+location.getSpeed(),
                    ""+location.getAltitude(),
                    ""+location.getTime(),
                    ""+bearing,
                    ""+displacedDistance, "continuing Track");
            trackDatabase.insertWaitingTime(currentTrackId,lastTimestamp,pointId);
        }
        // The first fix fills the altitude label and takes the baseline. Afterwards the up/down
        // change refreshes once a minute.
        if (!altitudeReady) {
            String altitudeText = String.valueOf((int) geoHelper.toFeet(location.getAltitude())) + " ft";
            SpannableString span = new SpannableString(altitudeText);
            span.setSpan(new RelativeSizeSpan(2f), 0, altitudeText.length() - 3, 0); // set size for altitude value
            span.setSpan(new RelativeSizeSpan(1f), altitudeText.length() - 3, altitudeText.length(), 0); // set size for "ft" word
            infoLabel.setText(span);
            altitudeReady = Boolean.TRUE;
            lastAltitudeFeet = (int) geoHelper.toFeet(location.getAltitude());
            altitudeDifference.setText("0");
            nextAltitudeUpdate = System.currentTimeMillis()+60000;
        } else if (System.currentTimeMillis() >= nextAltitudeUpdate) {
            String altitudeText = String.valueOf((int) geoHelper.toFeet(location.getAltitude())) + " ft";
            SpannableString span = new SpannableString(altitudeText);
            span.setSpan(new RelativeSizeSpan(2f), 0, altitudeText.length() - 3, 0); // set size for altitude value
            span.setSpan(new RelativeSizeSpan(1f), altitudeText.length() - 3, altitudeText.length(), 0); // set size for "ft" word
            infoLabel.setText(span);
            nextAltitudeUpdate = System.currentTimeMillis() + 60000;
            altitudeDelta = 0;
            // The change is kept to its last digit: 1234 ft to 1251 ft gives 17 % 10 = 7 with the
            // up icon, and 1251 ft to 1234 ft gives -7, shown as 7 with the down icon. A change of
            // 0 shows "0" with the down icon.
            altitudeDelta = ((int) geoHelper.toFeet(location.getAltitude()) - lastAltitudeFeet)%10;
            lastAltitudeFeet = ((int) geoHelper.toFeet(location.getAltitude()));
            if (String.valueOf(altitudeDelta).length() > 0) {
                if (altitudeDelta > 0) {
                    altitudeDifference.setText(String.valueOf(altitudeDelta));
                    altimeterUpImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_up));
                    altimeterDownImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_down_dsbld));
                } else {
                    altitudeDifference.setText(String.valueOf(-altitudeDelta));
                    altimeterUpImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_up_dsbld));
                    altimeterDownImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_down));
                }
            }
        }
        // Every fix also appends its altitude in feet to al and shows it, so the label updates on
        // each fix regardless of the branches above.
        al.add((int) geoHelper.toFeet(location.getAltitude()));
        String altitudeText = String.valueOf((int) geoHelper.toFeet(location.getAltitude())) + " ft";
        SpannableString span = new SpannableString(altitudeText);
        span.setSpan(new RelativeSizeSpan(2f), 0, altitudeText.length() - 3, 0); // set size for altitude value
        span.setSpan(new RelativeSizeSpan(1f), altitudeText.length() - 3, altitudeText.length(), 0); // set size for "ft" word
        infoLabel.setText(span);
        infoLabel.setVisibility(View.VISIBLE);

        if (location.hasSpeed())
        {
            // The fix speed is in m/s and is converted to km/h, then optionally further. 10 m/s
            // gives "36" km/h, 36 × 0.62137119 ≈ 22.4 gives "22" mi/h, and 36 × 0.539957 ≈ 19.4
            // gives "19" knots.
            speedValue = String.format(Locale.ENGLISH, "%.0f", (location.getSpeed() * 3.6));
            if ("mi/h".equals(speedUnit)) { // from km/h to mi/h
                speedValue = String.format(Locale.ENGLISH, "%.0f", (location.getSpeed() * 3.6 * 0.62137119));
            }
            else if ("knots".equals(speedUnit)) { // from km/h to knots
                speedValue = String.format(Locale.ENGLISH, "%.0f", (location.getSpeed() * 3.6 * 0.539957));
            }
            SpannableString formattedString = new SpannableString(speedValue);
            formattedString.setSpan(new RelativeSizeSpan(0.25f),formattedString.length() - 0,formattedString.length(),0);
            speedText.setText(formattedString.toString() +"\n" + getResources().getString(R.string.tv_speed_unit));
            sl.add(Float.valueOf(formattedString.toString()));
        } else {
            speedValue = "0";
        }

        //re-centre the map if the location has left the visible region
        if (needsCameraCentre && googleMap != null){
            // The flag is consumed on every check, so the next check waits for the watchdog's next
            // 30 s idle period.
            needsCameraCentre = false;
            if (!googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(location.getLatitude(), location.getLongitude()))) {
                if (googleMap != null)
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), googleMap.getCameraPosition().zoom), 1500, null);
            }
        }
        altitude = location.getAltitude();

        // The first fix moves the camera to zoom 15 once.
        if (firstCameraMove && googleMap != null) {
            firstCameraMove = false;
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15.0F));
        }

        // A joined user whose client has dropped is reconnected with the stored id.
        if (!mqttClient.isConnected() && mqttPrefs.getBoolean("isJoined",false)){
            runOnUiThread(this::rejoinGroup);
        }
        if (mqttClient.isConnected()){
            publishLocation(currentLatitude,currentLongitude);
        } else {
            Log.d("sharingLocation","mqtt not connected");
        }
    }

    /**
     * Sends the "stop" event, stores the session and unregisters the receivers. isSuspended makes
     * the next onResume re-run onMapReady(googleMap).
     */
    @Override
    protected void onPause() {
        super.onPause();
        TrackingEvent event = new TrackingEvent("stop");
        EventBus.getDefault().post(event);
        isSuspended = true;
        SharedPreferences.Editor preferencesEditor = defaultPrefs.edit();
        // Saved under "data" in the default preferences. onResume reads it back when the live
        // session is not running.
        preferencesEditor.putString("data", new Gson().toJson(trackingSession));
        preferencesEditor.commit();
        // All three receivers are registered in onResume, so every onPause must follow an
        // onResume; unregisterReceiver throws for a receiver that is not registered.
        unregisterReceiver(controllerReceiver);
        unregisterReceiver(locationReceiver);
        unregisterReceiver(angleReceiver);
    }

    /**
     * The loading dialog shows on every resume and is dismissed by the onMapReady(googleMap) call
     * below, which runs whenever the activity resumes after a pause.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();

        loadingDialog.show();

        // A stopped session is replaced by the stored one. An empty string or a missing entry
        // parses to null, and a new session is made below.
        if (!trackingSession.isRunning()) {
            trackingSession = new Gson().fromJson(defaultPrefs.getString("data",""), TrackingSession.class);
        }

        if (trackingSession == null) {
            trackingSession = new TrackingSession(sessionListener);
        }
        else
            trackingSession.setListener(sessionListener);

        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // screen is in the foreground.
        registerReceiver(locationReceiver, new IntentFilter("location_update_new"));
        registerReceiver(controllerReceiver, new IntentFilter("location_controller_event"));
        registerReceiver(angleReceiver, new IntentFilter("location_angle_update"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDisabledDialog();
        }

        locationManager.addGpsStatusListener(this);
        Log.d("Activty", "OnResume called");
        if (isSuspended) {
            onMapReady(googleMap);
        }

        // One second after resuming, the live-people list is refreshed on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        groupManager.refreshPeople();
                    }
                });
            }
        },1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Activty", "OnStart called");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Activty", "OnStop called");
    }

    /**
     * Keeps the current target, zoom and tilt and changes only the bearing: the camera first moves
     * to the target, then animates to the new bearing over 2 s.
     */
    public void rotateCamera(float rotation){
        CameraPosition cameraPosition = CameraPosition.builder(googleMap.getCameraPosition()).bearing(rotation).build();
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(cameraPosition.target));
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
    }

    /**
     * Resets the same MQTT preferences as onDestroy. Then, when a track exists and is not "off",
     * it suspends the track and stores the error text against its id. Either way it then hands the
     * exception on to the default handler it replaced (Android's own ends the app). This handler
     * is installed as the default for every thread, including the watchdog and mobile-data threads.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e("Exception uncaught", "uncaughtException: " + e.toString());
        // The track id is read again from "mytrack", because savedTrackId may be stale when a
        // crash arrives.
        savedTrackId = (int) getSharedPreferences("mytrack", MODE_PRIVATE).getLong("id", -1);

        SharedPreferences preferences = getSharedPreferences("mqtt", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isJoined", false);
        if (preferences.getString("username","").equals("UnKnown"))
            editor.putString("username","");
        if (preferences.getString("joinedas","").contains("paho"))
            editor.putString("joinedas","");
        editor.commit();
        if (savedTrackId == -1){
            if (previousHandler != null) previousHandler.uncaughtException(thread, e);
            return;
        }
        // A track already "off" stays off; any other track is suspended, so the next launch offers
        // to continue it.
        if (!trackDatabase.getTrackStatus(savedTrackId).equals("off")) {
            suspendTrack();
        }
        trackDatabase.insertError(""+savedTrackId, "Error in Tracking Activity" + "\n"  + e.getMessage());
        if (previousHandler != null) previousHandler.uncaughtException(thread, e);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Returns true without navigating; the custom close button in the action bar handles leaving.
     */
    @Override
    public boolean onSupportNavigateUp() {
        return true;
    }
}
