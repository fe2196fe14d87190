/*
 * Home screen that shows a map with the user's position, altitude, speed and a clock, and routes
 * each drawer item and button to the tracking, sharing, history, places, compass and
 * instrument-panel screens. Position data arrives three ways. GPS updates from
 * startLocationUpdates reach updateAltitudeAndSpeed through onLocationChanged. The
 * "location_update" broadcast and the fused last location both reach updateLocation. Both paths
 * set the last-known coordinates that later screens receive as "lati"/"longi" extras. Most feature
 * actions pass a Dexter permission check in performAction or onNavigationItemSelected before
 * requestPermissionFor dispatches them, and several wait behind an interstitial ad that opens the
 * target once dismissed. onCreate builds the database, preferences, views and map request;
 * onResume restores the saved tracking session and registers the receiver and GPS listener that
 * onPause removes.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velritia.trackassistant.GPStrackingprofiling.guide.ElevationProfile.ElevationMapsActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.FileChooser.Import_file_Maps_show_path;
import com.velritia.trackassistant.GPStrackingprofiling.guide.History.Maps_show_path;
import com.velritia.trackassistant.GPStrackingprofiling.guide.History.history;
import com.velritia.trackassistant.GPStrackingprofiling.guide.NewGpsServicePackge.NewGpsServices;
import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Service.LocationService;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Settings.setting;
import com.velritia.trackassistant.GPStrackingprofiling.guide.SpeedMeter.GpsServices;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.account.SignUpFragment;
import base.BaseActivity;
import app.dialogs.ShareLocationDialog;
import driving.DrivingModeHelper;
import geocode.GeocodeTask;
import gps.GpsHelper;
import listeners.DefaultSessionListener;
import app.map.util.MapHelper;
import maptype.MapType;
import maptype.MapTypeAdapter;
import app.meter.MeterScreenFragment;
import app.mqtt.MqttConnector;
import app.mqtt.PrefsHelper;
import places.SavedPlace;
import route.RouteRequest;
import session.TrackingSession;
import tracker.storage.TrackDatabase;

import androidx.core.content.ContextCompat;
import com.google.gson.Gson;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obsez.android.lib.filechooser.ChooserDialog;
import com.obsez.android.lib.filechooser.tool.DirAdapter;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import io.github.tonnyl.whatsnew.WhatsNew;
import io.github.tonnyl.whatsnew.item.WhatsNewItem;
import io.github.tonnyl.whatsnew.util.ItemLayoutOption;
import io.github.tonnyl.whatsnew.util.PresentationOption;

/**
 * Implements the map, location, GPS status, camera-idle and uncaught-exception callbacks itself,
 * so `this` is handed straight to the map, LocationManager and Thread registration calls.
 */
