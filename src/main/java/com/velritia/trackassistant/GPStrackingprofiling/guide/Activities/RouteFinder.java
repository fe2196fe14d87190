/*
 * Lets the user pick a start and an end point and draws a driving or walking route between them on
 * a Google map. Points come from Places autocomplete search, from the last location held by
 * LocationService, or from saved places in TrackDatabase. Listeners write shared fields such as
 * startLat, endLat, fromAddress, toAddress and travelMode, and the search button reads them to
 * build a Directions web-service URL and stores the route details in the "Route_Draw" preferences.
 * DownloadTask then fetches the JSON off the main thread and hands it to ParserTask, which draws
 * the polyline, mode markers and a distance and duration image, and then shows the tracking menu
 * item. That item opens MapsActivityForMaps with whether a search was sent.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;


import com.velritia.trackassistant.GPStrackingprofiling.guide.CustomSpinner.CustomSpinner;
import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Service.LocationService;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import base.BaseActivity;
import config.ApiKeys;
import config.DirectionsJsonParser;
import app.dialogs.AdDialog;
import places.SavedPlace;
import tracker.storage.TrackDatabase;
import app.map.util.MapHelper;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;

/**
 * Implements OnMapReadyCallback so the map arrives asynchronously in onMapReady. Any listener that
 * calls map.addMarker or map.clear depends on that callback having already run.
 */
public class RouteFinder extends BaseActivity implements OnMapReadyCallback  {
    FirebaseAnalytics analytics;
    /**
     * Stays null until onMapReady assigns it. Spinner, autocomplete and search handlers all
     * dereference it.
     */
    private GoogleMap map;
    List<SavedPlace> myPlaces;
    /**
     * Set true only by checkGpsStatus or the Yes button of the GPS dialog. onCreate reads it once
     * to decide whether the autocomplete fields get listeners.
     */
    boolean gpsEnabled;
    /**
     * Copied from LocationService.lastLocation when GPS is on. They keep their default 0.0
     * otherwise, and they are the fallback origin on search.
     */
    double currentLat,currentLng;
    LocationService locationService;
    PlacesClient placesClient;
    AutocompleteSupportFragment startFragment;
    /**
     * Boxed so that null means no start has been chosen yet. The search button refuses to run
     * while either is null.
     */
    Double startLat = null ,startLng = null;
    AutocompleteSupportFragment endFragment;
    /**
     * Filled only by the destination autocomplete or the second saved-place spinner. They stay
     * null until then.
     */
    Double endLat = null , endLng = null;
    /**
     * Holds a complete query parameter, not just a mode name. It is appended verbatim to the
     * Directions URL and compared by full string in ParserTask to pick the marker icon.
     */
    String travelMode = "mode=driving";
    /**
     * Endpoints of the last route actually requested. ParserTask uses them to frame the camera
     * rather than the polyline's own points.
     */
    LatLng originLatLng,destLatLng;
    RadioGroup modeGroup;
    /**
     * Written by ParserTask from the first two entries of each parsed path. They are rendered into
     * the route info image.
     */
    String distanceText = "", durationText = "";
    ProgressDialog progressDialog;
    LinearLayout bannerContainer;
    ImageView routeInfoView;
    /**
     * Becomes true when a destination is picked and is never reset in this code. It is one of the
     * search preconditions.
     */
    Boolean endSelected = false;
    /**
     * Captured in onCreateOptionsMenu and made visible by ParserTask once a result has been
     * handled.
     */
    MenuItem trackingItem;
    /**
     * Non-null means a fresh start point was chosen. The search handler uses it as a flag and sets
     * it back to null after each search.
     */
    String originAddress;
    /**
     * Reverse-geocoded label for the current location. It is set only when a search falls back to
     * the device position, and it takes precedence as the start marker title.
     */
    String originLabel;
    /**
     * Passed to MapsActivityForMaps as "isFoundRoute". It turns true when a Directions request is
     * sent, not when a route is drawn.
     */
    boolean routeFound = false;
    /**
     * Kept so a new selection can remove the previous pin. This leaves at most one start and one
     * end pin added by the pickers.
     */
    Marker startMarker = null;
    Marker endMarker = null;
    /**
     * Human-readable endpoints stored in preferences and used as marker titles on the drawn route.
     */
    String fromAddress;
    String toAddress;
    LatLng fromLatLng,toLatLng;
    ImageView myPlace1Button,myPlace2Button;
    /**
     * Both spinners share one adapter built in setupPlaceSpinners. They stay hidden until their
     * toggle button is pressed.
     */
    CustomSpinner myPlaceSpinner1,myPlaceSpinner2 ;

    /**
     * Builds the screen and wires every listener in a fixed order. checkGpsStatus must run before
     * the gpsEnabled branch, and the spinners are filled only after the background database read
     * finishes. The map itself arrives later through getMapAsync.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_finder);


        //--------------------------------------------------------------------------
        //                          BANNER AD
        //--------------------------------------------------------------------------
        bannerContainer = findViewById(R.id.banner_container);
        // bannerContainer must be looked up first because loadBannerAd adds the AdView into it.
        loadBannerAd();

//--------------------------------------------------------------------------
     //                        INIT VIEWS
    //--------------------------------------------------------------------------

        routeInfoView = findViewById(R.id.imageview);
        analytics = FirebaseAnalytics.getInstance(this);


        // Initialize the Places SDK
        Places.initialize(getApplicationContext(), ApiKeys.keyPart1+ApiKeys.keyPart2+ApiKeys.keyPart3);
        // The Places client is created right after Places.initialize, because the SDK has to be
        // initialised before createClient or the autocomplete fragments can be used.
        placesClient = Places.createClient(this);

        // check gps status

        checkGpsStatus();
            //set myPlace Spinners
            myPlaceSpinner1 = findViewById(R.id.spinnermyplace1);
            myPlaceSpinner2 = findViewById(R.id.spinnermyplace2);
            // Reads the saved places off the main thread. myPlaces is null until doInBackground
            // finishes, so setupPlaceSpinners runs only from onPostExecute on the UI thread.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    // A separate TrackDatabase instance is opened on the worker thread.
                    // loadMyPlaces opens its own instance on the main thread for the map markers.
                    TrackDatabase database = new TrackDatabase(RouteFinder.this);
                    myPlaces = database.getAllPlaces();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs after doInBackground has assigned myPlaces. Calling it any earlier
                    // would index into a null list.
                    setupPlaceSpinners();

                }
            }.execute();

            myPlace1Button = findViewById(R.id.myplc1);
            myPlace2Button = findViewById(R.id.myplc2);
            // Toggles the start spinner. Showing it also calls performClick so the dropdown opens
            // at once, and the icon switches to its selected variant until the spinner closes or a
            // place is chosen.
            myPlace1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myPlaceSpinner1.getVisibility() == View.VISIBLE) {
                        myPlaceSpinner1.setVisibility(View.GONE);
                        myPlace1Button.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces));
                    } else {
                        myPlaceSpinner1.setVisibility(View.VISIBLE);
                        myPlace1Button.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces_selected));
                        myPlaceSpinner1.performClick();
                    }
                }
            });
            // Same toggle for the destination spinner. Its selection fills the end point instead
            // of the start.
            myPlace2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myPlaceSpinner2.getVisibility() == View.VISIBLE) {
                        myPlaceSpinner2.setVisibility(View.GONE);
                        myPlace2Button.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces));
                    } else {
                        myPlaceSpinner2.setVisibility(View.VISIBLE);
                        myPlaceSpinner2.performClick();
                        myPlace2Button.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces_selected));
                    }
                }
            });

        // Get the SupportMapFragment and request notification
        // when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered later through onMapReady. Until then the map field is null.
        mapFragment.getMapAsync(this);

        if (!isNetworkConnected()){
            // Only a prompt: onCreate carries on building the screen whatever the user answers.
            showNoInternetDialog();
        }

        //----------------------------------------------------------------------------------
        //                      Action Bar
        //----------------------------------------------------------------------------------
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title comes from a string resource, and the up arrow is routed to onBackPressed in
        // onOptionsItemSelected.
        getSupportActionBar().setTitle(getResources().getString(R.string.nav_Navigation));

        // This image acts as the search button that starts the route request.
        final ImageView searchButton = findViewById(R.id.button5);
        modeGroup = findViewById(R.id.radio);

        // Both autocomplete fragments are declared in the layout and looked up by id. They are
        // configured below only when GPS is on.
        startFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        endFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment1);
        // gpsEnabled must already be set by checkGpsStatus. When it is false, the search fields
        // get no listener and only the saved-place spinners fill them; the start coordinates
        // stay null until a start is picked.
        if(gpsEnabled) {

          //----------------------------------------------------------------------------------
          // Initialize the AutocompleteSupportFragment
          // Specify the types of place data to return.
          //----------------------------------------------------------------------------------
            startFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG));
            startFragment.setHint(getResources().getString(R.string.Serachforstartinglocation));
            // Prefills the start with the device position. The reverse-geocoded text goes into the
            // field, and startLat and startLng come from currentLat and currentLng, so a search
            // can run after only an end is chosen.
            originAddress = reverseGeocode(currentLat, currentLng);
            fromAddress = originAddress;
            fromLatLng =  new LatLng(currentLat, currentLng);
            startLat = currentLat;
            startLng = currentLng;
            // Setting originAddress here also makes the first search route from startLat and
            // startLng rather than fall back to the current location.
            startFragment.setText(originAddress);
            // Set up a PlaceSelectionListener to handle the response.
            startFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {


                // Failures in the Places widget are only logged. The previous start values stay in
                // place.
                @Override
                public void onError(Status status) {
                    Log.i("Error", "An error occurred: " + status);
                }

                // A picked place replaces every start field. originAddress becomes non-null again
                // so the next search uses this point.
                @Override
                public void onPlaceSelected(Place place) {
                    originAddress = String.valueOf(place.getAddress());
                    fromAddress = String.valueOf(place.getAddress());
                    Log.i("Place", "From: " + place.getAddress());
                    fromLatLng = place.getLatLng();
                    startLat = place.getLatLng().latitude;
                    startLng = place.getLatLng().longitude;

                    // The previous start pin is removed first, so repeated picks leave one start
                    // marker added by this picker.
                    if (startMarker != null) startMarker.remove();

                    // The hue 120 passed to defaultMarker gives a green start pin, which sets it
                    // apart from the red end pin.
                    startMarker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(startLat,startLng))
                            .title(place.getName())
                            .snippet(place.getAddress())
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker(120.0F)));

                }
            });

            //----------------------------------------------------------------------------------
           // Initialize the AutocompleteSupportFragment
           // Specify the types of place data to return.
            //----------------------------------------------------------------------------------
            endFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG));
            endFragment.setHint(getResources().getString(R.string.Serachforendinglocation));
            // Set up a PlaceSelectionListener to handle the response.
            endFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onError(Status status) {
                    // Destination errors are only logged. endSelected and the end coordinates keep
                    // their previous values.
                    Log.i("Error", "An error occurred: " + status);
                }
                // Sets every end field, and endSelected becomes true. That satisfies the
                // destination half of the search preconditions.
                @Override
                public void onPlaceSelected(Place place) {
                    toAddress = String.valueOf(place.getAddress());
                    Log.i("Place", "To: " + place.getAddress());

                    toLatLng = place.getLatLng();
                    endLat = toLatLng.latitude;
                    endLng = toLatLng.longitude;
                    endSelected = true;
                   if (endMarker != null) endMarker.remove();

                    // Hue 0 gives a red default marker for the destination.
                    endMarker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(endLat,endLng))
                            .title(place.getName())
                            .snippet(place.getAddress())
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker(0.0F)));
                }
            });
         }else{
            // Only informs the user. The spinners still work, but startLat and startLng stay null
            // until the first spinner supplies a start.
            Toast.makeText(this,getResources().getString(R.string.GPSnotenabled),Toast.LENGTH_LONG).show();
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Clears every marker and polyline, including saved-place markers and any earlier
                // route. The startMarker and endMarker fields still reference removed markers, and
                // calling remove on them later has no visible effect.
                map.clear();
                // The distance and duration image is hidden until ParserTask produces a new one.
                routeInfoView.setVisibility(View.INVISIBLE);

               // Offline searches show the connectivity dialog and send nothing.
               if (!isNetworkConnected()){
                   showNoInternetDialog();
               }else {

                // All five values must be set. For example, a start picked but no destination
                // leaves endSelected false and only shows the toast.
                if(endSelected && startLat != null && startLng != null && endLat != null && endLng != null) {

                    // Dismissed in DownloadTask.onPostExecute once the download finishes, whether
                    // or not it succeeded.
                    progressDialog = new ProgressDialog(RouteFinder.this);
                    progressDialog.setMessage(getResources().getString(R.string.Searchingforbestroute));
                    progressDialog.show();
                // A non-null originAddress means a start was chosen since the last search, so that
                // point is used and the flag is cleared. On the next search with no new pick,
                // originAddress is null, so the origin becomes currentLat and currentLng labelled
                // by reverseGeocode.
                if(originAddress != null){
                    originLatLng = new LatLng(startLat,startLng);
                    originAddress = null;
                    originLabel = null;
                }else {
                    originLatLng = new LatLng(currentLat, currentLng);
                    originLabel = reverseGeocode(currentLat, currentLng);
                }
                    try {
                        // Destination point
                        destLatLng = new LatLng(endLat, endLng);
                        // The URL ends with the API key, which is why the log call below cuts it
                        // at "&key=".
                        String url = buildDirectionsUrl(originLatLng, destLatLng, travelMode);
                        // the api key is left out of the log
                        Log.d("onMapClick", url.substring(0, url.indexOf("&key=")));

                        //------------------------------------------------------------------------------
                        //                          Extra Info for Directions Service
                        // storing the url, origin and dest. Lat and long, mode and addresses
                        //------------------------------------------------------------------------------
                        SharedPreferences sharedPreferences = getSharedPreferences("Route_Draw", MODE_PRIVATE);
                        // Persists the request in the private "Route_Draw" file. route_temp holds
                        // originLabel, which is null when a picked start was used. route_status is
                        // true and closed is false. apply writes asynchronously, so the values are
                        // visible in memory at once.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("route_url", url);
                        editor.putString("route_origin_lat", String.valueOf(originLatLng.latitude));
                        editor.putString("route_origin_long", String.valueOf(originLatLng.longitude));
                        editor.putString("route_dest_lat", String.valueOf(destLatLng.latitude));
                        editor.putString("route_dest_long", String.valueOf(destLatLng.longitude));
                        editor.putString("route_mode", travelMode);
                        editor.putString("route_temp",originLabel);
                        editor.putString("route_from", fromAddress);
                        editor.putString("route_to",toAddress);
                        editor.putBoolean("route_status",true);
                        editor.putBoolean("closed",false);
                        editor.apply();

                        // Set before the download starts, so a failed or empty response still
                        // reports true to the tracking screen.
                        routeFound = true;
                        // Starts the chain DownloadTask → downloadUrl → ParserTask. Each AsyncTask
                        // instance can execute only once, so a new one is created per search.
                        DownloadTask downloadTask = new DownloadTask();
                        downloadTask.execute(url);
                    } catch (NullPointerException e) {
                    }
                }else{
                    // Shown when any of the five conditions fails, including when only the start
                    // is missing.
                    Toast.makeText(RouteFinder.this,getResources().getString(R.string.EnterDestination),Toast.LENGTH_LONG).show();
                  }
                }
             }
        });

        // Onclick Event to determine which radio button is checked
        // And change the travel mode....
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            // Only the driving and walking ids change the mode. Any other checked id leaves
            // travelMode as it was, and ParserTask then draws no mode markers for unknown values.
            @Override
            public void onCheckedChanged(RadioGroup group, int i)
            {
                // Check which radio button has been clicked.
                switch(i) {
                    case R.id.driving:travelMode = "mode=driving"; break;
                    case R.id.walking:travelMode = "mode=walking"; break;
                }
            }

        });

        // Showing help tip
        showHelpTip();

        //--------------------------------------------------------------------------
        //                      Interstitial Ad
        //--------------------------------------------------------------------------
        try {
            // The interstitial is offered only when none is showing and one is already loaded. Any
            // exception raised during this check is caught and ignored.
            if(!LandingActivity.getInstance().adShowing && LandingActivity.getInstance().fbInterstitialAd.isAdLoaded()){
                // AdDialog receives showAdAndLogEvent as the action it runs.
                new AdDialog(this, 800L, () -> showAdAndLogEvent()).show();
            }

        } catch (Exception e) {
            e.getMessage();
        }
        // When no interstitial is loaded, a load is started so one may be ready on a later visit.
        if(!LandingActivity.getInstance().fbInterstitialAd.isAdLoaded())LandingActivity.getInstance().loadFacebookInterstitial();
    }

    /**
     * Shows the interstitial held by LandingActivity and resets its adShowing flag. It then logs a
     * SELECT_CONTENT event whose item id names this screen.
     */
    private void showAdAndLogEvent(){
        LandingActivity.getInstance().fbInterstitialAd.show();
        LandingActivity.getInstance().adShowing = false;

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ShowOnRoutFinder");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Method");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"LandingPageFB");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Index 0 of the spinner array is a prompt, and each saved place sits one slot higher. With
     * two places the array is prompt, name0, name1, and position 2 maps back to myPlaces index 1.
     * An empty list yields a single not-found entry.
     */
    private void setupPlaceSpinners(){

        String[] spinnerValues = new String[myPlaces.size()+1];
        if (myPlaces.size() > 0)spinnerValues[0] = getResources().getString(R.string.selectaplace);
        else
            spinnerValues[0] = getResources().getString(R.string.myplacenotfound);
        for (int i = 1; i < myPlaces.size() + 1; i++) {
            spinnerValues[i] = myPlaces.get(i-1).getName();
        }
        ArrayAdapter<String> spinnerArrayAdapter ;
        // Creating the ArrayAdapter instance
        spinnerArrayAdapter =new ArrayAdapter<String>(RouteFinder.this,android.R.layout.simple_spinner_item,spinnerValues);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        myPlaceSpinner1.setAdapter(spinnerArrayAdapter);
        myPlaceSpinner2.setAdapter(spinnerArrayAdapter);


        // Spinner reports its initial selection at position 0, which is the prompt and is skipped
        // here, so nothing changes until the user chooses a place.
        myPlaceSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("spinner_place1", "position " + position);
                if (position != 0) {
                    myPlace1Button.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces));
                    // Converts the spinner position to a myPlaces index, because of the prompt
                    // entry at 0.
                    position = position - 1;// the spinner's first item is the prompt
                    originAddress = String.valueOf(myPlaces.get(position).getAddress());
                    fromAddress = String.valueOf(myPlaces.get(position).getAddress());
                    String pLoc = myPlaces.get(position).getLocation();
                    // Takes the text between the first "(" and the first ")" and splits it at the
                    // comma. For example "(12.5,77.25)" gives 12.5 and 77.25. A location without
                    // both brackets makes substring throw.
                    pLoc = pLoc.substring(pLoc.indexOf("(") + 1, pLoc.indexOf(")"));
                    String[] latlong = pLoc.split(",");
                    fromLatLng = new LatLng(Double.parseDouble(latlong[0]), Double.parseDouble(latlong[1]));
                    startLat = Double.parseDouble(latlong[0]);
                    startLng = Double.parseDouble(latlong[1]);
                    // Hiding the spinner here matches what the close listener does when no choice
                    // is made.
                    myPlaceSpinner1.setVisibility(View.GONE);
                    // Shows the saved address in the autocomplete field. The field itself keeps no
                    // coordinates, so startLat and startLng carry them.
                    startFragment.setText(myPlaces.get(position).getAddress());
                    if (startMarker != null) startMarker.remove();
                    startMarker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(startLat,startLng))
                            .title(myPlaces.get(position).getName())
                            .snippet(myPlaces.get(position).getAddress())
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker(120.0F)));

                    // Zoom level 15 is applied over a 1500 ms animation. The null callback means
                    // nothing runs when it ends.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startLat,startLng), 15), 1500, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        myPlaceSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("spinner_place2", "position " + position);
                // Destination counterpart of the start spinner. It fills toAddress, toLatLng,
                // endLat and endLng and sets endSelected, using the same index shift and bracket
                // parsing.
                if (position != 0) {
                    myPlace2Button.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces));
                    position = position - 1;// the spinner's first item is the prompt
                    toAddress = String.valueOf(myPlaces.get(position).getAddress());
                    String pLoc = myPlaces.get(position).getLocation();
                    pLoc = pLoc.substring(pLoc.indexOf("(") + 1, pLoc.indexOf(")"));
                    String[] latlong = pLoc.split(",");
                    toLatLng = new LatLng(Double.parseDouble(latlong[0]), Double.parseDouble(latlong[1]));
                    endLat = toLatLng.latitude;
                    endLng = toLatLng.longitude;
                    endSelected = true;
                    // Updates only the visible text. The coordinates stay in endLat and endLng for
                    // the search.
                    endFragment.setText(String.valueOf(myPlaces.get(position).getAddress()));
                    myPlaceSpinner2.setVisibility(View.GONE);
                    if (endMarker != null) endMarker.remove();
                    endMarker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(endLat,endLng))
                            .title(myPlaces.get(position).getName())
                            .snippet(myPlaces.get(position).getAddress())
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker(0.0F)));
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(endLat,endLng), 15), 1500, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // When CustomSpinner reports that its dropdown closed, the spinner is hidden and the icon
        // reset. This covers dismissals where no item was picked.
        myPlaceSpinner1.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                myPlaceSpinner1.setVisibility(View.GONE);
                myPlace1Button.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces));

            }

            @Override
            public void onSpinnerOpened(Spinner spinner) {


            }

        });

        // Same close handling for the destination spinner.
        myPlaceSpinner2.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                myPlaceSpinner2.setVisibility(View.GONE);
                myPlace2Button.setImageDrawable(getResources().getDrawable(R.drawable.ic_myplaces));

            }

            @Override
            public void onSpinnerOpened(Spinner spinner) {


            }

        });
    }
    /**
     * Cannot be cancelled; No only closes it. Yes opens the location settings and immediately sets
     * gpsEnabled and copies LocationService.lastLocation. Because the dialog returns at once,
     * onCreate has already read gpsEnabled by then.
     */
    private void showGpsDisabledDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
        builder.setMessage(getResources().getString(R.string.GPSseemstobedisabled)).setCancelable(false).setPositiveButton(getResources().getString(R.string.Yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent viewIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(viewIntent);
                        gpsEnabled = true;
                        currentLat = LocationService.lastLocation.getLatitude();
                        currentLng = LocationService.lastLocation.getLongitude();
                    }
                }).setNegativeButton(getResources().getString(R.string.No),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        androidx.appcompat.app.AlertDialog alert11 = builder.create();
        alert11.show();
    }

    //----------------------------------------------------------------------------------------
    //                                NETWORK CONNECTIVITY
    //----------------------------------------------------------------------------------------

    private boolean isNetworkConnected() {
        // Returns true when either the Wi-Fi or the mobile network reports connected. An exception
        // leaves whichever flags were already set, so Wi-Fi connected followed by a failing mobile
        // query still gives true.
        boolean mobileData = false, wifi = false;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            mobileData = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();



        }
        catch (Exception e)
        {
            Log.e("connectivity", e.toString());
        }
        if (wifi)
            return true;
        else if (mobileData)
           return true;

        return false;
    }
    //------------------------------------------------------------------------------------------------
    //                          Method for making a URL
    // To calculate the Route using  Origin, Destination, mode of travel
    //------------------------------------------------------------------------------------------------
    private String buildDirectionsUrl(LatLng origin, LatLng dest, String travelMode) {
        // Origin of route
        String str_origin = "origin="+origin.latitude+","+origin.longitude;

        // Destination of route
        String str_dest = "destination="+dest.latitude+","+dest.longitude;


        // Sensor parameter
        String sensor = "sensor=false";

        // Mode
        String mode = travelMode;

        // Building the parameters to the web service
        String parameters = str_origin+"&"+str_dest+"&"+sensor+"&"+mode;

        // Output format
        String output = "json";



        // Building the url to the web service
        String url = ApiKeys.mapsApiBase()+"/maps/api/directions/"+output+"?"+parameters+"&key="+ApiKeys.keyPart1+ApiKeys.keyPart2+ApiKeys.keyPart3;

        // Example for origin (12.5,77.25), destination (13.0,77.5) and driving: base +
        // "/maps/api/directions/json?origin=12.5,77.25&destination=13.0,77.5&sensor=false&mode=driving&key=…".
        // The key is always the last parameter.
        return url;
    }
    //---------------------------------------------------------------------------------------------
    //                          GETTING JSON RELATED TO DIRECTIONS SERVICES
    // AsyncTask to download the json data from the Directions Service in the background.
    // Once downloaded, onPostExecute() hands the data to ParserTask.
    //---------------------------------------------------------------------------------------------

    private class DownloadTask extends AsyncTask<String, Void, String> {



        // Downloading data in non-ui Thread
        @Override
        protected String doInBackground(String... url) {
            // For storing data from the Directions Service as a string
            String data = "";
            // Any failure is logged and data stays "". ParserTask then cannot build a JSONObject
            // from the empty string, returns null, and the no-route dialog is shown.
            try {
            // Fetching the data from the Directions Service as a result of HTTP URL Service
                data = downloadUrl(url[0]);
                Log.d("Background Task data", data.toString());
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executing in UI Thread
        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed before parsing starts, so it never stays up during
            // ParserTask.
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Instantiating ParserTask which parses the JSON in the background
            ParserTask parserTask = new ParserTask();
            System.out.println("Display Route" + result);
            // Initiating the JSON Parser Task to the JSON result to get the List<List<HashMap<String, String>>
            parserTask.execute(result);
        }
    }

    //-------------------------------------------------------------------------------------------------------
    //                      Downloading data from the Directions Service using HTTP-Connections
    // Reads the response of a HttpUrlConnection into a String
    //-------------------------------------------------------------------------------------------------------
    private String downloadUrl(String strUrl) throws IOException {
        // Returns the whole response body. Exceptions inside the try are logged and leave data as
        // "".
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(strUrl);
            // Creating an http connection to the communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            // readLine strips line breaks, so the lines are joined with no separator. JSON parsing
            // does not depend on them.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            Log.d("downloadUrl", data.toString());
            br.close();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            // Exceptions raised while closing propagate to DownloadTask.doInBackground, which logs
            // them and returns "".
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }
    //----------------------------------------------------------------------------------------------------
    //                                    PARSING JSON TO DIRECTIONS SERVICES
    //
    // It retrieves the Routes from the json data as an input for the
    // polyLineOptions
    //
    //----------------------------------------------------------------------------------------------------

    /** A class to parse the Directions Service response in JSON format */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            // Any parse failure, including an empty input string, lands in the catch and leaves
            // routes null.
            try {
                // Creating JSON Object which stores the json data
                jObject = new JSONObject(jsonData[0]);
                Log.d("ParserTask", jsonData[0].toString());
                DirectionsJsonParser parser = new DirectionsJsonParser();
                Log.d("ParserTask", parser.toString());

                // Parsing the data
                routes = parser.parse(jObject);
                Log.d("ParserTask", "Executing routes");
                Log.d("Route ParserTask", routes.toString());

            } catch (Exception e) {
                Log.d("ParserTask", e.toString());
                e.printStackTrace();
            }
            return routes;
        }

        // Executing the Map on UI Thread
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> routes) {
           // parsing failed, treat it as no route found
           if (routes == null) routes = new ArrayList<List<HashMap<String, String>>>();
           // Shown when the response holds no routes or could not be parsed. Processing continues,
           // and trackingItem is still made visible at the end.
           if (routes.size() == 0){
               android.app.AlertDialog.Builder builder = new AlertDialog.Builder(RouteFinder.this,R.style.AppCompatAlertDialogStyle);
               builder.setMessage(getResources().getString(R.string.Noroutefoundpleasetryagain)).setCancelable(true);
               android.app.AlertDialog alert11 = builder.create();
               alert11.show();
           }
            PolylineOptions polyLineOptions = null;
            // Traversing through all the routes
            ArrayList<LatLng> points = null;
            // Each route replaces points and polyLineOptions, so only the last route in the list
            // is drawn. With two routes, the second one is drawn.
            for (int i = 0; i < routes.size(); i++) {
                points = new ArrayList<LatLng>();
                polyLineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = routes.get(i);

                // Finding all the points on the route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    // Each path is expected to begin with a distance entry and then a duration
                    // entry, and later entries hold "lat" and "lng". A path of five entries
                    // therefore yields three points.
                    if (j == 0) {    // Get distance for the route from origin to dest
                       distanceText = point.get("distance");
                        continue;
                    } else if (j == 1) { // Get duration for the route from origin to dest
                         durationText = point.get("duration");
                        continue;
                    }
                    // Getting Lat and Long for all the points on the Route
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    // Stores the Points for each and every point on the Route
                    points.add(position);
                }

                // Adding all the points to the LineOptions and the PolyLineOptions
                polyLineOptions.addAll(points);
                // Width is in screen pixels. Blue marks the route line.
                polyLineOptions.width(12);
                polyLineOptions.color(Color.BLUE);
                Log.d("onPostExecute","onPostExecute lineoptions decoded");
            }

            // Draw polyLineOptions on the Map according to the routes
            if(polyLineOptions!=null) {
                // Renders the distance and duration layout into a bitmap through the drawing
                // cache. This is a shortcut for showing formatted text as an image without keeping
                // the inflated view on screen.
                LinearLayout collapsedView = (LinearLayout)getLayoutInflater().inflate(R.layout.distance_marker_layout,null);

                collapsedView.setGravity(Gravity.CENTER_HORIZONTAL);

                collapsedView.setDrawingCacheEnabled(true);

                TextView positionDistance = collapsedView.findViewById(R.id.positionDistance);
                positionDistance.setText(distanceText);
                TextView goal_tipText = collapsedView.findViewById(R.id.duration);
                goal_tipText.setText(durationText);
                goal_tipText.setGravity(Gravity.CENTER_HORIZONTAL);
                positionDistance.setGravity(Gravity.CENTER_HORIZONTAL);

             // Measuring with UNSPECIFIED lets the view take its natural size. Without measure and
             // layout it would be zero-sized and produce no drawing cache.
             collapsedView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
               View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));
              collapsedView.layout(0, 0, collapsedView.getMeasuredWidth(), collapsedView.getMeasuredHeight());
              collapsedView.buildDrawingCache(true);

                // The bitmap is taken before the cache is disabled on the next step.
                Bitmap collapsedViewBitmap = Bitmap.createBitmap(collapsedView.getDrawingCache());

                collapsedView.setDrawingCacheEnabled(false);

                routeInfoView.setImageBitmap(collapsedViewBitmap);
                routeInfoView.setVisibility(View.VISIBLE);

                // Adds the polyline for the last route parsed.
                map.addPolyline(polyLineOptions);

                // Start and end markers with the icon of the travel mode
                System.out.println("Mode " + travelMode);
                // The first and last route points get mode icons. This needs at least one point,
                // and the start title prefers originLabel, which is set when the origin fell back
                // to the current location, over fromAddress.
                if (travelMode.equals("mode=walking")) {
                    System.out.println("Mode I was here " + travelMode);
                    if (originLabel != null) {
                        map.addMarker(new MarkerOptions().position(points.get(0)).title(originLabel)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.walking)));
                    }else {
                        map.addMarker(new MarkerOptions().position(points.get(0)).title(fromAddress)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.walking)));
                    }

                    // The destination info window is opened automatically so its title shows
                    // without a tap.
                    map.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).title(toAddress)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.walking))).showInfoWindow();
                }
                // Same marker pair with the driving icon. Exactly one of these two blocks matches
                // for the radio modes.
                if(travelMode.equals("mode=driving")) {
                    System.out.println("Mode I was here "+travelMode);
                    if (originLabel != null){
                    map.addMarker(new MarkerOptions().position(points.get(0)).title(originLabel)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.driving)));
                }else{
                        map.addMarker(new MarkerOptions().position(points.get(0)).title(fromAddress)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.driving)));
                    }
                    map.addMarker(new MarkerOptions().position(points.get(points.size() - 1))
                            .title(toAddress)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.driving))).showInfoWindow();
                }

                map.getUiSettings().setCompassEnabled(true);
                // Frames the requested origin and destination rather than the drawn points. The
                // 300 padding is in pixels and keeps both ends away from the map edges.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(originLatLng);
                builder.include(destLatLng);
                LatLngBounds bounds = builder.build();

                // Add the map padding so the bounds don't go all the way to the edges of the map
                final int padding = 300; // offset from edges of the map

                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

            }
            else {
                Log.d("onPostExecute","without Polylines drawn");
            }

            // Runs for every parse result, including no route. It needs onCreateOptionsMenu to
            // have assigned trackingItem.
            trackingItem.setVisible(true);
        }
    }


    /**
     * Offers three exits: Wi-Fi settings, mobile data settings, or closing this screen. It cannot
     * be dismissed by tapping outside.
     */
    public void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle);
        builder.setMessage(getResources().getString(R.string.needinternet))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ConnecttoWIFI), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.ConnecttoMobileData), new DialogInterface.OnClickListener()
        {
            private void launchDataUsageSettingsAfterDelay() {
                Intent intent = new Intent();
                // Targets the system Settings data-usage screen by its explicit package and class
                // name rather than a public action.
                intent.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings$DataUsageSummaryActivity"));
                startActivity(intent);
            }
            public void onClick(DialogInterface dialog, int id)
            {

                // The settings activity is started from a new thread rather than the UI thread.
                new Thread(() -> {
                    launchDataUsageSettingsAfterDelay();

                }).start();
            }
        });
        builder.setNeutralButton(getResources().getString(R.string.Quit), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Quit ends this activity only.
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


            /**
             * Stores the tracking item for ParserTask and makes the group with id 1 checkable with
             * one item checked at a time.
             */
            @Override
             public boolean onCreateOptionsMenu(Menu menu) {
             // Inflate the menu; this adds items to the action bar if it is present.
             getMenuInflater().inflate(R.menu.mylocation, menu);
             trackingItem =  menu.findItem(R.id.tracking);

             menu.setGroupCheckable(1, true, true);
             return true;
             }

             @Override
             protected void onDestroy() {

            // Adds no cleanup of its own, so running AsyncTasks are not cancelled here.
            super.onDestroy();

            }

            /**
             * The map-type items toggle: choosing an already checked item only unchecks it and
             * keeps the current map type. It returns false for every item, so normal menu handling
             * also continues.
             */
            @Override
             public boolean onOptionsItemSelected(MenuItem item) {
             switch(item.getItemId())
             {
             case android.R.id.home:
             onBackPressed();
             break;
             case R.id.hybridMap:
             if(item.isChecked())item.setChecked(false);
             else{
                 item.setChecked(true);
                 // The constant 4 is passed directly to setMapType.
                 map.setMapType(4); // hybrid
             }
             break;

             case R.id.normalMap:
                 if(item.isChecked())item.setChecked(false);
                 else{
                     item.setChecked(true);
                     map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                 }
                 break;
             case R.id.terrainMap:
                 if(item.isChecked())item.setChecked(false);
                 else{
                     item.setChecked(true);
                     map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                 }
                 break;
             case R.id.satelliteMap:
                 if(item.isChecked())item.setChecked(false);
                 else{
                     item.setChecked(true);
                     map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                 }
                 break;
             // Hands routeFound to MapsActivityForMaps and finishes this screen, so back from
             // there does not return here.
             case R.id.tracking:
                 Intent startTrack = new Intent(this, MapsActivityForMaps.class);
                 startTrack.putExtra("isFoundRoute",routeFound);
                 startActivity(startTrack);
                 finish();
                 break;

             }

             return false;

             }


            // Called once the map is ready
            @Override
            public void onMapReady(GoogleMap googleMap) {
            // map is assigned before the permission check. Map setup and saved-place markers
            // happen only when fine or coarse location permission is granted.
            map = googleMap;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {


            map.setPadding( 0, 0, 0, 0);
            map.setMyLocationEnabled(false);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            // Absent extras read as 0.0, so a point whose latitude or longitude is exactly 0 is
            // treated as absent. The 10 ms duration makes the camera move almost instantly.
            double lati = getIntent().getDoubleExtra("lati",0.0);
            double longi = getIntent().getDoubleExtra("longi",0.0);
            if(lati != 0.0 && longi != 0.0) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lati, longi), 15), 10, null);
                Log.d("myplaces", "locationfound");

            }
            else{
                Log.d("myplaces", "location not found");

            }

        //load the user places
              loadMyPlaces();

        }
    }

    @Override
    public void onResume(){
            // Reports the screen under the name "Navigation" to Firebase Analytics before
            // super.onResume runs.
            analytics.setCurrentScreen(this, "Navigation", HomeScreenActivity.class.getClass().getSimpleName());

        super.onResume();
    }