public class HomeScreenActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback,
        LocationListener,
        GpsStatus.Listener,
        GoogleMap.OnCameraIdleListener,
        Thread.UncaughtExceptionHandler {
    /**
     * Address placed in EXTRA_EMAIL by sendFeedback.
     */
    public static String supportEmail = "feedback@apps.example";
    /** The default handler for uncaught exceptions before the first Home replaced it. */
    static Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Set in onCreate and returned by getInstance; being static, it holds whichever
     * HomeScreenActivity was created last.
     */
    public static HomeScreenActivity instance;
    /**
     * Static, so it outlives a single activity instance. onPause serialises it with Gson into the
     * default preferences under "data", and onResume reads it back when the session is not
     * running.
     */
    private static TrackingSession trackData;
    /**
     * Static editor for the "internet" preferences, created in onCreate. checkInternetAndGo writes
     * the "check for maps" and "without internet" flags through it, so it must not be used before
     * onCreate has run.
     */
    public static SharedPreferences.Editor internetPrefsEditor;
    private LocationManager locationManager;
    Activity activityContext;
    Button cancelButton;
    ImageButton navigationButton;
    TextView clockView;
    ImageButton shareButton;
    TextView shareLiveTrackButton;
    ImageButton zoomOutButton;
    ImageButton zoomInButton;
    ImageButton myLocationButton;
    ImageButton mapTypeButton;
    ImageButton compassButton;
    public LinearLayout trackMenuLayout;
    ImageButton myPlacesButton;
    TextView shareLocationButton;
    FirebaseAnalytics analytics;
    LinearLayout bannerContainer;
    boolean permissionGranted;
    /**
     * Creation time; the clock thread shows a slow-GPS hint once 90 seconds pass from here without
     * a fix.
     */
    long startTime;
    KProgressHUD progressHud;
    NumberFormat numberFormat;
    DrawerLayout drawerLayout;
    TrackDatabase trackDatabase;
    RelativeLayout enterCodeLayout;
    /**
     * Limits the slow-GPS hint to one update of the progress dialog.
     */
    boolean gpsWarningShown = false;
    /**
     * Altitude in whole feet at the last 60-second refresh; the next refresh measures altitudeStep
     * against it.
     */
    int lastAltitudeFt = 0;
    int altitudeStep = 0;
    LinearLayout shareLayout;
    /**
     * False until the first fix draws the altitude label and starts the 60-second refresh timer.
     */
    Boolean altitudeInitialized = false;
    ImageView altimeterUpImage;
    ImageView altimeterDownImage;
    /**
     * Compared against "mi/h" and "knots"; any other value is treated as km/h.
     */
    public String speedUnit = "km/h";
    /**
     * Mirrors the "check for maps" preference once checkInternetAndGo has written it, so the flag
     * is written at most once per instance.
     */
    Boolean mapsChecked = false;
    /**
     * Coordinates set by updateLocation, from the fused last location or the "location_update"
     * broadcast. They are passed to MapsActivityForMaps as "lati"/"longi" and stay null until one
     * of those sources reports.
     */
    public Double lastLatitudeObj = null;
    public Double lastLongitudeObj = null;
    public TextView speedView;
    public String speedMode = "low_speed";
    TextView infoLabel;
    TextView differenceView;
    /**
     * Set on the first fix, while averageAltitude is still 0; updateAltitudeGain measures its 15-
     * and 60-minute windows from this moment.
     */
    public long altitudeStartTime;
    /**
     * True while the meter fragment is up. While it is true, the track menu stays hidden and
     * updateAltitudeAndSpeed looks up the city name once; onBackPressed clears it.
     */
    public Boolean instrumentPanelShown = false;
    /**
     * Rebuilt in onCreate, in onStart and on each showMetersPanel; showCityName and the high-speed
     * check use whichever instance is current.
     */
    MeterScreenFragment metersFragment = null;
    /**
     * One entry per GPS fix, in whole feet.
     */
    public List<Integer> altitudeHistory = new ArrayList<>();
    public GoogleMap googleMap;
    /**
     * Updated by onScreenTouch and read by the centre-timer thread; 30 seconds without a touch
     * sets needsCentering.
     */
    long lastTouchTime = System.currentTimeMillis();
    /**
     * Fix timestamp from Location.getTime, handed to ShareLocationDialog.
     */
    long lastLocationTime;
    /**
     * Set by the first GPS fix or by a permitted onMapReady, whichever comes first. That event
     * dismisses the progress dialog and stops the clock thread from checking for the slow-GPS
     * hint.
     */
    boolean gpsFixed = false;
    /**
     * Map-type dialog that is currently open, or null; cleared on a selection and on dismiss.
     */
    Dialog mapDialog = null;
    /**
     * Wall-clock time at which updateAltitudeAndSpeed next refreshes the altitude difference; each
     * refresh moves it 60 s forward.
     */
    long altitudeNextUpdate = 0;
    private SharedPreferences appPrefs;
    /**
     * Keeps addPlaceMarkers from running twice between onResume and onMapReady.
     */
    boolean placesAdded = false;
    /**
     * Whether the last start request was a live-track share; sent as "isfromShare" to
     * MapsActivityForMaps.
     */
    boolean liveShareRequested = false;
    /**
     * Home-screen interstitial. The load callback sets it, and it is cleared to null when loading
     * fails, when it is dismissed or when it fails to show.
     */
    public InterstitialAd interstitialAd;
    public InterstitialAdLoadCallback interstitialCallback;
    /**
     * Handler, thread and looper that registerLocationReceiver creates so broadcasts are delivered
     * off the UI thread; onPause and onDestroy quit the looper after unregistering.
     */
    private Handler handler = null;
    private HandlerThread handlerThread = null;
    private Looper looper = null;
    private BroadcastReceiver locationReceiver = null;
    /**
     * Becomes true once a tracking screen opens through checkInternetAndGo. showDetailsDialogOnUi
     * then does nothing until onResume sets it back to false, so a repeated tap cannot open a
     * second screen.
     */
    boolean internetReady = false;
    /**
     * Default shared preferences that hold the Gson copy of trackData.
     */
    private SharedPreferences dataPrefs;
    LocationService locationService;
    private String chooserPath;
    private TrackingSession.SessionListener stateListener;
    SharedPreferences settingsPrefs;
    /**
     * Set at the end of a permitted onMapReady; onResume draws the saved route only once this is
     * true.
     */
    boolean mapReady = false;
    /**
     * Gate for the drawSavedRoute call in onMapReady.
     */
    public boolean followLocation = true;

    /**
     * Mean of up to six altitude samples in metres. While it is 0, updateAltitudeAndSpeed treats
     * the fix as the first and starts the altitude clocks.
     */
    public double averageAltitude = 0;

    /**
     * Time of the last altitudeLog entry; a new entry is taken once more than 60 s have passed.
     */
    public long altitudeSampleTime = 0;
    /**
     * Altitude change in whole feet, computed by updateAltitudeGain.
     */
    public int altitudeChange15 = 0;
    public int altitudeTrend = 0;

    /**
     * Raw altitudes of the earliest fixes; addAltitudeSample stops adding once the list holds six.
     */
    List<Double> altitudeSamples = new ArrayList<>();
    /**
     * One altitude in metres per minute; updateAltitudeGain subtracts across this series.
     */
    List<Double> altitudeLog = new ArrayList<>();

    /**
     * Empty until a city lookup succeeds while the instrument panel is shown; after that the
     * lookup is not repeated.
     */
    String lastCity = "";
    /**
     * Altitude of the latest fix in metres; ShareLocationDialog receives it multiplied by 3.28.
     */
    double altitudeMeters = 0;
    /**
     * Starts true so the first fix centres the camera; the centre timer sets it again after 30 s
     * without a touch.
     */
    boolean needsCentering = true;

    /**
     * Coordinates of the most recent GPS fix, or of the first updateLocation call. They are passed
     * to RouteFinder, NearbyPlaces and ShareLocationDialog and are null until then.
     */
    Double lastLatitude = null;
    Double lastLongitude = null;

    public HomeScreenActivity() {
        new HashMap<>();
        new ArrayList<>();
    }

    /**
     * Averages the altitudes of the first fixes. The size check runs before the add, so lists of
     * size 0 to 5 still grow and the list caps at six. Later calls return at once and
     * averageAltitude keeps the mean of those six. Example: samples 100, 102 and 104 give 306 / 3
     * = 102.
     */
    public void addAltitudeSample(Location location) {
        if (altitudeSamples.size() > 5)
            return;
        altitudeSamples.add(location.getAltitude());
        double sum = 0;
        for (int i = 0; i < altitudeSamples.size(); i++) {
            sum += altitudeSamples.get(i);
        }
        averageAltitude = sum / altitudeSamples.size();
    }


    /**
     * Recomputes altitudeChange15 from altitudeLog, which gains one entry per minute. Nothing
     * changes until 15 entries exist and more than 15 minutes have passed since altitudeStartTime.
     * Example: the entry 15 back is 100 m and the newest is 130 m, so 30 m becomes toFeet(30) =
     * 98.43 and the int cast leaves 98. After an hour, the second block overwrites the same field
     * with the difference across 60 entries.
     */
    public void updateAltitudeGain() {
        Log.d("timedifference", "" + (System.currentTimeMillis() - altitudeStartTime));

        if (altitudeLog.size() < 15)
            return;

        if (System.currentTimeMillis() - altitudeStartTime > 1000 * 60 * 15) {

            altitudeChange15 = (int) toFeet(altitudeLog.get(altitudeLog.size() - 1) -
                    altitudeLog.get(altitudeLog.size() - 15));
        }

        if (System.currentTimeMillis() - altitudeStartTime > 1000 * 60 * 60) {

            altitudeChange15 = (int) toFeet(altitudeLog.get(altitudeLog.size() - 1) -
                    altitudeLog.get(altitudeLog.size() - 60));

        }


    }

    /**
     * Builds the load callback before loadInterstitialAd passes it to InterstitialAd.load; the
     * field is null before this assignment, so the order matters. Both callbacks log to analytics,
     * which onCreate sets before calling this.
     */
    public void initAds() {

        interstitialCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.i("Admob_error", String.valueOf(loadAdError.getCode()));
                interstitialAd = null;
                Bundle params = new Bundle();
                params.putString("item_id", "AdFailed_" + loadAdError.getCode());
                params.putString("item_category", "Method");
                params.putString("content_type", "HomePageAM");
                analytics.logEvent("select_content", params);
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                Log.i("Admob_Start", "onAdLoaded");
                Bundle params = new Bundle();
                params.putString("item_id", "onAdLoaded");
                params.putString("item_category", "Method");
                params.putString("content_type", "HomePageAM");
                analytics.logEvent("select_content", params);
            }
        };

        loadInterstitialAd();

    }

    /**
     * Starts the background loop in runCenterTimer. No reference to the thread is kept, so nothing
     * in this class can interrupt it.
     */
    public void startCenterTimer() {
        new Thread(this::runCenterTimer).start();
    }

    /**
     * First step for a feature button or drawer id. It checks with Dexter the permission the
     * feature needs and, when it is granted, passes the same id to requestPermissionFor, which
     * does the actual work. A permanent denial opens the attention dialog that leads to app
     * settings, and rationale requests simply continue. Street view and elevation open without a
     * check, and an id that matches no branch does nothing.
     */
    public void performAction(int buttonIndex) {

        if (buttonIndex == R.id.button6) {

            // Start-tracking button: needs fine location, after which requestPermissionFor shows
            // the start-tracking confirmation.
            Dexter.withContext(HomeScreenActivity.this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                            requestPermissionFor(buttonIndex);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                            if (permissionDeniedResponse.isPermanentlyDenied()) {
                                // navigate user to app settings
                                showPermissionAttention();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                            permissionToken.continuePermissionRequest();
                        }
                    }).check();


        } else if (buttonIndex == R.id.button3) {

            // My Places: fine location first; requestPermissionFor also warns when GPS is off.
            Dexter.withContext(HomeScreenActivity.this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                            requestPermissionFor(buttonIndex);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                            if (permissionDeniedResponse.isPermanentlyDenied()) {
                                // navigate user to app settings
                                showPermissionAttention();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {

                            permissionToken.continuePermissionRequest();

                        }
                    }).check();

        } else if (buttonIndex == R.id.button4) {


            // The compass check comes before the permission request, so a device without a compass
            // sensor only sees a toast.
            Boolean hascompass = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);

            if (!hascompass) {
                Toast.makeText(HomeScreenActivity.this, getResources().getString(R.string.Thisfeatureisnotavailableonyourdevice), Toast.LENGTH_SHORT).show();

            } else {
                Dexter.withContext(HomeScreenActivity.this)
                        .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {


                                requestPermissionFor(buttonIndex);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                                if (permissionDeniedResponse.isPermanentlyDenied()) {
                                    // navigate user to app settings
                                    showPermissionAttention();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                                permissionToken.continuePermissionRequest();

                            }
                        }).check();
            }

        } else if (buttonIndex == R.id.button2) {

            // Route finder: fine location, then requestPermissionFor checks GPS and opens the
            // route screen.
            Dexter.withContext(HomeScreenActivity.this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                            permissionGranted = true;
                            requestPermissionFor(buttonIndex);

                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                            if (permissionDeniedResponse.isPermanentlyDenied()) {
                                // navigate user to app settings
                                showPermissionAttention();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                            permissionToken.continuePermissionRequest();

                        }
                    }).check();
        } else if (buttonIndex == R.id.street_view) {
            openStreetView();

        } else if (buttonIndex == R.id.history) {


            // History needs both storage permissions. A full grant opens history here directly,
            // without going through requestPermissionFor. The two report checks run independently
            // of each other.
            String[] requiredPermissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE

            };
            Dexter.withContext(HomeScreenActivity.this).withPermissions(requiredPermissions).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                    // check if all permissions are granted
                    if (multiplePermissionsReport.areAllPermissionsGranted()) {
                        openHistory();
                    }

                    // check for permanent denial of any permission
                    if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                        // show alert dialog navigating to Settings
                        showPermissionAttention();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                    permissionToken.continuePermissionRequest();

                }
            }).onSameThread().check();
        } else if (buttonIndex == R.id.import_file) {

            // Import also needs storage; on a grant, requestPermissionFor runs its own storage
            // check before opening the file chooser.
            String[] requiredPermissionss = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE

            };
            Dexter.withContext(HomeScreenActivity.this).withPermissions(requiredPermissionss).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                    if (multiplePermissionsReport.areAllPermissionsGranted()) {
                        requestPermissionFor(buttonIndex);
                    }

                    // check for permanent denial of any permission
                    if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                        // show alert dialog navigating to Settings
                        showPermissionAttention();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                    permissionToken.continuePermissionRequest();

                }
            }).onSameThread().check();

        } else if (buttonIndex == R.id.wether) {
            // The wether id leads to the instrument panel through requestPermissionFor.
            Dexter.withContext(HomeScreenActivity.this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                            permissionGranted = true;
                            requestPermissionFor(buttonIndex);

                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                            if (permissionDeniedResponse.isPermanentlyDenied()) {
                                // navigate user to app settings
                                showPermissionAttention();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                            permissionToken.continuePermissionRequest();

                        }
                    }).check();

        } else if (buttonIndex == R.id.nav_family_tracking) {
            // Family tracking starts a live-track share once location permission is granted.
            Dexter.withContext(HomeScreenActivity.this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                            permissionGranted = true;
                            requestPermissionFor(buttonIndex);

                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                            if (permissionDeniedResponse.isPermanentlyDenied()) {
                                // navigate user to app settings
                                showPermissionAttention();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                            permissionToken.continuePermissionRequest();

                        }
                    }).check();

        } else if (buttonIndex == R.id.elevation) {
            // Elevation skips the permission check and the analytics event that
            // requestPermissionFor logs for the same id.
            startActivity(new Intent(getApplicationContext(), ElevationMapsActivity.class));

        }


    }

    /**
     * Second step of the feature dispatch, reached once the permission check has passed or
     * directly from the drawer. Each branch opens one feature, and history, export and import
     * re-check the storage permissions first. Whatever the id, including one that matches no
     * branch, LocationService is started at the end.
     */
    public void requestPermissionFor(int buttonIndex) {

        // checkGpsAndShowDialog only shows a dialog when GPS is off and does not wait for the
        // answer, so My Places opens straight after in either case.
        if (buttonIndex == R.id.button3) {
            checkGpsAndShowDialog(buttonIndex);

            openMyPlaces();

        } else if (buttonIndex == R.id.button4) {
            openCompass();


        } else if (buttonIndex == R.id.button2) {
            // Same pattern: the GPS warning and the route screen appear together.
            checkGpsAndShowDialog(buttonIndex);

            onRouteClick();


        } else if (buttonIndex == R.id.street_view) {
            openStreetView();

            Log.d("TAG", "The interstitial wasn't loaded yet.");


        } else if (buttonIndex == R.id.history) {
            String[] requiredPermissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE

            };
            Dexter.withContext(HomeScreenActivity.this).withPermissions(requiredPermissions).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                    // check if all permissions are granted
                    if (multiplePermissionsReport.areAllPermissionsGranted()) {


                        openHistory();
                    }

                    // check for permanent denial of any permission
                    if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                        // show alert dialog navigating to Settings
                        showPermissionAttention();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                    permissionToken.continuePermissionRequest();

                }
            }).onSameThread().check();

        } else if (buttonIndex == R.id.export_file) {
            // Export opens the same history screen with "isExport" set.
            String[] requiredPermissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE

            };
            Dexter.withContext(HomeScreenActivity.this).withPermissions(requiredPermissions).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                    // check if all permissions are granted
                    if (multiplePermissionsReport.areAllPermissionsGranted()) {
                        openExportHistory();
                    }

                    // check for permanent denial of any permission
                    if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                        // show alert dialog navigating to Settings
                        showPermissionAttention();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                    permissionToken.continuePermissionRequest();

                }
            }).onSameThread().check();


        } else if (buttonIndex == R.id.import_file) {
            String[] requiredPermissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE

            };
            Dexter.withContext(HomeScreenActivity.this).withPermissions(requiredPermissions).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                    // check if all permissions are granted
                    if (multiplePermissionsReport.areAllPermissionsGranted()) {
                        openImportFile();
                    }

                    // check for permanent denial of any permission
                    if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                        // show alert dialog navigating to Settings
                        showPermissionAttention();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                    permissionToken.continuePermissionRequest();

                }
            }).onSameThread().check();

        } else if (buttonIndex == R.id.elevation) {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", "Elevation Profile");
            bundle.putString("content_type", "Feature Used");
            analytics.logEvent("select_content", bundle);
            startActivity(new Intent(getApplicationContext(), ElevationMapsActivity.class));
        } else if (buttonIndex == R.id.button6) {
            // button6 shows the confirmation dialog for a normal track start, not a shared one.
            showDetailsDialogOnUi(false, false);
        } else if (buttonIndex == R.id.wether) {
            showMetersPanel();
        } else if (buttonIndex == R.id.nav_family_tracking) {
            // Starts the live-track flow, which checks the network first.
            shareLiveTrack(false);
        }
        // Runs for every id, so LocationService is started again after any dispatched action.
        startService(new Intent(this, LocationService.class));
    }


    /**
     * Runs on whichever thread threw, which need not be the UI thread; it touches only preferences
     * and trackDatabase before handing on.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("Exception uncaught", "uncaughtException: " + e.toString());

        SharedPreferences preferences = getSharedPreferences("mytrack", MODE_PRIVATE);
        // An error is recorded only when a track id is stored. The exception then goes on to the
        // handler that was the default before this one, which ends the app.
        long id = (int) preferences.getLong("id", -1);
        if (id != -1)
            trackDatabase.insertError("" + id, "Error in Tracking Activity\n" +
                    e.getMessage());
        if (previousHandler != null)
            previousHandler.uncaughtException(t, e);

    }

    /**
     * Adaptive banner width in dp is the screen width in pixels divided by the density. Example:
     * 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    /**
     * The dialog cannot be cancelled, so the user must either go and enable GPS or leave the app
     * through exitApp.
     */
    public void showGpsOffDialog() {
        new MaterialStyledDialog.Builder(this)
                .setTitle(getResources().getString(R.string.gps_disabled))
                .setDescription(getResources().getString(R.string.please_enable_gps))
                .setStyle(Style.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.colorPrimaryDark)
                .setCancelable(false)
                .setPositive(getString(R.string.ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog f, DialogAction selectedButton) {
                        GpsHelper.enableGps(HomeScreenActivity.this);
                    }
                })
                .setNegative(getString(R.string.Exit), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog f, DialogAction selectedButton) {
                        f.dismiss();
                        exitApp();
                    }
                })
                .show();
    }

    /**
     * Passing true keeps the current dialog reference; only false clears it.
     */
    public void clearMapDialog(boolean isShown) {
        if (!isShown)
            mapDialog = null;
    }

    public static HomeScreenActivity getInstance() {
        return instance;
    }

    /**
     * Converts metres to feet rounded to two decimals. Example: 100 m × 3.281 = 328.1; ×100 gives
     * 32810, and rounding and dividing back gives 328.1. Callers cast the result to int, which
     * drops the decimals.
     */
    private double toFeet(double meter) {
        return Math.round(meter * 3.281 * 100) / 100D;
    }

    /**
     * Shuts tracking down before closing. It marks the stored track off in the database, writes
     * "stats" = "off" to the Settings preferences, stops LocationService and NewGpsServices,
     * clears LandingActivity's adShowing flag and finishes. LandingActivity.getInstance() must be
     * non-null here.
     */
    private void exitApp() {
        SharedPreferences preferences = getSharedPreferences("mytrack", MODE_PRIVATE);
        if (preferences != null) {
            // Read track id from preference
            int trackId = (int) preferences.getLong("id", -1);
            if (trackId != -1) {
                // Mark track off
                trackDatabase.setTrackStatusOff(trackId);
            }
        }

        SharedPreferences sp = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor editory = sp.edit();
        editory.putString("stats", "off");
        editory.apply();
        Intent service = new Intent(getBaseContext(), LocationService.class);
        stopService(service);
        Intent serviceGps = new Intent(getBaseContext(), NewGpsServices.class);
        stopService(serviceGps);
        LandingActivity.getInstance().adShowing = false;

        finish();
    }

    /**
     * Reopens the tracking screen when a saved track is still running.
     */
    private void resumeActiveTracking() {
        SharedPreferences preferences = getSharedPreferences("mytrack", MODE_PRIVATE);
        // The preferences are read on the calling thread; the database lookup and the possible
        // start of MapsActivityForMaps happen on a new thread.
        new Thread() {
            @Override
            public void run() {
                if (preferences != null) {
                    int trackId = (int) preferences.getLong("id", -1);
                    // A status of "off" marks an ended track, and any other status reopens
                    // MapsActivityForMaps. Clearing followLocation makes onMapReady() skip
                    // drawSavedRoute.
                    if (trackId != -1 && !trackDatabase.getTrackStatus(trackId).equals("off")) {
                        followLocation = false;
                        progressHud.dismiss();
                        Intent i = new Intent(HomeScreenActivity.this, MapsActivityForMaps.class);
                        i.putExtra("isfromShare", liveShareRequested);
                        if (lastLatitudeObj != null && lastLongitudeObj != null) {
                            i.putExtra("lati", lastLatitudeObj);
                            i.putExtra("longi", lastLongitudeObj);
                        }
                        startActivity(i);
                    }
                }
            }
        }.start();
    }

    /**
     * Attaches clickableSpan to the first occurrence of target. target must occur in text: a
     * missing one gives a start of -1, which setSpan rejects.
     */
    private static void setClickSpan(SpannableString text, String target, ClickableSpan clickableSpan) {
        int start = text.toString().indexOf(target);
        int end = start + target.length();
        text.setSpan(clickableSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Asks the user to turn GPS on, and Yes opens the location source settings screen. Both
     * buttons then go back through requestPermissionFor, and tapping outside does not close the
     * dialog.
     */
    private void showGpsDisabledDialog(final int buttonIndex) {

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setMessage(getResources().getString(R.string.GPSseemstobedisabled))
                .setCancelable(false).setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                permissionGranted = true;
                requestPermissionFor(which);
            }
        }).setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                requestPermissionFor(which);

            }
        });

        androidx.appcompat.app.AlertDialog alert11 = alertDialogBuilder.create();
        alert11.show();
    }

    private void showInstrumentPanelOnClick() {
        // Not in instrument panel, show instrument panel
        showMetersPanel();
    }

    /**
     * Dialog callback that opens the Wi-Fi settings screen; its arguments are not used.
     */
    private void openWifiSettings(DialogInterface dialogInterface, int i) {

        Intent callGPSSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS
        );
        HomeScreenActivity.this.startActivity(callGPSSettingIntent);

    }

    private void showInstrumentPanelOnUi() {
        showMetersPanel();
    }


    /**
     * Opens the instrument panel when the speed meter is clicked
     */
    private void onSpeedMeterClick(View view) {
        // Clicks already arrive on the UI thread, so runOnUiThread runs the panel opening
        // immediately.
        activityContext.runOnUiThread(this::showInstrumentPanelOnUi);
        Log.d("meters", "activity back");
    }

    /**
     * Logs the My Places analytics event, then opens nearby places through openNearbyPlaces with
     * its network and ad checks.
     */
    private void openMyPlaces() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "My Places");
        bundle.putString("content_type", "Feature Used");
        analytics.logEvent("select_content", bundle);
        openNearbyPlaces();

    }

    /**
     * Opens this app's system details screen. Request code 101 is not handled by onActivityResult,
     * which reacts only to 214.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * Returns true when Wi-Fi or mobile data reports connected. Both lookups share one try block.
     * If the first throws, for example on a null NetworkInfo, the second is skipped and both stay
     * false. If only the mobile lookup throws, a connected Wi-Fi still counts.
     */
    private boolean isNetworkAvailable() {
        boolean haveWifi = false;
        boolean haveMobile = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            haveWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            haveMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        } catch (Exception ex) {
            Log.e("connectivity", ex.toString());
        }

        if (haveWifi) {
            return true;
        } else if (haveMobile) {
            return true;
        } else return false;

    }

    private void openTermsOfUse() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getResources().getString(R.string.termsofuseurl)));
        startActivity(intent);
    }

    /**
     * Fine-location check before a track starts; on a grant, checkInternetAndGo decides whether
     * and how MapsActivityForMaps opens. isShared is carried through to its "isfromShare" extra.
     */
    private void requestLocationPermission(boolean isShared) {
        Dexter.withContext(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {

                        checkInternetAndGo(isShared);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        if (permissionDeniedResponse.isPermanentlyDenied()) {
                            // navigate user to app settings
                            showPermissionAttention();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Makes sure GPS updates are running, then asks the fused provider for its cached location and
     * moves the map there through updateLocation. A null location, when none is cached yet, leaves
     * everything unchanged. Without either location permission it returns right after
     * startLocationUpdates.
     */
    private void fetchLastLocation() {

        GpsHelper.checkGpsSettings(this);
        startLocationUpdates();

        Log.d("mapsactivity", "setMyLastLocation: excecute, and get last location");

        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(activityContext);
        // startLocationUpdates has already run above, so this check only guards the fused request.
        if (ContextCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationClient.getLastLocation().addOnSuccessListener(activityContext, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    updateLocation(location.getLatitude(), location.getLongitude());
                }
            }
        });
    }

    /**
     * Lets the user jump to this app's settings to grant what was denied; Cancel just closes the
     * dialog.
     */
    private void showPermissionSettingsDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(HomeScreenActivity.this, R.style.AppCompatAlertDialogStyle);

        builder.setTitle(getString(R.string.NeedPermissions));
        builder.setMessage(getString(R.string.needspermission));
        builder.setPositiveButton(getString(R.string.GOTOSETTINGS), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openAppSettings();
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.show();
    }

    /**
     * First of two dialogs after a permanent denial; OK leads to showPermissionSettingsDialog,
     * which offers the settings screen.
     */
    private void showPermissionAttention() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(HomeScreenActivity.this, R.style.AppCompatAlertDialogStyle);


        builder.setTitle(R.string.attention);
        builder.setMessage(R.string.message_singleperm);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {


                showPermissionSettingsDialog();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();

    }

    /**
     * Decides whether a tracking screen may open, using connectivity and the stored "check for
     * maps" flag in the "internet" preferences. Before the flag is set, a missing network gives a
     * dialog with no way to continue. With a network, the flag is stored and the map opens. Once
     * the flag is set, a missing network offers "Proceed without", which records "without
     * internet" = true. Every path that opens the map also sets internetReady.
     */
    private void checkInternetAndGo(boolean isShared) {
        SharedPreferences sharedpreferences = getSharedPreferences("internet", MODE_PRIVATE);
        if (!sharedpreferences.getBoolean("check for maps", false)) {
            if (!isNetworkAvailable()) {
                System.out.println("NearbyPlace network check");

                showNoInternetDialog();

            } else {
                if (!mapsChecked) {
                    mapsChecked = true;
                    // Writes through a fresh editor on the same "internet" file that
                    // internetPrefsEditor edits.
                    SharedPreferences sharedpreferences1 = getSharedPreferences("internet", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                    editor.putBoolean("check for maps", mapsChecked);
                    editor.apply();

                }
                internetPrefsEditor.putBoolean("without internet", false);
                internetPrefsEditor.apply();
                internetReady = true;
                openMapsActivity(isShared);


            }
        } else {
            // Later calls only keep the stored flag true.
            if (!mapsChecked) {
                mapsChecked = true;
                internetPrefsEditor.putBoolean("check for maps", mapsChecked);
                internetPrefsEditor.apply();
            }
            if (!isNetworkAvailable()) {
                new MaterialStyledDialog.Builder(HomeScreenActivity.this)
                        .setTitle(getResources().getString(R.string.NoInternetconnection))
                        .setDescription(getResources().getString(R.string.connecton_string))
                        .setStyle(Style.HEADER_WITH_TITLE)
                        .setHeaderColor(R.color.colorPrimaryDark)
                        .setPositive(getResources().getString(R.string.Connecttointernet), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog f, DialogAction selectedButton) {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        })
                        .setNegative(getResources().getString(R.string.Proceedwithout), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog f, DialogAction selectedButton) {
                                internetPrefsEditor.putBoolean("without internet", true);
                                internetPrefsEditor.apply();
                                internetReady = true;
                                openMapsActivity(isShared);
                            }
                        })
                        .setCancelable(true)
                        .show();
            } else {
                internetPrefsEditor.putBoolean("without internet", false);
                internetPrefsEditor.apply();
                Log.i("check value sent", "false");
                internetReady = true;
                openMapsActivity(isShared);
            }
        }
    }

    /**
     * Coordinates are attached only when both are known; otherwise the target screen gets no
     * "lati"/"longi" extras.
     */
    private void openMapsActivity(boolean isShared) {
        Intent i = new Intent(HomeScreenActivity.this, MapsActivityForMaps.class);
        i.putExtra("isfromShare", isShared);
        if (lastLatitudeObj != null && lastLongitudeObj != null) {
            i.putExtra("lati", lastLatitudeObj);
            i.putExtra("longi", lastLongitudeObj);
        }
        startActivity(i);
    }

    /**
     * Logs the Compass analytics event before openCompassIfAvailable checks the sensor.
     */
    private void openCompass() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Compass");
        bundle.putString("content_type", "Feature Used");
        analytics.logEvent("select_content", bundle);
        openCompassIfAvailable();
    }

    private void openPrivacyPolicy() {

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getResources().getString(R.string.privacyurl)));
        startActivity(intent);
    }


    /**
     * Plain-text share made of the app's share message followed by a store link.
     */
    private void shareApp() {

        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Share App");
        bundle.putString("content_type", "Feature Used");
        analytics.logEvent("select_content", bundle);

        String shareBody = getApplicationContext().getResources().getString(R.string.share_app) + "https://share.example/app";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name_full));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share App!"));
    }

    /**
     * Opens this package's store page, looked up by package name.
     */
    private void rateApp() {

        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Rate us");
        bundle.putString("content_type", "Feature Used");
        analytics.logEvent("select_content", bundle);

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));

    }

    /**
     * Opens RouteFinder. Without a network it shows a dialog offering Wi-Fi settings, mobile-data
     * settings or cancel. With a network, the route screen opens at once when LandingActivity's
     * fbInterstitialAd is loaded. Otherwise a loaded home interstitial is shown first and the
     * route screen opens when it is dismissed, and with no interstitial it opens at once. If the
     * ad fails to show, only the analytics event is logged and the route screen does not open.
     */
    private void startRouteFinder() {


        if (!isNetworkAvailable()) {
            System.out.println("NearbyPlace network check");
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage(getResources().getString(R.string.needinternet))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ConnecttoWIFI), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent callGPSSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS
                            );
                            HomeScreenActivity.this.startActivity(callGPSSettingIntent);

                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.ConnecttoMobileData), new DialogInterface.OnClickListener() {
                        private void notifyOpen() {


                            Intent intent = new Intent();
                            // Names the system data-usage settings screen by explicit component;
                            // onClick below starts it from a new thread.
                            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                            startActivity(intent);

                        }

                        public void onClick(DialogInterface dialog, int id) {
                            new Thread(() -> notifyOpen()).start();

                        }
                    })
                    .setNeutralButton(getResources().getString(R.string.Cancel), (dialog, which) -> dismissDialog(dialog, which));
            AlertDialog alert1 = builder.create();
            alert1.show();
        } else {
            System.out.println("NearbyPlace passing intent");
            // LandingActivity.getInstance() must return a live instance for this check.
            if (LandingActivity.getInstance().fbInterstitialAd.isAdLoaded()) {
                Intent i = new Intent(HomeScreenActivity.this, RouteFinder.class);
                if (lastLatitude != null && lastLongitude != null) {
                    i.putExtra("lati", lastLatitude);
                    i.putExtra("longi", lastLongitude);
                }
                startActivity(i);
            } else {
                if (interstitialAd != null) {
                    interstitialAd.show(HomeScreenActivity.this);
                    // Tells LandingActivity an ad is on screen; exitApp resets this flag.
                    LandingActivity.getInstance().adShowing = true;

                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when the ad is dismissed.
                            Log.d("Admob_Start", "The ad was dismissed.");
                            // A shown interstitial is used once, so the field is cleared; this
                            // path does not load a new one, unlike openNearbyPlaces.
                            interstitialAd = null;
                            Bundle bundle = new Bundle();
                            bundle.putString("item_id", "onAdClosed");
                            bundle.putString("item_category", "Method");
                            bundle.putString("content_type", "HomePageAM");
                            analytics.logEvent("select_content", bundle);
                            Intent i = new Intent(HomeScreenActivity.this, RouteFinder.class);
                            if (lastLatitude != null && lastLongitude != null) {
                                i.putExtra("lati", lastLatitude);
                                i.putExtra("longi", lastLongitude);
                            }
                            startActivity(i);

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when the ad failed to show.
                            Log.d("Admob_Start", "The ad failed to show.");
                            interstitialAd = null;

                            Bundle params = new Bundle();
                            params.putString("item_id", "AdFailedToShow_" + adError.getCode());
                            params.putString("item_category", "Method");
                            params.putString("content_type", "HomePageAM");
                            analytics.logEvent("select_content", params);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when the ad is shown.
                            Log.d("Admob_Start", "The ad was shown.");
                            Bundle bundle = new Bundle();
                            bundle.putString("item_id", "onAdShowed");
                            bundle.putString("item_category", "Method");
                            bundle.putString("content_type", "HomePageAM");
                            analytics.logEvent("select_content", bundle);

                        }
                    });
                } else {
                    Intent i = new Intent(HomeScreenActivity.this, RouteFinder.class);
                    if (lastLatitude != null && lastLongitude != null) {
                        i.putExtra("lati", lastLatitude);
                        i.putExtra("longi", lastLongitude);
                    }
                    startActivity(i);

                }

            }
        }

    }

    private void showShareLocationHelp() {

        SpannableString s = new SpannableString(getResources().getString(R.string.shareLocationHelp));
        Drawable myIcon = getResources().getDrawable(R.drawable.ic_staticlocation_18);
        myIcon.setBounds(0, 0, myIcon.getIntrinsicWidth(), myIcon.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(myIcon, ImageSpan.ALIGN_BOTTOM);
        s.setSpan(imageSpan, s.toString().indexOf("@111"), s.toString().indexOf("@111") + 4, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

        Drawable myIcon2 = getResources().getDrawable(R.drawable.ic_live_location_18);
        myIcon2.setBounds(0, 0, myIcon2.getIntrinsicWidth(), myIcon2.getIntrinsicHeight());
        ImageSpan imageSpan2 = new ImageSpan(myIcon2, ImageSpan.ALIGN_BOTTOM);
        s.setSpan(imageSpan2, s.toString().indexOf("@222"), s.toString().indexOf("@222") + 4, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

        ((LovelyInfoDialog) ((LovelyInfoDialog) ((LovelyInfoDialog) new LovelyInfoDialog(HomeScreenActivity.this, R.style.EditTextTintThemee)
                .setTopColorRes(R.color.colorPrimaryDark)
                .setNotShowAgainOptionEnabled(2)
                .setNotShowAgainOptionChecked(false)
                .setTopTitle(getResources().getString(R.string.impotantguide))
                .setTitle(R.string.locationsharing)
                .setTopTitleColor(getResources().getColor(R.color.black)))
                .setTopTitleColor(getResources().getColor(R.color.white)))
                .setConfirmButtonColor(getResources().getColor(R.color.dialogConfirm))
                .setMessage(s))
                .show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Background loop that posts a UI update once a second. Each update shows the one-time
     * slow-GPS hint after 90 s without a fix and refreshes the clock text. An interrupt ends the
     * loop, and the catch makes that a quiet exit.
     */
    private void startClockUpdate() {
        Thread clockupdater = new Thread() {

            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        HomeScreenActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!gpsFixed && !gpsWarningShown) {
                                    if (System.currentTimeMillis() - startTime > 1000 * 90) {
                                        progressHud.setDetailsLabel("It is taking too long to connect with GPS.\nPlease Change your position to connect");

                                        gpsWarningShown = true;
                                    }
                                }
                                long now = System.currentTimeMillis();
                                // Formats hour, minute and day period, for example "09:41 PM".
                                // Splitting on the space gives the time and the marker, and the
                                // marker is drawn at 0.35 size.
                                String dateString = new SimpleDateFormat("hh:mm a").format(now);
                                String[] timeParts = dateString.split(" ");
                                SpannableStringBuilder ssb = new SpannableStringBuilder();

                                for (int i = 0; i < timeParts.length; i++) {
                                    String timePart = timeParts[i];
                                    SpannableString timeSpanned = new SpannableString(timePart);

                                    if (i == 0) {
                                        timeSpanned.setSpan(null, 0, timePart.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    } else {
                                        timeSpanned.setSpan(new RelativeSizeSpan(0.35f), 0, timePart.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                    ssb.append(timeSpanned);
                                }
                                clockView.setText(ssb);

                            }
                        });

                    }
                } catch (InterruptedException e) {
                }
            }
        };

        clockupdater.start();
    }

    /**
     * Listens for "location_update" broadcasts that carry "lati"/"longi" Double extras. Delivery
     * runs on a new HandlerThread's looper, so onReceive works off the UI thread and posts
     * updateLocation back to it. From API 33 the receiver is registered as not exported, so only
     * this app's broadcasts reach it. Each call creates a new thread and overwrites handlerThread,
     * looper and locationReceiver; onPause and onDestroy unregister the current receiver and quit
     * its looper.
     */
    private void registerLocationReceiver() {
        locationReceiver = new BroadcastReceiver() {
            private void notifyLocation() {
                updateLocation(lastLatitudeObj, lastLongitudeObj);
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                Object lati = extras != null ? extras.get("lati") : null;
                // An extra that is missing or not a Double sets the field to null, and no map
                // update follows.
                lastLatitudeObj = lati instanceof Double ? (Double) lati : null;
                Log.i("Weather updated", "onReceive: " + lastLatitudeObj);
                Object longi = extras != null ? extras.get("longi") : null;
                lastLongitudeObj = longi instanceof Double ? (Double) longi : null;
                Log.i("Weather updated", "onReceive: " + lastLongitudeObj);

                if (lastLatitudeObj != null && lastLongitudeObj != null) {
                    runOnUiThread(() -> notifyLocation());
                }

            }
        };
        handlerThread = new HandlerThread("Location_Update_Thread");
        handlerThread.start();
        looper = handlerThread.getLooper();

        handler = new Handler(looper);
        IntentFilter locationFilter = new IntentFilter("location_update");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(locationReceiver, locationFilter, null, handler, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(locationReceiver, locationFilter, null, handler);
        }
    }

    /**
     * Must only be called while metersFragment is set; it passes the city to the meter fragment
     * and to a new GeocodeTask.
     */
    public void showCityName(String city) {
        metersFragment.refreshWeather(city);
        GeocodeTask geocodeTask = new GeocodeTask(this);
        geocodeTask.setCityName(city);
    }

    /**
     * No-network dialog offering Wi-Fi, mobile data or cancel. Tapping outside does not close it,
     * and it gives no way to continue offline.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(getString(R.string.needinternet))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ConnecttoWIFI), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent callGPSSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS
                        );
                        HomeScreenActivity.this.startActivity(callGPSSettingIntent);

                    }
                })
                .setNegativeButton(getResources().getString(R.string.ConnecttoMobileData), new DialogInterface.OnClickListener() {
                    private void notifyOpen() {


                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        startActivity(intent);

                    }

                    public void onClick(DialogInterface dialog, int id) {
                        new Thread(() -> notifyOpen()).start();


                    }
                })

                .setNeutralButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                });
        AlertDialog alert1 = builder.create();
        alert1.show();
    }

    /**
     * Adds one marker per saved place from trackDatabase and needs googleMap to be set. Title and
     * snippet come from the name and address, and the position from the stored location text. The
     * icon is the place's own bitmap when it has one, otherwise the category drawable.
     */
    private void addPlaceMarkers() {

        List<SavedPlace> dbPlaces = trackDatabase.getAllPlaces();
        for (int i = 0; i < dbPlaces.size(); i++) {
            LatLng latLang;

            MarkerOptions markerOptions = new MarkerOptions();
            Log.d("Places=>", "Address " + dbPlaces.get(i).getAddress());
            Log.d("Places=>", "Catagory " + dbPlaces.get(i).getCategory());
            Log.d("Places=>", "Location " + dbPlaces.get(i).getLocation());
            Log.d("Places=>", "Name " + dbPlaces.get(i).getName());
            Log.d("Places=>", "ID " + dbPlaces.get(i).getId());
            Log.d("Places=>", "--------------------------------------");
            markerOptions.title(dbPlaces.get(i).getName());
            markerOptions.snippet(dbPlaces.get(i).getAddress());
            String location = dbPlaces.get(i).getLocation();
            // The stored location text must hold '(' and ')' with latitude, a comma, then
            // longitude. The slice runs from after '(' up to ')'. A
            // missing parenthesis or comma throws out of the loop, so the remaining places get no
            // marker.
            location = location.substring(location.indexOf("(") + 1, location.indexOf(")"));
            String[] latlong = location.split(",");
            // Double.parseDouble trims surrounding whitespace, so "(12.5, 77.6)" parses the same
            // as "(12.5,77.6)".
            double latatude = Double.parseDouble(latlong[0]);
            double longitude = Double.parseDouble(latlong[1]);
            latLang = new LatLng(latatude, longitude);
            markerOptions.position(latLang);
            Bitmap iconBitmap = dbPlaces.get(i).getIcon();
            if (iconBitmap != null) {
                // A place with its own image gets it masked with the marker_mask drawable and
                // scaled to a size chosen by screen density. Example: density 2.75 fails the 4 and
                // 3 tests and passes 2, giving 60×60 px. Below density 1 the icon is 50×50.
                final float DENSITY = getResources().getDisplayMetrics().density;
                if (DENSITY>=4) {
                    iconBitmap = MapHelper.maskBitmap(iconBitmap, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName())));
                    iconBitmap = Bitmap.createScaledBitmap(iconBitmap, 120, 120, true);
                }
                else if (DENSITY>=3) {
                    iconBitmap = MapHelper.maskBitmap(iconBitmap, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName())));
                    iconBitmap = Bitmap.createScaledBitmap(iconBitmap, 72, 72, true);
                }
                else if (DENSITY>=2) {
                    iconBitmap = MapHelper.maskBitmap(iconBitmap, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName())));
                    iconBitmap = Bitmap.createScaledBitmap(iconBitmap, 60, 60, true);
                }
                else if (DENSITY>=1.5) {
                    iconBitmap = MapHelper.maskBitmap(iconBitmap, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName())));
                    iconBitmap = Bitmap.createScaledBitmap(iconBitmap, 30, 30, true);
                }
                else if (DENSITY>=1.0) {
                    iconBitmap = MapHelper.maskBitmap(iconBitmap, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName())));
                    iconBitmap = Bitmap.createScaledBitmap(iconBitmap, 18, 18, true);
                }
                else {
                    iconBitmap = MapHelper.maskBitmap(iconBitmap, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName())));
                    iconBitmap = Bitmap.createScaledBitmap(iconBitmap, 50, 50, true);
                }

                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
            } else {
                final Drawable drawable;

                // Category-based default icon, converted to a bitmap for the map.
                drawable = getResources().getDrawable(MapHelper.getMarkerIconRes(dbPlaces.get(i).getCategory()));
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MapHelper.toBitmap(drawable)));
            }
            googleMap.addMarker(markerOptions);
        }
    }

    /**
     * Requests a new home interstitial. The result arrives in interstitialCallback, so initAds
     * must have set it first.
     */
    public void loadInterstitialAd() {

        InterstitialAd.load(this, getResources().getString(R.string.admob_int_home), new AdRequest.Builder().build(), interstitialCallback);
        Bundle params = new Bundle();
        params.putString("item_id", "AdRequest_LandingPage");
        params.putString("item_category", "Method");
        params.putString("content_type", "HomePageAM");
        analytics.logEvent("select_content", params);
    }

    /**
     * Opens the developer's store listing.
     */
    private void openMoreApps() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "More Apps");
        bundle.putString("content_type", "Feature Used");
        analytics.logEvent("select_content", bundle);

        Uri uri = Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Toggles the share menu; each opening also shows the sharing help dialog, subject to its
     * don't-show-again choice.
     */
    private void toggleShareMenu(View v) {

        if (shareLayout.getVisibility() == View.VISIBLE) {
            shareLayout.setVisibility(View.GONE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
            showShareLocationHelp();
        }

    }

    /**
     * Same flow as startRouteFinder but for NearbyPlaces: a network dialog, a direct open when
     * LandingActivity's fbInterstitialAd is loaded, and otherwise the home interstitial first.
     * Here the dismissal also starts loading a fresh interstitial.
     */
    private void openNearbyPlaces() {
        Log.d("Main Activity", "" + locationService);
        Log.d("Main Activity", "" + LocationService.lastLocation);
        System.out.println("NearbyPlace on Click");
        if (!isNetworkAvailable()) {
            System.out.println("NearbyPlace network check");
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage(getResources().getString(R.string.needinternet))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ConnecttoWIFI), (dialog, which) -> openWifiSettings(dialog, which))
                    .setNegativeButton(getResources().getString(R.string.ConnecttoMobileData), (dialog, which) -> connectMobileData(dialog, which))
                    .setNeutralButton(getResources().getString(R.string.Cancel), (dialog, which) -> cancelDialog(dialog, which));
            AlertDialog alert1 = builder.create();
            alert1.show();
        } else {
            System.out.println("NearbyPlace passing intent");
            if (LandingActivity.getInstance().fbInterstitialAd.isAdLoaded()) {
                Intent i = new Intent(HomeScreenActivity.this, NearbyPlaces.class);
                if (lastLatitude != null && lastLongitude != null) {
                    i.putExtra("lati", lastLatitude);
                    i.putExtra("longi", lastLongitude);
                }
                startActivity(i);
            } else {
                if (interstitialAd != null) {
                    interstitialAd.show(HomeScreenActivity.this);
                    LandingActivity.getInstance().adShowing = true;

                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when the ad is dismissed.
                            Intent in = new Intent(HomeScreenActivity.this, NearbyPlaces.class);
                            if (lastLatitude != null && lastLongitude != null) {
                                in.putExtra("lati", lastLatitude);
                                in.putExtra("longi", lastLongitude);
                            }
                            startActivity(in);
                            Log.d("Admob_Start", "The ad was dismissed.");
                            interstitialAd = null;
                            Bundle bundle = new Bundle();
                            bundle.putString("item_id", "onAdClosed");
                            bundle.putString("item_category", "Method");
                            bundle.putString("content_type", "HomePageAM");
                            analytics.logEvent("select_content", bundle);
                            loadInterstitialAd();

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when the ad failed to show.
                            Log.d("Admob_Start", "The ad failed to show.");
                            interstitialAd = null;

                            Bundle params = new Bundle();
                            params.putString("item_id", "AdFailedToShow_" + adError.getCode());
                            params.putString("item_category", "Method");
                            params.putString("content_type", "HomePageAM");
                            analytics.logEvent("select_content", params);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when the ad is shown.
                            Log.d("Admob_Start", "The ad was shown.");
                            Bundle bundle = new Bundle();
                            bundle.putString("item_id", "onAdShowed");
                            bundle.putString("item_category", "Method");
                            bundle.putString("content_type", "HomePageAM");
                            analytics.logEvent("select_content", bundle);
                        }
                    });
                } else {
                    Intent in = new Intent(HomeScreenActivity.this, NearbyPlaces.class);
                    if (lastLatitude != null && lastLongitude != null) {
                        in.putExtra("lati", lastLatitude);
                        in.putExtra("longi", lastLongitude);
                    }
                    startActivity(in);

                }

            }
        }


    }

    /**
     * Registers this activity for GPS-provider updates every 500 ms with no minimum distance,
     * delivered on a new HandlerThread, so onLocationChanged runs off the UI thread. It then adds
     * the GPS status listener, starts LocationService and, from another thread, GpsServices.
     * Without either location permission it returns early and none of that runs; with GPS off,
     * only the update request is skipped. onResume calls this every time, and onPause removes the
     * updates and the status listener.
     */
    private void startLocationUpdates() {
        GpsHelper.checkGpsSettings(this);

        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGpsProviderEnabled) {


            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // A new thread per call; nothing in this class quits its looper.
            HandlerThread locationThread = new HandlerThread("HandleLocationThread");
            locationThread.start();
            final Looper looper = locationThread.getLooper();
            locationManager.requestLocationUpdates(
                    // Provider to be registered
                    LocationManager.GPS_PROVIDER,
                    // Minimum time interval between updates, in milliseconds
                    500,
                    // Minimum distance that needs to be travelled for an update
                    0,
                    this,
                    looper);

        } else {
            Log.w("MainActivity", "No GPS location provider found. GPS data display will not be available.");
        }

        locationManager.addGpsStatusListener(this);
        Intent intent = new Intent(this, LocationService.class);
        startService(intent);
        new Thread() {
            public void run() {

                startService(new Intent(HomeScreenActivity.this, GpsServices.class));
            }
        }.start();
    }

    /**
     * Explicit component for the system data-usage screen; connectMobileData calls this from a
     * background thread.
     */
    private void openDataUsage() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.Settings$DataUsageSummaryActivity"));
        startActivity(intent);
    }

    /**
     * Mail chooser addressed to supportEmail, with the app name as subject.
     */
    private void sendFeedback() {

        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Feedback");
        bundle.putString("content_type", "Feature Used");
        analytics.logEvent("select_content", bundle);

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("vnd.android.cursor.item/email");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{supportEmail});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name_full));
        startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
    }

    /**
     * Shows the account fragment; its dismiss callback goes to onAccountChanged, which does
     * nothing here.
     */
    private void showAccountDialog() {
        SignUpFragment dialog = new SignUpFragment(HomeScreenActivity.this, HomeScreenActivity.this.getSupportFragmentManager(),
                new SignUpFragment.DismissCallback() {
                    @Override
                    public void onDismissed() {
                        onAccountChanged();
                    }
                });
        dialog.show(HomeScreenActivity.this.getSupportFragmentManager(), "account");

    }

    public void onAccountChanged() {
    }

    /**
     * Attaches the click handlers. onCreate must already have found the views used here, except
     * compassButton, which is looked up in this method.
     */
    private void setupListeners() {

        shareButton.setOnClickListener(this::toggleShareMenu);

        shareLiveTrackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLiveTrack(false);
            }
        });

        // Tapping the track menu asks to start a normal track, not a shared one.
        trackMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDetailsDialogOnUi(false, false);
                    }
                });
            }
        });

        myPlacesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyPlaces();

            }
        });

        // Opens the static location-sharing dialog, which needs a known position.
        shareLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailsDialog();
            }
        });


        navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRouteClick();
            }
        });

        // Hides the code-entry layout.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterCodeLayout.setVisibility(View.GONE);
            }
        });

        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerOnLocation();
            }
        });

        compassButton = findViewById(R.id.btn_compass);
        compassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCompass();
            }
        });

        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            private void notifyShow() {

                showMapTypeDialog();
            }


            @Override
            public void onClick(View v) {
                activityContext.runOnUiThread(() -> notifyShow());
            }
        });


        // zoomInButton holds the home_minus view, so this handler zooms the camera out;
        // zoomOutButton below holds home_plus and zooms in. Both stay disabled until the first
        // location arrives.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        googleMap.animateCamera(CameraUpdateFactory.zoomOut());
                    }
                });
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                    }
                });
            }
        });

    }

    /**
     * Lists the map types from MapHelper. A pick compared against "Normal Map", "Satellite Map" or
     * "Terrain Map" sets the matching map type with a toast and clears mapDialog; any other choice
     * changes nothing. The dismiss listener clears mapDialog as well.
     */
    private void showMapTypeDialog() {
        clearMapDialog(true);
        MapTypeAdapter adapter = new MapTypeAdapter(this, MapHelper.getMapTypes());
        Dialog dialog = ((LovelyChoiceDialog) new LovelyChoiceDialog(this)
                .setTopColorRes(R.color.colorPrimary)
                .setTitle(getResources().getString(R.string.MapType))
                .setIcon(R.drawable.ic_info_outline_white_36dp)
                .setMessage(getResources().getString(R.string.PleaseSelectmaptypefromthefollowing)))
                .setItems(adapter, new LovelyChoiceDialog.OnItemSelectedListener<MapType>() {
                    @Override
                    public void onItemSelected(int position, MapType mapType) {
                        String name = mapType.name;
                        if (name == "Normal Map") {
                            Toast.makeText(HomeScreenActivity.this, name, Toast.LENGTH_SHORT).show();
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            clearMapDialog(false);
                        } else if (name == "Satellite Map") {
                            Toast.makeText(HomeScreenActivity.this, name, Toast.LENGTH_SHORT).show();
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            clearMapDialog(false);
                        } else if (name == "Terrain Map") {
                            Toast.makeText(HomeScreenActivity.this, name, Toast.LENGTH_SHORT).show();
                            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            clearMapDialog(false);
                        }
                    }
                })
                .show();
        mapDialog = dialog;
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    clearMapDialog(false);
                    mapDialog = null;
                }
            });
        }
    }

    /**
     * Sets up the home screen in a fixed order. The progress dialog comes before
     * resumeActiveTracking, which may dismiss it, and trackDatabase before that thread reads it.
     * Views, listeners, preferences, the background timers, the toolbar and the permission request
     * follow, with the ads last. Buttons that need a position start disabled and are enabled by
     * the first fix.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_home_screen);

        analytics = FirebaseAnalytics.getInstance(this);
        activityContext = this;

        instance = this;

        // Spinner that stays up until the first GPS fix or a permitted onMapReady sets gpsFixed
        // and dismisses it.
        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel("Acquiring GPS Data")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        // Must exist before resumeActiveTracking, whose thread queries it.
        trackDatabase = new TrackDatabase(this.getApplicationContext());

        // Reopen the tracking screen if a track is still running
        resumeActiveTracking();

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // English-locale formatter with at most two decimals.
        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        numberFormat.setMaximumFractionDigits(2);

        startTime = System.currentTimeMillis();
        // This replaces the handler for every thread in the process. uncaughtException hands on to
        // the previous default handler, kept once: a later Home is not chained to an earlier one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof HomeScreenActivity))
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Banner
        bannerContainer = findViewById(R.id.banner_container);
        loadBannerAd();


        // Share layout
        shareLayout = findViewById(R.id.shareLayout);
        shareButton = findViewById(R.id.btn_share_main);

        //sharing is disabled before startup
        shareButton.setEnabled(false);
        shareLiveTrackButton = findViewById(R.id.btn_sharelivetrack);
        trackMenuLayout = findViewById(R.id.track_menu_button);
        // Hidden until the first fix, unless the instrument panel is showing.
        trackMenuLayout.setVisibility(View.GONE);
        altimeterUpImage = findViewById(R.id.img_altimeter_up);
        altimeterDownImage = findViewById(R.id.img_altimeter_down);
        myPlacesButton = findViewById(R.id.btn_myplaces);
        shareLocationButton = findViewById(R.id.btn_sharelocation);
        navigationButton = findViewById(R.id.btn_navigation);
        // Disabled until a position is known; updateLocation and updateAltitudeAndSpeed enable
        // these buttons.
        navigationButton.setEnabled(false);
        clockView = findViewById(R.id.clock);
        RelativeLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
        //cancel layout
        enterCodeLayout = findViewById(R.id.enter_code);
        EditText codeText = findViewById(R.id.codepin);
        TextView topicTextView = findViewById(R.id.topic);
        Button SaveButton = findViewById(R.id.SaveNow);
        cancelButton = findViewById(R.id.can);
        myLocationButton = findViewById(R.id.mylocation);
        myLocationButton.setEnabled(false);

        RelativeLayout instrumentalPanelLayout = findViewById(R.id.layout_instrumental_panel);
        instrumentalPanelLayout.setOnClickListener(view2 -> onInstrumentPanelClick(view2));

        mapTypeButton = findViewById(R.id.map_type);
        FrameLayout frameTouch = findViewById(R.id.frame_touch);
        infoLabel = findViewById(R.id.info_label);
        differenceView = findViewById(R.id.difference);
        speedView = findViewById(R.id.tv_speed_meter);
        speedView.setOnClickListener(view2 -> onSpeedMeterClick(view2));
        zoomOutButton = findViewById(R.id.home_plus);
        zoomOutButton.setEnabled(false);
        zoomInButton = findViewById(R.id.home_minus);
        zoomInButton.setEnabled(false);
        TextView textDegree = findViewById(R.id.txtDegrees);
        clockView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/meter_screen_bold.ttf"));
        metersFragment = new MeterScreenFragment(HomeScreenActivity.this);
        // Every touch on the map frame resets the auto-centre timer.
        frameTouch.setOnTouchListener((v, event) -> onScreenTouch(v, event));

        // Setup map
        activityContext.runOnUiThread(() -> setupMap());

        // Stores an editor for PrefsHelper's preferences in MqttConnector's static field and keeps
        // appPrefs for this activity.
        MqttConnector.prefsEditor = (appPrefs = PrefsHelper.getPreferences(this)).edit();

        internetPrefsEditor = getSharedPreferences("internet", MODE_PRIVATE).edit();

        settingsPrefs = getSharedPreferences("Settings", MODE_PRIVATE);
        // Mode and speed unit come from the "Settings" preferences; speedUnit selects the
        // conversion in updateAltitudeAndSpeed.
        speedMode = settingsPrefs.getString("mode", "low_speed");
        Log.i("Prefrence mode", speedMode);
        speedUnit = settingsPrefs.getString("speed_unit", "km/h");
        Log.i("Prefrence speed unit", speedUnit);
        new DrivingModeHelper(this);

        trackData = new TrackingSession(stateListener);
        stateListener = DefaultSessionListener.INSTANCE;

        infoLabel.setText(getResources().getString(R.string.Searching));
        dataPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        stateListener = new TrackingSession.SessionListener() {
        };

        // Background timers for the auto-centre flag and the clock.
        startCenterTimer();
        startClockUpdate();

        setupToolbar();

        requestPermissions();

        setupListeners();

        // The help dialog is shown unless the intent carries "backchk" = true.
        try {
            boolean isBackClick = getIntent().getBooleanExtra("backchk", false);
            if (!isBackClick) {
                showHelpDialog();
            }
        } catch (Exception e) {
        }

        // Runs last, since the ad callbacks need analytics.
        initAds();
    }

    /**
     * Adds an adaptive banner sized by getAdSize to bannerContainer and starts loading it.
     */
    private void loadBannerAd() {

        BaseAdView mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.admob_banner));
        bannerContainer.addView(mAdView);
        AdRequest adRequestBanner = new AdRequest.Builder().build();
        mAdView.setAdSize(getAdSize());
        mAdView.loadAd(adRequestBanner);
    }

    private void onRouteClick() {

        startRouteFinder();

    }

    private void onInstrumentPanelClick(View view) {
        activityContext.runOnUiThread(() -> showInstrumentPanelOnClick());
    }

    /**
     * Returning false leaves the touch unconsumed so it still reaches the map. It also resets the
     * auto-centre clock and hides the share menu.
     */
    private boolean onScreenTouch(View v, MotionEvent event) {
        lastTouchTime = System.currentTimeMillis();

        if (shareLayout.getVisibility() == View.VISIBLE) {
            shareLayout.setVisibility(View.GONE);

        }
        return false;
    }

    /**
     * Opens the maps app through a geo URI at 0,0 with an empty query.
     */
    private void openStreetView() {
        Uri gmmIntentUri = Uri.parse("geo:" + 0 + "," + 0 + "?q=");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    /**
     * The map arrives asynchronously in onMapReady.
     */
    private void setupMap() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this::onMapReady);
    }

    /**
     * Asks for storage, location and internet permissions at startup. Only a permanent denial gets
     * a response, which offers the settings screen, and errors from Dexter are ignored.
     */
    private void requestPermissions() {
        // Request permissions
        String[] requiredPermissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET
        };
        Dexter.withContext(this).withPermissions(requiredPermissions).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                permissionToken.continuePermissionRequest();

            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                multiplePermissionsReport.areAllPermissionsGranted();

                // check for permanent denial of any permission
                if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                    // show alert dialog navigating to Settings
                    showPermissionSettingsDialog();
                }
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError dexterError) {

            }
        }).onSameThread().check();
    }

    /**
     * Opens the data-usage screen from a new thread.
     */
    private void connectMobileData(DialogInterface dialogInterface, int i) {

        new Thread(() -> openDataUsage()).start();
    }

    /**
     * Installs the toolbar as the action bar, wires the drawer toggle to it and makes this
     * activity the navigation listener.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.homescreen_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                        R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        TextView usernameView = header.findViewById(R.id.nav_header_text);
    }

    /**
     * Loop of the centre-timer thread. Each second, if more than 30 s have passed since
     * lastTouchTime, it sets needsCentering and restarts the 30 s window, so the next GPS fix
     * re-centres the map. Example: last touch at t = 0, the check at t = 31 s sets the flag, and
     * the next trigger can come no sooner than t = 61 s. An interrupt during sleep restores the
     * interrupt flag, which ends the loop at the next check.
     */
    private void runCenterTimer() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }

            if (System.currentTimeMillis() - lastTouchTime > 1000 * 30) {
                lastTouchTime = System.currentTimeMillis();
                needsCentering = true;
            }

        }

    }

    @Override
    public void onCameraIdle() {
    }

    /**
     * Handles drawer items. Simple items act directly. Exit shows an interstitial first,
     * LandingActivity's before the home one, and the exit dialog appears only once the ad is
     * dismissed, or at once when there is no ad. Afterwards every item goes through a Dexter check
     * of seven permissions. A full grant starts LocationService and sends the id to
     * requestPermissionFor, which is where ids such as history or import open. A permanent denial
     * sends it to performAction and shows the settings hint.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        String[] requiredPermissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.ACCESS_NETWORK_STATE

        };
        int id = menuItem.getItemId();


        if (id == R.id.account) {
            showAccountDialog();
        } else if (id == R.id.settings) {
            openSettings();
        } else if (id == R.id.rate) {
            rateApp();
        } else if (id == R.id.share) {
            shareApp();
        } else if (id == R.id.more) {
            openMoreApps();
        } else if (id == R.id.feedback) {
            sendFeedback();
        } else if (id == R.id.privacy) {
            openPrivacyPolicy();
        } else if (id == R.id.termofuse) {
            openTermsOfUse();
        } else if (id == R.id.help) {
            openHelp();
        } else if (id == R.id.itemViewexit) {
            // LandingActivity's interstitial takes precedence over the home one; if it fails to
            // show, only the analytics event is logged and no exit dialog follows.
            if (LandingActivity.getInstance().admobInterstitialAd != null) {
                LandingActivity.getInstance().admobInterstitialAd.show(HomeScreenActivity.this);
                LandingActivity.getInstance().admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when the ad is dismissed.
                        Log.d("Admob_Start", "The ad was dismissed.");
                        LandingActivity.getInstance().admobInterstitialAd = null;
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "onAdClosed");
                        bundle.putString("item_category", "Method");
                        bundle.putString("content_type", "LandingPageAM");
                        analytics.logEvent("select_content", bundle);
                        showExitDialog();

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when the ad failed to show.
                        Log.d("Admob_Start", "The ad failed to show.");
                        LandingActivity.getInstance().admobInterstitialAd = null;

                        Bundle params = new Bundle();
                        params.putString("item_id", "AdFailedToShow_" + adError.getCode());
                        params.putString("item_category", "Method");
                        params.putString("content_type", "LandingPageAM");
                        analytics.logEvent("select_content", params);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when the ad is shown.
                        Log.d("Admob_Start", "The ad was shown.");
                        Bundle params = new Bundle();
                        params.putString("item_id", "onAdShowed");
                        params.putString("item_category", "Method");
                        params.putString("content_type", "LandingPageAM");
                        analytics.logEvent("select_content", params);

                    }
                });
            } else if (interstitialAd != null) {
                interstitialAd.show(HomeScreenActivity.this);
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when the ad is dismissed.
                        Log.d("Admob_Start", "The ad was dismissed.");
                        interstitialAd = null;
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "onAdClosed");
                        bundle.putString("item_category", "Method");
                        bundle.putString("content_type", "HomePageAM");
                        analytics.logEvent("select_content", bundle);
                        showExitDialog();

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when the ad failed to show.
                        Log.d("Admob_Start", "The ad failed to show.");
                        interstitialAd = null;

                        Bundle params = new Bundle();
                        params.putString("item_id", "AdFailedToShow_" + adError.getCode());
                        params.putString("item_category", "Method");
                        params.putString("content_type", "HomePageAM");
                        analytics.logEvent("select_content", params);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when the ad is shown.
                        Log.d("Admob_Start", "The ad was shown.");
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "onAdShowed");
                        bundle.putString("item_category", "Method");
                        bundle.putString("content_type", "HomePageAM");
                        analytics.logEvent("select_content", bundle);

                    }
                });
            } else {
                showExitDialog();
            }

        } else if (id == R.id.button4) {
            // On a device without a compass sensor the item is disabled and a toast explains why.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
                menuItem.setEnabled(false);
                Toast.makeText(HomeScreenActivity.this, getString(R.string.Thisfeatureisnotavailableonyourdevice), Toast.LENGTH_SHORT).show();
            }
        }

        Dexter.withContext(HomeScreenActivity.this)
                .withPermissions(requiredPermissions).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                permissionToken.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                // check if all permissions are granted
                if (multiplePermissionsReport.areAllPermissionsGranted()) {
                    startService(new Intent(HomeScreenActivity.this, LocationService.class));
                    // Drawer ids reach the feature dispatch here, after the permission check.
                    requestPermissionFor(id);

                }

                // check for permanent denial of any permission
                if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                    performAction(id);
                    showPermissionAttention();
                }
            }
        }).onSameThread().check();

        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Replaces the meters_fragment container with a new MeterScreenFragment on the back stack,
     * retitles the bar and hides the track menu. When LandingActivity's fbInterstitialAd is loaded
     * this happens at once. Otherwise a loaded home interstitial runs first and the panel opens
     * when it is dismissed, with no panel if the ad fails to show; with no interstitial the panel
     * opens at once. onBackPressed pops it.
     */
    public void showMetersPanel() {

        if (LandingActivity.getInstance().fbInterstitialAd.isAdLoaded()) {
            getSupportActionBar().setTitle(getResources().getString(R.string.InstrumentPanel));

            if (trackMenuLayout.getVisibility() == View.VISIBLE)
                trackMenuLayout.setVisibility(View.GONE);

            instrumentPanelShown = true;

            metersFragment = new MeterScreenFragment(this);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.meters_fragment, metersFragment)
                    .addToBackStack(null)
                    .commit();

        } else {
            if (interstitialAd != null) {
                interstitialAd.show(HomeScreenActivity.this);
                LandingActivity.getInstance().adShowing = true;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when the ad is dismissed.
                        Log.d("Admob_Start", "The ad was dismissed.");
                        interstitialAd = null;


                        getSupportActionBar().setTitle(getResources().getString(R.string.InstrumentPanel));
                        if (trackMenuLayout.getVisibility() == View.VISIBLE)
                            trackMenuLayout.setVisibility(View.GONE);
                        instrumentPanelShown = true;

                        metersFragment = new MeterScreenFragment(HomeScreenActivity.this);

                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.meters_fragment, metersFragment)
                                .addToBackStack(null)
                                .commit();

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when the ad failed to show.
                        Log.d("Admob_Start", "The ad failed to show.");
                        interstitialAd = null;


                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when the ad is shown.
                        Log.d("Admob_Start", "The ad was shown.");

                    }
                });
            } else {
                getSupportActionBar().setTitle(getResources().getString(R.string.InstrumentPanel));
                if (trackMenuLayout.getVisibility() == View.VISIBLE)
                    trackMenuLayout.setVisibility(View.GONE);
                instrumentPanelShown = true;

                metersFragment = new MeterScreenFragment(this);

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.meters_fragment, metersFragment)
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

    /**
     * Entry point for starting a track. isLiveTrack chooses the texts and sets liveShareRequested,
     * and showNow skips the confirmation dialog. Either way the start goes through
     * requestLocationPermission and checkInternetAndGo, and nothing happens while internetReady is
     * true.
     */
    public void showDetailsDialogOnUi(boolean isLiveTrack, boolean showNow) {
        liveShareRequested = isLiveTrack;
        String title, message;
        if (isLiveTrack) {
            title = getResources().getString(R.string.startsharingtrack);
            message = getResources().getString(R.string.shouldstartsharing);
        } else {
            title = getResources().getString(R.string.starttracking);
            message = getResources().getString(R.string.shouldstarttrack);

        }

        if (showNow) {

            if (internetReady) {
                return;
            }


            Bundle bundle = new Bundle();
            bundle.putString("item_id", "Start Tracking");
            bundle.putString("content_type", "Feature Used");
            analytics.logEvent("select_content", bundle);
            // The analytics event is logged before the permission request, so it counts attempts
            // rather than started tracks.
            requestLocationPermission(isLiveTrack);

        } else {
            ((LovelyStandardDialog) new LovelyStandardDialog(HomeScreenActivity.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                    .setTopColorRes(R.color.colorPrimaryDark)
                    .setButtonsColorRes(R.color.dialogConfirm)
                    .setTopTitle(title)
                    .setTopTitleColor(getResources().getColor(R.color.white))
                    .setMessage(message))
                    .setPositiveButton(android.R.string.yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // internetReady is checked again when the button is tapped, since the
                            // dialog can stay up while a map screen opens.
                            if (internetReady) {
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("item_id", "Start Tracking");
                            bundle.putString("content_type", "Feature Used");
                            analytics.logEvent("select_content", bundle);
                            requestLocationPermission(isLiveTrack);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        }
    }

    /**
     * Shows the GPS dialog only when the GPS provider is off and returns at once, so callers go on
     * without waiting for the answer.
     */
    public void checkGpsAndShowDialog(final int buttonIndex) {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDisabledDialog(buttonIndex);
        }
    }


    /**
     * Exit confirmation; OK runs exitApp.
     */
    public void showExitDialog() {

        ((LovelyStandardDialog) new LovelyStandardDialog(HomeScreenActivity.this, LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.colorPrimaryDark)
                .setButtonsColorRes(R.color.dialogConfirm)
                .setTopTitle(R.string.Exit)
                .setTopTitleColor(getResources().getColor(R.color.white))
                .setMessage(R.string.wanttoexit))
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitApp();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();

    }

    private void openSettings() {
        Bundle bundle1 = new Bundle();
        bundle1.putString("item_id", "Settings");
        bundle1.putString("content_type", "Feature Used");
        analytics.logEvent("select_content", bundle1);

        startActivity(new Intent(this, setting.class));

    }

    private void openHelp() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Help");
        bundle.putString("content_type", "Feature Used");
        analytics.logEvent("select_content", bundle);

        showHelpPanel();
    }

    private void openHistory() {
        Bundle bundle1 = new Bundle();
        bundle1.putString("item_id", "Load Track");
        bundle1.putString("content_type", "Feature Used");
        analytics.logEvent("select_content", bundle1);
        Intent history = new Intent(getApplicationContext(), history.class);

        startActivity(history);

    }

    /**
     * Same screen as openHistory, flagged with "isExport"; it logs the same "Load Track" event.
     */
    private void openExportHistory() {
        Bundle bundle1 = new Bundle();
        bundle1.putString("item_id", "Load Track");
        bundle1.putString("content_type", "Feature Used");
        analytics.logEvent("select_content", bundle1);
        Intent history = new Intent(getApplicationContext(), history.class);
        history.putExtra("isExport", true);
        startActivity(history);

    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    /**
     * Only a stopped GPS engine with the provider actually disabled brings up the GPS-off dialog;
     * other status events are ignored.
     */
    @Override
    public void onGpsStatusChanged(int i) {

        if (i == GpsStatus.GPS_EVENT_STOPPED) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsOffDialog();

            }
        }


    }

    /**
     * Updates arrive on the HandlerThread from startLocationUpdates, so the work moves to the UI
     * thread, where the views are changed.
     */
    @Override
    public void onLocationChanged(final Location location) {
        Log.i("gpsHomeScreen", "On Location Changed Called");

        runOnUiThread(() -> handleLocation(location));

    }

    private void handleLocation(Location location) {
        updateAltitudeAndSpeed(location);
    }

    /**
     * Opens the share-location dialog with the last fix, its altitude in feet (×3.28, so 100 m
     * gives 328) and the fix time. Before the first fix, only a toast appears.
     */
    private void showDetailsDialog() {
        if (lastLongitude != null && lastLatitude != null) {
            Dialog dialog = new ShareLocationDialog(
                    HomeScreenActivity.this,
                    getSupportFragmentManager(),
                    lastLatitude,
                    lastLongitude,
                    altitudeMeters * 3.28,
                    lastLocationTime
            );

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        } else {
            Toast.makeText(getApplicationContext(), "Please wait until system finds current location", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back first closes the drawer if it is open. Otherwise it pops a fragment (instrument panel
     * or help) and restores the title and track menu. With nothing to pop, it shows an
     * interstitial and then the exit dialog. instrumentPanelShown is cleared first in every case,
     * even when only the drawer closes.
     */
    @Override
    public void onBackPressed() {

        instrumentPanelShown = false;
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

                getSupportFragmentManager().popBackStack();
                getSupportActionBar().setTitle(getResources().getString(R.string.homescreen_title));
                if (trackMenuLayout.getVisibility() != View.VISIBLE)
                    trackMenuLayout.setVisibility(View.VISIBLE);
            } else {
                if (LandingActivity.getInstance().admobInterstitialAd != null) {
                    LandingActivity.getInstance().admobInterstitialAd.show(HomeScreenActivity.this);
                    LandingActivity.getInstance().admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when the ad is dismissed.
                            LandingActivity.getInstance().admobInterstitialAd = null;
                            Log.d("Admob_Start", "The ad was dismissed.");
                            Bundle bundle = new Bundle();
                            bundle.putString("item_id", "onAdClosed");
                            bundle.putString("item_category", "Method");
                            bundle.putString("content_type", "LandingPageAM");
                            analytics.logEvent("select_content", bundle);
                            showExitDialog();

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when the ad failed to show.
                            Log.d("Admob_Start", "The ad failed to show.");
                            LandingActivity.getInstance().admobInterstitialAd = null;

                            Bundle params = new Bundle();
                            params.putString("item_id", "AdFailedToShow_" + adError.getCode());
                            params.putString("item_category", "Method");
                            params.putString("content_type", "LandingPageAM");
                            analytics.logEvent("select_content", params);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when the ad is shown.
                            Log.d("Admob_Start", "The ad was shown.");
                            Bundle params = new Bundle();
                            params.putString("item_id", "onAdShowed");
                            params.putString("item_category", "Method");
                            params.putString("content_type", "LandingPageAM");
                            analytics.logEvent("select_content", params);

                        }
                    });
                } else if (interstitialAd != null) {
                    interstitialAd.show(HomeScreenActivity.this);
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when the ad is dismissed.
                            Log.d("Admob_Start", "The ad was dismissed.");
                            interstitialAd = null;
                            Bundle bundle = new Bundle();
                            bundle.putString("item_id", "onAdClosed");
                            bundle.putString("item_category", "Method");
                            bundle.putString("content_type", "HomePageAM");
                            analytics.logEvent("select_content", bundle);
                            showExitDialog();

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when the ad failed to show.
                            Log.d("Admob_Start", "The ad failed to show.");
                            interstitialAd = null;

                            Bundle params = new Bundle();
                            params.putString("item_id", "AdFailedToShow_" + adError.getCode());
                            params.putString("item_category", "Method");
                            params.putString("content_type", "HomePageAM");
                            analytics.logEvent("select_content", params);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when the ad is shown.
                            Log.d("Admob_Start", "The ad was shown.");
                            Bundle bundle = new Bundle();
                            bundle.putString("item_id", "onAdShowed");
                            bundle.putString("item_category", "Method");
                            bundle.putString("content_type", "HomePageAM");
                            analytics.logEvent("select_content", bundle);

                        }
                    });
                } else {
                    showExitDialog();
                }
            }

        }
    }


    /**
     * Adds the fragment on top of the meters_fragment container under the tag "fragment_screen"
     * and records it on the back stack, so back removes it.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.meters_fragment, fragment, "fragment_screen");
        transaction.addToBackStack(null);

        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            // Commit failed after state was saved, commit allowing state loss instead
            transaction.commitAllowingStateLoss();
        }
    }


    /**
     * Only a successful result with request code 214 restarts the broadcast receiver and the
     * last-location fetch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 214) {
            registerLocationReceiver();
            fetchLastLocation();
        }

    }

    /**
     * Reverse-geocodes one address in the device locale and returns its locality. An IOException
     * yields the fixed fallback city. Any other failure, such as an empty result list, propagates,
     * and updateAltitudeAndSpeed catches it.
     */
    public String getCityName(double latitude, double longitude) {

        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(this, Locale.getDefault());
        String city;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            city = addresses.get(0).getLocality().toString();
        } catch (IOException e) {
            e.printStackTrace();
            city = "London";
        }
        return city;
    }

    /**
     * Records a position from the fused provider or the broadcast receiver and animates the camera
     * there at zoom 15 over 100 ms; googleMap must already be set. On the first position, when
     * lastLatitude and lastLongitude are both null, it seeds them and enables the zoom, location,
     * share and navigation buttons. Later calls leave lastLatitude to the GPS fixes.
     */
    private void updateLocation(double lati, double longi) {
        lastLatitudeObj = lati;
        lastLongitudeObj = longi;

        final LatLng location = new LatLng(lastLatitudeObj, lastLongitudeObj);
        Log.d("mapsactivity", "MyLastLocation coordinat :" + location);
        activityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15f), 100, null);
            }
        });
        if (lastLatitude == null && lastLongitude == null) {
            lastLatitude = lastLatitudeObj;
            lastLongitude = lastLongitudeObj;
            myLocationButton.setEnabled(true);
            zoomOutButton.setEnabled(true);
            zoomInButton.setEnabled(true);

            //sharing enabled when location on start
            shareButton.setEnabled(true);

            //Navigation enabled when last location aquired

            navigationButton.setEnabled(true);
        }
    }

    /**
     * Re-centres on the last GPS position at zoom 15 over 1.5 s; does nothing before a position is
     * known.
     */
    private void centerOnLocation() {
        if (lastLatitude == null || lastLongitude == null)
            return;
        activityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLatitude, lastLongitude), 15f), 1500, null);
            }
        });
    }

    /**
     * Logs the import event, opens a file chooser limited to json and xml files and shows the
     * import help dialog on top, with id 3 for don't-show-again.
     */
    private void openImportFile() {
        Bundle bundle1 = new Bundle();
        bundle1.putString("item_id", "Import Tracking File");
        bundle1.putString("content_type", "Feature Used");
        analytics.logEvent("select_content", bundle1);

        // "json" track files open in the track view, "xml" ones in the importer.
        new ChooserDialog(this)
                .displayPath(false)
                .withStartFile(chooserPath)
                .withDateFormat("HH:mm")
                .withFilter(false, false, "json", "xml")
                .withResources(R.string.title_choose_any_file, R.string.title_choose, R.string.dialog_cancel)
                .withFileIconsRes(false, R.mipmap.ic_my_file, R.mipmap.ic_my_folder)
                .withAdapterSetter(new ChooserDialog.AdapterSetter() {
                    @Override
                    public void apply(DirAdapter files) {
                    }
                })
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {

                        // The picked file goes to Maps_show_path with isFromDb = false, or to the importer.
                        Intent intent = new Intent(getApplicationContext(), path.endsWith(".xml") ? Import_file_Maps_show_path.class : Maps_show_path.class);
                        intent.putExtra("isFromDb", false);
                        intent.putExtra("filechooser_filename", path);
                        startActivity(intent);
                    }
                })
                .build()
                .show();


        ((LovelyInfoDialog) ((LovelyInfoDialog) new LovelyInfoDialog(HomeScreenActivity.this, R.style.EditTextTintThemee)
                .setTopColorRes(R.color.colorPrimaryDark)
                .setIcon(R.drawable.ic_description)
                .setNotShowAgainOptionEnabled(3)
                .setNotShowAgainOptionChecked(true)
                .setTitle(R.string.nav_import_file)
                .setTopTitleColor(getResources().getColor(R.color.black)))
                .setMessage(R.string.importfile_help))
                .show();
    }

    /**
     * The sensor check is repeated here because the compass button reaches openCompass without
     * performAction's check.
     */
    private void openCompassIfAvailable() {
        // whether device has the sensors used by compass
        Boolean hascompass = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        if (!hascompass) {
            Toast.makeText(HomeScreenActivity.this, "This feature is not available on your device.", Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(this, Compass.class));
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }


    }

    /**
     * Receives the map from setupMap. Without either location permission it stops after storing
     * the map, so mapReady stays false and the progress dialog stays up. Otherwise it enables the
     * my-location layer and gestures and hides the built-in buttons. It then clears old overlays,
     * adds the saved-place markers unless onResume already did, draws the saved route when
     * followLocation is set, fetches the last location and dismisses the progress dialog.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
        Boolean hascompass = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        if (hascompass) {
            map.getUiSettings().setCompassEnabled(true);

        }
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setIndoorLevelPickerEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        // clear() removes all markers, so the place markers are added after it.
        googleMap.clear();

        googleMap.setOnCameraIdleListener(this);
        if (!placesAdded) {
            placesAdded = true;
            activityContext.runOnUiThread(()->addPlaceMarkers());
        }

        mapReady = true;
        if (followLocation) {
            activityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawSavedRoute();

                }
            });
        }
        try {

            // Also starts GPS updates, through fetchLastLocation.
            activityContext.runOnUiThread(() -> loadLastLocation());


            if (!gpsFixed) {
                gpsFixed = true;
                progressHud.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    private void loadLastLocation() {
        fetchLastLocation();
    }

    /**
     * Reads the stored route from the "Route_Draw" preferences and returns at once unless
     * "route_status" is true. Coordinates are stored as strings that default to "0", so a missing
     * one parses to 0.0.
     */
    private void drawSavedRoute(){
        SharedPreferences routeDrawSP = getSharedPreferences("Route_Draw", Context.MODE_PRIVATE);
        if (!routeDrawSP.getBoolean("route_status", false)){
            return;
        }
        RouteRequest request = new RouteRequest();
        Double des_lati = Double.parseDouble(routeDrawSP.getString("route_dest_lat","0"));
        Double des_longi = Double.parseDouble(routeDrawSP.getString("route_dest_long","0"));
        Double sec_lati = Double.parseDouble(routeDrawSP.getString("route_origin_lat","0"));
        Double sec_longi = Double.parseDouble(routeDrawSP.getString("route_origin_long","0"));

        request.setMode(routeDrawSP.getString("route_mode","mode=driving"));
        request.setDestination(new LatLng(des_lati,des_longi));
        request.setOrigin(new LatLng(sec_lati,sec_longi));

        request.setTemperature(routeDrawSP.getString("route_temp",""));
        request.setFrom(routeDrawSP.getString("route_from",""));
        request.setTo(routeDrawSP.getString("route_to",""));


    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Toggles the track menu, retitles the bar and shows a WhatsNew help page with six feature
     * items through showFragment, so back removes it.
     */
    public void showHelpPanel() {
        getSupportActionBar().setTitle(getResources().getString(R.string.nav_Help));
        if (trackMenuLayout.getVisibility() == View.VISIBLE)
            trackMenuLayout.setVisibility(View.GONE);
        else trackMenuLayout.setVisibility(View.VISIBLE);

        WhatsNew helpFragment = WhatsNew.newInstance(
                new WhatsNewItem("  " + getResources().getString(R.string.StartTacking), getResources().getString(R.string.starttracking_help), R.drawable.ic_helpinfo_tracking),
                new WhatsNewItem("  " + getResources().getString(R.string.nav_history), getResources().getString(R.string.loadtrack_help), R.drawable.ic_helpinfo_history),
                new WhatsNewItem("  " + getResources().getString(R.string.nav_Navigation), getResources().getString(R.string.Navigation_help_info), R.drawable.ic_helpinfo_navigation),
                new WhatsNewItem("  " + getResources().getString(R.string.nav_MyPlaces), getResources().getString(R.string.MyPlaces_help_info), R.drawable.ic_helpinfo_myplace),
                new WhatsNewItem("  " + getResources().getString(R.string.nav_Compass), getResources().getString(R.string.Compass_help), R.drawable.ic_helpinfo_compass),
                new WhatsNewItem("  " + getResources().getString(R.string.nav_Settings), getResources().getString(R.string.settings_help), R.drawable.ic_helpinfo_settings));

        helpFragment.setPresentationOption(PresentationOption.DEBUG);

        helpFragment.setItemLayoutOption(ItemLayoutOption.ONE);

        helpFragment.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        helpFragment.setTitleText(getResources().getString(R.string.ButtonDo));

        helpFragment.setButtonText(getResources().getString(R.string.GotIt));
        helpFragment.setTitleColor(ContextCompat.getColor(this, R.color.white));
        helpFragment.setItemContentColor(ContextCompat.getColor(this, R.color.Black));

        helpFragment.setButtonTextColor(ContextCompat.getColor(this, R.color.white));

        helpFragment.setIconColor(ContextCompat.getColor(this, R.color.white));

        helpFragment.presentAutomatically(this);

        showFragment(helpFragment);

    }

    /**
     * Main per-fix update, on the UI thread. It dismisses the progress dialog on the first fix,
     * shows the track menu unless the instrument panel is up and enables the buttons that need a
     * position. It then tracks altitude and refreshes the altitude label and speed. Finally it
     * re-centres when needsCentering is set, stores the fix and, with the panel open, looks up the
     * city once.
     */
    private void updateAltitudeAndSpeed(Location location) {

        if (!gpsFixed) {
            gpsFixed = true;
            progressHud.dismiss();
        }
        if (!instrumentPanelShown) {
            activityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    trackMenuLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        // enable the views that wait for the first location
        myLocationButton.setEnabled(true);
        zoomOutButton.setEnabled(true);
        zoomInButton.setEnabled(true);
        shareButton.setEnabled(true);
        navigationButton.setEnabled(true);
        //---------------------------

        //altitude marker
        if (averageAltitude==0) {
            // This branch runs while averageAltitude is still 0, starting both altitude clocks and
            // seeding the average with this fix.
            altitudeStartTime = System.currentTimeMillis();
            averageAltitude = location.getAltitude();
            altitudeSampleTime = System.currentTimeMillis();
        }
        addAltitudeSample(location);


        //altitude gain
        if (System.currentTimeMillis()-altitudeSampleTime > 60*1000) {
            // One entry per minute goes to altitudeLog.
            altitudeSampleTime = System.currentTimeMillis();
            altitudeLog.add(location.getAltitude());
            updateAltitudeGain();
        }

        if (!altitudeInitialized) {
            // The altitude label draws the number at double size and the trailing " ft" (three
            // characters) at normal size. Example: "328 ft" has length 6, so characters 0 to 3,
            // "328", are doubled.
            String feet = String.valueOf((int) toFeet(location.getAltitude())) + " ft";

            SpannableString ss1 = new SpannableString(feet);
            ss1.setSpan(new RelativeSizeSpan(2f), 0, feet.length() - 3, 0); // set size
            ss1.setSpan(new RelativeSizeSpan(1f), feet.length() - 3, feet.length(), 0); // set size
            infoLabel.setText(ss1);
            altitudeInitialized = true;
            lastAltitudeFt = (int) toFeet(location.getAltitude());
            differenceView.setText("0");

            // The first refresh is due 60 s after the first fix.
            altitudeNextUpdate = System.currentTimeMillis() + (60 * 1000);

        } else  if (System.currentTimeMillis() >= altitudeNextUpdate) {
            String feet = String.valueOf((int) toFeet(location.getAltitude())) + " ft";

            SpannableString ss1 = new SpannableString(feet);
            ss1.setSpan(new RelativeSizeSpan(2f), 0, feet.length() - 3, 0); // set size
            ss1.setSpan(new RelativeSizeSpan(1f), feet.length() - 3, feet.length(), 0); // set size
            infoLabel.setText(ss1);
            altitudeNextUpdate = System.currentTimeMillis() + (60 * 1000);
            altitudeStep = 0;
            // Difference in whole feet since the last refresh, reduced by % 10 to its last digit
            // with the sign of the difference. Example: 320 ft then 347 ft gives 27 % 10 = 7,
            // shown as 7 with the up arrow lit. 315 then 300 gives -15 % 10 = -5, shown as 5 with
            // the down arrow. A 0 takes the down branch.
            altitudeStep = ((int) toFeet(location.getAltitude()) - lastAltitudeFt) % 10;
            lastAltitudeFt = (int) toFeet(location.getAltitude());
            if (String.valueOf(altitudeStep).length() > 0) {
                if (altitudeStep > 0) {
                    differenceView.setText(String.valueOf(altitudeStep));
                    altimeterUpImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_up));
                    altimeterDownImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_down_dsbld));


                } else {
                    differenceView.setText(String.valueOf(-altitudeStep));
                    altimeterUpImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_up_dsbld));
                    altimeterDownImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_down));


                }
            }
        }
        altitudeHistory.add((int) toFeet(location.getAltitude()));

        // The label is rewritten on every fix here, so the timed block above mainly drives the
        // difference text and the arrows.
        String feet = String.valueOf((int) toFeet(location.getAltitude())) + " ft";

        SpannableString ss1 = new SpannableString(feet);
        ss1.setSpan(new RelativeSizeSpan(2f), 0, feet.length() - 3, 0); // set size
        ss1.setSpan(new RelativeSizeSpan(1f), feet.length() - 3, feet.length(), 0); // set size
        infoLabel.setText(ss1);
        infoLabel.setVisibility(View.VISIBLE);

        if (location.hasSpeed()) {

            Locale locale = Locale.ENGLISH;
            // getSpeed is in m/s, and ×3.6 gives km/h, the default for any unit other than "mi/h"
            // or "knots". Example: 10 m/s gives "36"; ×0.62137119 for mi/h gives 22.37, shown as
            // "22".
            String speedFormat = String.format(locale, "%.0f", location.getSpeed() * 3.6);

            if ("mi/h".equals(speedUnit)) {

                speedFormat = String.format(locale, "%.0f", location.getSpeed() * 3.6 * 0.62137119);

            } else if ("knots".equals(speedUnit)) {

                // The unit key is matched as "knots". 10 m/s × 3.6 × 0.539957 = 19.44, shown as
                // "19".
                speedFormat = String.format(locale, "%.0f", location.getSpeed() * 3.6 * 0.539957);
            }

            SpannableString ss2 = new SpannableString(speedFormat);
            ss2.setSpan(new RelativeSizeSpan(0.25f), ss2.length() - (0), ss2.length(), 0); // set size
            speedView.setText(ss2.toString() + "\n" + getResources().getString(R.string.tv_speed_unit));
            try {
                if (metersFragment != null) {
                    // 200 m/s is 720 km/h; errors from the fragment are swallowed.
                    if (location.getSpeed() > 200)
                        metersFragment.setHighSpeedIcon();
                }
            } catch (Exception e) {
            }

        }
        // The flag is cleared before posting, so each time it is set the camera re-centres once
        // (zoom 16 over 2 s).
        if (needsCentering) {
            needsCentering = false;
            activityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16f), 2000, null);
                }
            });
        }
        if (lastLatitude == null && lastLongitude == null) {
            lastLatitude = location.getLatitude();
            lastLongitude = location.getLongitude();
        }
        lastLatitude = location.getLatitude();
        lastLongitude = location.getLongitude();
        lastLocationTime = location.getTime();
        altitudeMeters = location.getAltitude();
        if (instrumentPanelShown) {


            // The lookup runs on the UI thread and only while lastCity is empty. A lookup that
            // throws leaves lastCity empty, so it is tried again on the next fix.
            if (lastCity.equals("")) {
                try {
                    lastCity = getCityName(location.getLatitude(), location.getLongitude());
                    showCityName(lastCity);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }

    }

    void showHelpDialog() {

        SpannableString ss1 = new SpannableString(getResources().getString(R.string.homescreen_help));
        int img1 = R.drawable.ic_help_drawer_18;
        Drawable myIcon3 = getResources().getDrawable(img1);
        myIcon3.setBounds(0, 0, myIcon3.getIntrinsicWidth(), myIcon3.getIntrinsicHeight());
        ImageSpan imageSpan3 = new ImageSpan(myIcon3, ImageSpan.ALIGN_BOTTOM);
        ss1.setSpan(imageSpan3, ss1.toString().indexOf("@111"), ss1.toString().indexOf("@111") + 4, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);


        int img2 = R.drawable.ic_help_start_tracking_18;
        Drawable myIcon4 = getResources().getDrawable(img2);
        myIcon4.setBounds(0, 0, myIcon4.getIntrinsicWidth(), myIcon4.getIntrinsicHeight());
        ImageSpan imageSpan4 = new ImageSpan(myIcon4, ImageSpan.ALIGN_BOTTOM);
        ss1.setSpan(imageSpan4, ss1.toString().indexOf("@222"), ss1.toString().indexOf("@222") + 4, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

        int img = R.drawable.ic_help_share_18;
        Drawable myIcon = getResources().getDrawable(img);
        myIcon.setBounds(0, 0, myIcon.getIntrinsicWidth(), myIcon.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(myIcon, ImageSpan.ALIGN_BOTTOM);
        ss1.setSpan(imageSpan, ss1.toString().indexOf("@333"), ss1.toString().indexOf("@333") + 4, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

        int img6 = R.drawable.ic_help_navigation_18;
        Drawable myIcon6 = getResources().getDrawable(img6);
        myIcon6.setBounds(0, 0, myIcon6.getIntrinsicWidth(), myIcon6.getIntrinsicHeight());
        ImageSpan imageSpan6 = new ImageSpan(myIcon6, ImageSpan.ALIGN_BOTTOM);
        ss1.setSpan(imageSpan6, ss1.toString().indexOf("@444"), ss1.toString().indexOf("@444") + 4, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

        int img7 = R.drawable.ic_help_myplace_18;
        Drawable myIcon7 = getResources().getDrawable(img7);
        myIcon7.setBounds(0, 0, myIcon7.getIntrinsicWidth(), myIcon7.getIntrinsicHeight());
        ImageSpan imageSpan7 = new ImageSpan(myIcon7, ImageSpan.ALIGN_BOTTOM);
        ss1.setSpan(imageSpan7, ss1.toString().indexOf("@555"), ss1.toString().indexOf("@555") + 4, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        int img8 = R.drawable.ic_help_plus_18;
        Drawable myIcon8 = getResources().getDrawable(img8);
        myIcon8.setBounds(0, 0, myIcon8.getIntrinsicWidth(), myIcon8.getIntrinsicHeight());
        ImageSpan imageSpan8 = new ImageSpan(myIcon8, ImageSpan.ALIGN_BOTTOM);
        ss1.setSpan(imageSpan8, ss1.toString().indexOf("@666"), ss1.toString().indexOf("@666") + 4, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        int img9 = R.drawable.ic_help_minus_18;
        Drawable myIcon9 = getResources().getDrawable(img9);
        myIcon9.setBounds(0, 0, myIcon9.getIntrinsicWidth(), myIcon9.getIntrinsicHeight());
        ImageSpan imageSpan9 = new ImageSpan(myIcon9, ImageSpan.ALIGN_BOTTOM);
        ss1.setSpan(imageSpan9, ss1.toString().indexOf("@777"), ss1.toString().indexOf("@777") + 4, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

        setClickSpan(ss1, getResources().getString(R.string.vcseehere), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        });

        ((LovelyInfoDialog) ((LovelyInfoDialog) new LovelyInfoDialog(HomeScreenActivity.this, R.style.EditTextTintThemee)
                .setTopColorRes(R.color.colorPrimaryDark)
                .setNotShowAgainOptionEnabled(1)
                .setNotShowAgainOptionChecked(false)
                .setTopTitle(getResources().getString(R.string.impotantguide))
                .setTitle(R.string.pleasereadit)
                .setTopTitleColor(getResources().getColor(R.color.white)))
                .setConfirmButtonColor(getResources().getColor(R.color.dialogConfirm))
                .setMessage(ss1))
                .show();


    }

    /**
     * Started from a new thread in onStart.
     */
    private void startGpsService() {
        Intent mServiceIntent = new Intent(getBaseContext(), GpsServices.class);
        startService(mServiceIntent);
    }

    /**
     * Stops LocationService and GpsServices. If a receiver was registered, it unregisters it and
     * quits its looper, ignoring any failure there.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy");
        Intent service = new Intent(this, LocationService.class);
        stopService(service);
        Intent serviceGps = new Intent(getBaseContext(), GpsServices.class);
        stopService(serviceGps);
        if (locationReceiver != null) {
            try {
                unregisterReceiver(locationReceiver);
                looper.quit();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Pauses location work. It removes GPS updates and the status listener, and saves trackData as
     * JSON with commit, which writes before returning. It then stops LocationService and
     * unregisters the broadcast receiver. An IllegalArgumentException from a receiver that is not
     * registered is swallowed, and the looper then keeps running.
     */
    @Override
    protected void onPause() {
        locationManager.removeUpdates(this);
        locationManager.removeGpsStatusListener(this);
        SharedPreferences.Editor editory = dataPrefs.edit();
        editory.putString("data", new Gson().toJson(trackData));
        editory.commit();
        super.onPause();

        System.out.println("onPause");
        Intent service = new Intent(this, LocationService.class);
        stopService(service);
        try {
            unregisterReceiver(locationReceiver);
            looper.quit();

        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Resumes location work. It clears internetReady so a track can be started again, restores
     * trackData and reattaches its listener, and warns when GPS is off. It then adds the place
     * markers if the map exists, registers the broadcast receiver, restarts GPS updates and
     * redraws the saved route once the map is ready.
     */
    @Override
    public void onResume() {
        super.onResume();
        internetReady = false;

        // Reset here so that onMapReady() adds the markers if the map arrives after this resume.
        placesAdded = false;

        // A session that is running in memory is kept; otherwise the last saved JSON, or "{}" when
        // none is stored, replaces it.
        if (!trackData.isRunning()) {
            Gson jsonHelper = new Gson();
            String data = dataPrefs.getString("data", "{}");
            // Gson returns null for a stored JSON null, which the next check replaces with a fresh
            // session.
            trackData = jsonHelper.fromJson(data, TrackingSession.class);
        }
        if (trackData == null) {
            trackData = new TrackingSession(stateListener);
        } else {
            trackData.setListener(stateListener);
        }

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            showGpsOffDialog();
        }

        super.onResume();
        System.out.println("onResume");

        // With a map already present, the markers are added here. Setting placesAdded stops
        // onMapReady() from adding them a second time.
        if (googleMap != null) {
            placesAdded = true;
            activityContext.runOnUiThread(() -> addPlaceMarkers());
        }

        activityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerLocationReceiver();

            }
        });

        activityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startLocationUpdates();
            }
        });

        // mapReady stays false until a permitted onMapReady, so the route is drawn here only on
        // later resumes.
        if (mapReady) {
            activityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawSavedRoute();
                }
            });
        }

    }

    /**
     * With a network, it marks a live-share request and opens the start dialog (app = true skips
     * the confirmation); without one, it shows the no-internet dialog.
     */
    private void shareLiveTrack(boolean app) {


        if (isNetworkAvailable()) {
            liveShareRequested = true;
            activityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDetailsDialogOnUi(true, app);
                }
            });
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Starts GpsServices off the UI thread and replaces metersFragment with a new instance.
     */
    @Override
    protected void onStart() {
        new Thread(() -> startGpsService()).start();
        metersFragment = new MeterScreenFragment(HomeScreenActivity.this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