/**
 * The ad size must be set before loadAd, and the adaptive size depends on the current screen width
 * from getAdSize.
 */
private void loadBannerAd(){
        BaseAdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        bannerContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);
        }

            @Override
            public void onBackPressed() {
            // Clears the shared adShowing flag on the way out, so the next screen may offer an
            // interstitial.
            LandingActivity.getInstance().adShowing = false;
            super.onBackPressed();
        }

            /**
             * Converts the screen width from pixels to dp for an anchored adaptive banner. For
             * example, 1080 px at density 2.75 gives 392.7, which is truncated to 392 dp.
             */
            private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
                return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
                }

                /**
                 * Uses only the first Geocoder result and joins feature name, locality, admin area
                 * and country with commas. A missing part becomes empty, for example
                 * "Park,,State,Country". No result gives "Address not found", and an IOException
                 * gives "".
                 */
                public String reverseGeocode(double latitude, double longitude){
                String stringAddress = "";
                Geocoder geocoder = new Geocoder(this);
                List<Address> addresses = null;
                try {
                // Requests at most one address. Geocoder does this lookup synchronously on the
                // calling thread.
                addresses = geocoder.getFromLocation(latitude,longitude, 1);
                if(addresses != null && addresses.size() > 0 ){
                Address address = addresses.get(0);
                String str = "";
                String addressLine = "";
                String locality = "";
                String adminArea = "";
                String country = "";
                String postalCode = "";
                String knownName = "";
                if (address.getAddressLine(0) != null) addressLine = address.getAddressLine(0);
                if (address.getLocality() != null) locality = address.getLocality();
                if (address.getAdminArea() != null) adminArea = address.getAdminArea();
                if (address.getCountryName() != null) country = address.getCountryName();
                if (address.getPostalCode() != null) postalCode = address.getPostalCode();
                if (address.getFeatureName() != null) knownName = address.getFeatureName();
                str +=  knownName + "," + locality + "," + adminArea + "," + country;
                stringAddress = str;
                }else stringAddress = "Address not found";
                } catch (IOException e) {
                e.printStackTrace();

                }
                return stringAddress;
                }
    void showHelpTip(){
        SpannableString ss1 = null;

         String  impotantguide = getResources().getString(R.string.Navigation_help);
           ss1 = new SpannableString(impotantguide);
            Drawable drawable11 = getResources().getDrawable(R.drawable.ic_help_myplace_18);
            drawable11.setBounds(0, 0, drawable11.getIntrinsicWidth(), drawable11.getIntrinsicHeight());
            ImageSpan span11 = new ImageSpan(drawable11, DynamicDrawableSpan.ALIGN_BOTTOM);
            ss1.setSpan(span11, ss1.toString().indexOf("@111"), ss1.toString().indexOf("@111") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_gobtn);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan span1 = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
            ss1.setSpan(span1, ss1.toString().indexOf("@222"), ss1.toString().indexOf("@222") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The dialog cannot be cancelled, so the user must confirm it. Its message is the
            // spanned text that carries the icons.
            LovelyInfoDialog builder = new LovelyInfoDialog( RouteFinder.this, R.style.EditTextTintThemee);
            builder.setTopColorRes(R.color.colorPrimaryDark)
                    .setCornerRadius(10)
                    .setCancelable(false)
                    .setMessage(getResources().getString(R.string.impotantguide))
                    .setTitle(R.string.nav_Navigation)
                    .setTopTitleColor(getResources().getColor(R.color.black))
                    .setTopTitleColor(getResources().getColor(R.color.white))
                    .setConfirmButtonColor(getResources().getColor(R.color.dialogConfirm))
                    .setMessage(ss1)
                    .show();

    }
    /**
     * A disabled GPS provider only opens the settings dialog. Otherwise gpsEnabled is set before
     * the coordinates are read, so an exception there leaves it true with currentLat and
     * currentLng still at 0.0.
     */
    public void checkGpsStatus(){
        LocationManager manager = (LocationManager) getSystemService( getApplicationContext().LOCATION_SERVICE );

        try{
            if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                    showGpsDisabledDialog();
            }else{
                gpsEnabled = true;
            currentLat = LocationService.lastLocation.getLatitude();
          currentLng = LocationService.lastLocation.getLongitude();
            }
        }catch (Exception e){
          e.printStackTrace();
        }
    }
    /**
     * Runs on the main thread from onMapReady and adds one marker per saved place. A place's own
     * icon is masked and scaled by screen density, and places without one get a category icon.
     */
    private void loadMyPlaces(){
        TrackDatabase database = new TrackDatabase(RouteFinder.this);
        List<SavedPlace> places = database.getAllPlaces();
        for (int i = 0; i < places.size(); i++) {
            MarkerOptions options = new MarkerOptions();
            Log.d("Places=>", "Address " + places.get(i).getAddress());
            Log.d("Places=>", "Catagory " + places.get(i).getCategory());
            Log.d("Places=>", "Location " + places.get(i).getLocation());
            Log.d("Places=>", "Name " + places.get(i).getName());
            Log.d("Places=>", "ID " + places.get(i).getId());
            Log.d("Places=>","--------------------------------------");
            options.title(places.get(i).getName());
            options.snippet(places.get(i).getAddress());
            String pLoc =places.get(i).getLocation();
            // Uses the same bracket parsing as the spinners, so "(12.5,77.25)" places the marker
            // at 12.5, 77.25.
            pLoc=pLoc.substring(pLoc.indexOf("(")+1,pLoc.indexOf(")"));
            String[] latlong =  pLoc.split(",");
            options.position(new LatLng(Double.parseDouble(latlong[0]),Double.parseDouble(latlong[1])));
            Bitmap icon = places.get(i).getIcon();
            if (icon != null) {
                float pixel;

                pixel = getResources().getDisplayMetrics().density;
                Bitmap resizedBitmap ;
                // Picks the icon size in pixels from display density. For example, 2.625 falls in
                // the ≥2 bucket and gives 60×60, 3.5 gives 72×72, and anything below 1 gives
                // 50×50.
                if (pixel>=4) {
                    resizedBitmap = Bitmap.createScaledBitmap(MapHelper.maskBitmap(icon, BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("marker_mask", "drawable", getPackageName()))), 120, 120, true);
                } else if (pixel>=3) {
                    resizedBitmap = Bitmap.createScaledBitmap(MapHelper.maskBitmap(icon, BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("marker_mask", "drawable", getPackageName()))), 72, 72, true);
                } else if (pixel>=2) {
                    resizedBitmap = Bitmap.createScaledBitmap(MapHelper.maskBitmap(icon, BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("marker_mask", "drawable", getPackageName()))), 60, 60, true);
                } else if ( pixel>= 1.5){
                    resizedBitmap = Bitmap.createScaledBitmap(MapHelper.maskBitmap(icon, BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("marker_mask", "drawable", getPackageName()))), 30, 30, true);
                } else if ( pixel>= 1){
                    resizedBitmap = Bitmap.createScaledBitmap(MapHelper.maskBitmap(icon, BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("marker_mask", "drawable", getPackageName()))), 18, 18, true);
                } else    {
                    resizedBitmap = Bitmap.createScaledBitmap(MapHelper.maskBitmap(icon, BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("marker_mask", "drawable", getPackageName()))), 50, 50, true);

                }


            options.icon(BitmapDescriptorFactory
                    .fromBitmap(resizedBitmap));

            }
            else {

                // Without a stored icon, MapHelper chooses a drawable from the place category and
                // converts it to a bitmap.
                options.icon(BitmapDescriptorFactory.fromBitmap(
                        MapHelper.toBitmap(getResources().getDrawable(MapHelper.getMarkerIconRes(places.get(i).getCategory())))));
            }
            // These markers are removed by map.clear on the next search and are not added again.
            map.addMarker(options);
        }
        if (places.size()>0)
        {

        }
    }
    }
