/*
 * Shows a live instrument panel: a speedometer needle driven by GPS fixes, a compass dial driven
 * by sensor headings, altitude readouts, a clock, local weather and, when hosted by
 * MapsActivityForMaps, the running track's summary. The constructor used picks the host mode
 * (mapsMode, trackingEnabled), onCreate reads unit settings and starts the weather fetch, and
 * onCreateView binds views, then sets up the speedometer, compass and altitude views. onResume
 * starts the clock thread, compass and location updates and restores the shared TrackingSession
 * from preferences, and onPause undoes each step and saves that session back. Fields such as
 * needleAngle, lastSpeed and lastRotation carry the previous reading between callbacks.
 */
package app.meter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.HomeScreenActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.LandingActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.dialogs.AdDialog;
import app.json.JsonHelper;
import app.sensors.CompassSensor;
import driving.DrivingModeHelper;
import session.TrackingSession;
import geocode.GeocodeTask;
import app.weather.WeatherFetcher;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

/**
 * Implements LocationListener and GpsStatus.Listener so the fragment itself is registered with the
 * LocationManager in onResume and removed in onPause.
 */
public class MeterScreenFragment extends Fragment implements LocationListener, GpsStatus.Listener {
    LinearLayout trackDetailLayout,altitudeLayout;
    View rootView;
    private SharedPreferences prefs;
    private DrivingModeHelper headingFormatter;
    /**
     * Static, so every instance shares one session. onResume may replace it with the copy stored
     * under "data" in the default preferences, and onPause writes it back there as JSON.
     */
    private static TrackingSession trackData;
    private TrackingSession.SessionListener dataListener;
    private CompassSensor compass;
    private ImageView compassDial;
    private TextView compassReading;
    /**
     * Heading used by the last dial animation. The next animation starts from it, so the dial
     * moves on from where it stopped instead of jumping.
     */
    private float lastRotation;
    private LocationManager locationManager;
    MapsActivityForMaps mapsActivity=null;
    private ImageView pinView;
    NumberFormat numberFormat;
    SharedPreferences settings;
    /**
     * Defaults only; both are read again from the "Settings" preferences (keys "speed_unit" and
     * "mode") in onCreate and onCreateView.
     */
    public String speedUnit="km/h",speedMode="low_speed";
    /**
     * Start angle of the next needle animation. initSpeedometer animates from -130 to -120 but
     * leaves this at -130, so the first speed change animates from -130.
     */
    float needleAngle = -130;
    TextView altitudeMin,altitudeReading,altitudeHour,altitudeStart;
    public String tempUnit="celsius";
    int trackId;
    String trackType,trackName;
    /**
     * Shown in trackingDetail. Set by the seven-argument constructor and by updateTrackingDetail,
     * and repeated on each clock tick while tracking in a maps host.
     */
    double totalDistance, maxSpeed, averageSpeed;
    long trackTime;
    ImageView speedometerView, needleView;
    TextView speedUnitView, speedReading;
    /**
     * Last rounded speed shown. updateSpeed returns early when a new reading rounds to the same
     * number, so the needle is not re-animated for an unchanged value.
     */
    Double lastSpeed=0.0;
    /**
     * lastCompassTime is when the last compass reading was accepted, used to throttle
     * onCompassUpdate; startTime is the track start in epoch milliseconds, used for the elapsed
     * timer.
     */
    private long lastCompassTime, startTime ;


    /**
     * Used only as REFRESH_DATA_INTERVAL/5, which gives a compass throttle of 600 ms.
     */
    private static final int REFRESH_DATA_INTERVAL = 3000;
    LinearLayout metersLayout;
    boolean metersClicked;
    TextView cityField,sunTimings,temperatureField,infoTitle,weatherIcon,clock, trackingDetail,trackingHeading;
    /**
     * The sensor callback may not run on the main thread, so the heading is posted to the
     * activity's UI thread before any view is touched. Pitch is ignored. getActivity() must still
     * be attached, which is why the compass is stopped in onPause and onStop.
     */
    private CompassSensor.CompassListener createCompassListener() {
        return new CompassSensor.CompassListener() {
            @Override
            public void onHeadingChanged(final float heading, final float pitch) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCompassUpdate(heading);
                    }
                });

            }
        };
    }
    /**
     * trackingEnabled is true only from the seven-argument constructor; mapsMode is true from both
     * maps constructors. distanceUnitSet makes the first clock tick take a separate branch, though
     * every branch picks the same unit.
     */
    Boolean trackingEnabled = false, mapsMode = false, distanceUnitSet = false;
    HomeScreenActivity homeActivity = null;
    /**
     * Gates compass animation. It becomes true only at the end of onResume, so if onResume returns
     * early for lack of location permission the dial stays still. onPause and a tap on the meters
     * clear it.
     */
    boolean compassActive = false;
    /**
     * Starts true, so checkCompass must run (in onCreateView) before onStart calls
     * compass.start(). The compass object exists only when the device reports the feature.
     */
    public Boolean hasCompass = true;
    /**
     * Bound to the thread that constructs the fragment. The weather thread posts renderWeather
     * through it so that views are updated on that thread.
     */
    Handler handler = new Handler();
    /**
     * When the system recreates the fragment, only the no-argument constructor runs. mapsActivity
     * then stays null and mapsMode false; onCreate takes homeActivity from a Home host.
     */
    @SuppressLint("ValidFragment")
    public MeterScreenFragment(HomeScreenActivity homeScreenActivity) {
        this.homeActivity = homeScreenActivity;
        lastCompassTime = System.currentTimeMillis();

    }


    /**
     * Used when a track is already recording: stores the summary values and sets trackingEnabled
     * so the detail text and clock show live figures.
     */
    @SuppressLint("ValidFragment")
    public MeterScreenFragment(MapsActivityForMaps mapsActivity,long startTime,String trackName,String trackType,
                               double totalDistance, double maxSpeed, double averageSpeed) {
        lastCompassTime = System.currentTimeMillis();
        this.mapsActivity = mapsActivity;
        this.trackType=trackType;
        this.startTime=startTime;
        this.trackName=trackName;
        this.totalDistance = totalDistance;
        this.maxSpeed = maxSpeed;
        this.averageSpeed = averageSpeed;
        trackingEnabled = true;
        mapsMode = true;


    }

    /**
     * Maps host with no recording under way; onCreateView then shows zeros for speeds and
     * distance.
     */
    @SuppressLint("ValidFragment")
    public MeterScreenFragment(MapsActivityForMaps mapsActivity, long startTime, String trackName,String trackType) {
        lastCompassTime = System.currentTimeMillis();
        this.mapsActivity = mapsActivity;
        this.trackName=trackName;
        this.startTime=startTime;
        this.trackType=trackType;
        trackingEnabled = false;
        mapsMode = true;

    }

    public MeterScreenFragment() {
        // Every constructor seeds lastCompassTime so the first throttle check in onCompassUpdate
        // has a base time.
        lastCompassTime = System.currentTimeMillis();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers the system recreating the fragment through the no-argument constructor; the
        // Home-specific paths read homeActivity.
        if (getActivity() instanceof HomeScreenActivity)
            homeActivity = (HomeScreenActivity) getActivity();
        // SCREEN_ORIENTATION_LOCKED keeps whatever orientation the screen has now, so the dial
        // layout is not rebuilt by rotation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // English locale keeps '.' as the decimal separator whatever the device language, and at
        // most two fraction digits are shown, e.g. 3.14159 formats as "3.14".
        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        numberFormat.setMaximumFractionDigits(2);
        settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences mylePref;
        // The id is stored as a long and narrowed to int; it is -1 when no "id" has been saved.
        mylePref = getContext().getSharedPreferences("mytrack", Context.MODE_PRIVATE);
        if (mylePref!=null)
            trackId =(int) mylePref.getLong("id", -1);
        speedMode = settings.getString("mode", "low_speed");
        Log.i("Prefrence mode", speedMode);
        speedUnit = settings.getString("speed_unit", "km/h");
        Log.i("Prefrence speed unit", speedUnit);

        tempUnit = settings.getString("temp_unit", "celsius");
        Log.i("Prefrence", " temperature_unit " + tempUnit);
        Typeface weather_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weather.ttf");
        // The resolved city name is what the weather request is made for.
        String CITY = new GeocodeTask(getActivity()).getCityName();
        fetchWeather(CITY);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Lets the host ask for weather in a different city after creation.
     */
    public void refreshWeather(String cityName)
    {
        fetchWeather(cityName);
    }
    /**
     * The request runs on a new thread. On success the JSON is handed to renderWeather on the
     * handler's thread. A null result is only logged, and the weather views keep their earlier
     * text.
     */
    private void fetchWeather(final String CITY) {
        Log.i("MeterCityFragment",CITY);
        new Thread() {
            public void run() {
                final JSONObject json = WeatherFetcher.fetch(getActivity(), CITY);
                if (json == null) {
                    Log.d("weather","Null json");
                } else {
                    Log.d("weather","found json");
                    handler.post(new Runnable() {
                        public void run() {
                            renderWeather(json);
                        }
                    });
                }
            }
        }.start();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_meter_screen, container, false);
        // Read again here as well as in onCreate, so a recreated view picks up settings changed
        // since the fragment was created.
        settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        compassDial = rootView.findViewById(R.id.meter_compass_dial);

        speedMode = settings.getString("mode", "low_speed");
        Log.i("Prefrence mode", speedMode);
        speedUnit = settings.getString("speed_unit", "km/h");
        Log.i("Prefrence speed unit",speedUnit);
        trackingDetail = rootView.findViewById(R.id.tracking_detail);
        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf");
        trackingDetail.setTypeface(customFont,Typeface.BOLD);

        compassReading = rootView.findViewById(R.id.meter_compass_reading);
        headingFormatter = new DrivingModeHelper(getActivity());

        pinView = rootView.findViewById(R.id.pin);
        locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        // In maps mode the host's title bar is relabelled; mapsActivity is non-null whenever
        // mapsMode is true, since only the maps constructors set both.
        if (mapsMode)
            mapsActivity.titleText.setText(getResources().getString(R.string.InstrumentPanel));

        clock = rootView.findViewById(R.id.clock);
        Typeface customFont1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf");
        clock.setTypeface(customFont1);
        metersLayout = rootView.findViewById(R.id.meters);
        // Tapping the meters area stops dial animation before closing the panel through
        // navigateBack.
        metersLayout .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                metersClicked=true;
                compassActive = false;
                navigateBack();
                Log.d("meters","in fragment back");
            }
        });
        // Distance label by speed unit: "km/h" gives "km", "mi/h" gives "m", and any other unit
        // (e.g. "knots") gives "km".
        if (trackingEnabled==true)
        {
            String unit="m";
            if (!speedUnit.equals("km/h"))
            {
                if (!speedUnit.equals("mi/h"))
                    unit="km";
            }
            else
                unit="km";
            // Five lines: track name, track type, max speed, average speed and total distance,
            // each number formatted with numberFormat.
            trackingDetail.setText(trackName + "\n" +trackType+ "\n" + numberFormat.format(maxSpeed) + " " + speedUnit + "\n" + numberFormat.format(averageSpeed) + " " + speedUnit + "\n" + numberFormat.format(totalDistance) + " " + unit);
        }
        else
        {
            String unit="m";
            if (!speedUnit.equals("km/h"))
            {
                if (!speedUnit.equals("mi/h"))
                    unit="km";
            }
            else
                unit="km";
            // Placeholder zeros until updateTrackingDetail or the clock supplies real figures.
            trackingDetail.setText(trackName + "\n" +this.trackType+ "\n" + "0"+ " " + speedUnit + "\n" + "0"+ " " + speedUnit + "\n" + "0"  + " " + unit);
        }

        // Holds the serialized session under "data"; it is kept apart from the "Settings" file
        // used for units.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // onResume later replaces this session or attaches the listener built just below with
        // setListener.
        trackData = new TrackingSession(dataListener);

        dataListener = new TrackingSession.SessionListener() {


        };

        cityField = rootView.findViewById(R.id.city_field);
        Typeface customFont2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_normal.ttf");
        cityField.setTypeface(customFont2);
        sunTimings = rootView.findViewById(R.id.sun_timings);
        Typeface customFont3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_normal.ttf");
        sunTimings.setTypeface(customFont3);
        temperatureField = rootView.findViewById(R.id.current_temperature_field);
        Typeface customFont4 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf");
        temperatureField.setTypeface(customFont4);
        weatherIcon = rootView.findViewById(R.id.weather_icon);
        Typeface weather_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weather.ttf");
        weatherIcon.setTypeface(weather_font);
        
        trackingHeading = rootView.findViewById(R.id.tracking_info_heading);
        Typeface customFont7 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf");
        trackingHeading.setTypeface(customFont7, Typeface.BOLD);
        trackDetailLayout = (LinearLayout)rootView. findViewById(R.id.detail_of_track) ;
        // The track summary block is shown only in a maps host.
        if (mapsMode)
            trackDetailLayout.setVisibility(View.VISIBLE);
        trackingDetail = rootView.findViewById(R.id.tracking_detail);
        Typeface customFont8 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf");
        trackingDetail.setTypeface(customFont8, Typeface.BOLD);
        infoTitle = rootView.findViewById(R.id.info_title);
        Typeface customFont9 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_normal.ttf");
        infoTitle.setTypeface(customFont9);

        tempUnit = settings.getString("temp_unit", "celsius");
        Log.i("Prefrence", " temperature_unit " + tempUnit);
        // Order matters: checkCompass needs compassDial, compassReading and pinView found above,
        // and all three must finish before onStart and onLocationChanged use the compass and
        // altitude views.
        initSpeedometer();
        checkCompass();
        initAltitudeViews();
        return rootView;
    }
    /**
     * Sets the needle to the dial's zero mark (a one-second sweep from -130 to -120 that fillAfter
     * holds) and chooses the dial image by mode. Walking and cycle share one image and boat shares
     * the low-speed image; an unknown mode keeps the layout's default image.
     */
    private void initSpeedometer() {
        speedometerView = (ImageView)rootView. findViewById(R.id.speedometer);
        speedUnitView = rootView.findViewById(R.id.speedometer_reading_unit);
        needleView = (ImageView)rootView. findViewById(R.id.speedometer_needle);
        RotateAnimation rotateAnimation = new RotateAnimation(needleAngle, -120, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        needleView.startAnimation(rotateAnimation);


        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf");
        speedUnitView.setTypeface(customFont);
        speedUnitView.setText(speedUnit);
        if(speedMode.equals("walking")){
            speedometerView.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_cycle));

        }

        else if(speedMode.equals("cycle")){
            speedometerView.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_cycle));

        }

        else if(speedMode.equals("low_speed")){
            speedometerView.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_low_speed));

        }

        else if(speedMode.equals("high_speed")){
            speedometerView.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_high_speed));

        }

        else if(speedMode.equals("flying")){
            speedometerView.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_flying));

        }

        else if(speedMode.equals("boat")){
            speedometerView.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_low_speed));

        }

        speedReading=(TextView)rootView. findViewById(R.id.speedometer_reading);
        Typeface customFont2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf");
        speedReading.setTypeface(customFont2);
        speedReading.setText("0");
    }

    /**
     * Each onResume starts a new thread that ticks once a second and posts its updates to the host
     * activity's UI thread. onPause and onDestroy end it by interrupting it.
     */
    private void startClock() {
        clockThread = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        Thread.sleep(1000);
                        if (mapsMode) {
                            mapsActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    long millis = System.currentTimeMillis();
                                    // "hh:mm a" is 12-hour time with an AM/PM marker. The whole
                                    // string gets a 2x span and the last three characters (e.g. "
                                    // PM") also get a 0.5x span.
                                    SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");

                                    String finalTime = formatter.format(millis);
                                    SpannableString spantime = new SpannableString(finalTime);
                                    spantime.setSpan(new RelativeSizeSpan(2f), 0, finalTime.length(), 0);
                                    spantime.setSpan(new RelativeSizeSpan(0.5f), finalTime.length() - 3, finalTime.length(), 0);
                                    clock.setText(spantime);

                                    // Seconds since startTime, split into h:m:s without zero
                                    // padding. For example 3725 s gives hours=62 (total minutes),
                                    // MS=1, minutes=2 and seconds=5, so "1:2:5". The hour wraps
                                    // after 24 hours through MS % 24.
                                    long difference = (System.currentTimeMillis() - startTime)/1000;
                                    long hours = difference / 60;
                                    long MS = hours / 60;
                                    long seconds = difference % 60;
                                    long minutes = hours % 60;
                                    String currenttime = MS % 24 + ":" + minutes + ":" + seconds;
                                    String distance;
                                    // Same unit mapping as in onCreateView: "km/h" gives "km",
                                    // "mi/h" gives "m", and anything else gives "km".
                                    if (trackingEnabled) {
                                        if (!distanceUnitSet) {
                                            if (!speedUnit.equals("km/h")) {
                                                if (speedUnit.equals("mi/h"))
                                                distance = "m";
                                                else
                                                    distance="km";
                                            } else
                                                distance = "km";

                                            distanceUnitSet = true;
                                        } else {
                                            if (mapsActivity.distanceList.size() > 0) {
                                                int r = 0;
                                                for (; r < mapsActivity.distanceList.size(); r++) {
                                                    double dis = mapsActivity.distanceList.get(r);
                                                }
                                                if (!speedUnit.equals("km/h")) {
                                                    if (speedUnit.equals("mi/h"))
                                                        distance = "m";
                                                    else
                                                        distance="km";
                                                } else
                                                    distance = "km";
                                            } else {
                                                if (!speedUnit.equals("km/h")) {
                                                    if (speedUnit.equals("mi/h"))
                                                        distance = "m";
                                                    else
                                                        distance="km";
                                                } else
                                                    distance = "km";
                                            }
                                        }
                                        // Unlike onCreateView, line two shows elapsed time instead
                                        // of the track type.
                                        trackingDetail.setText(trackName + "\n" + currenttime + "\n" + numberFormat.format(maxSpeed) + " " + speedUnit + "\n" + numberFormat.format(averageSpeed) + " " + speedUnit + "\n" + numberFormat.format(totalDistance) + " " + distance);
                                        }
                                }
                            });
                            
                        } else {
                            // A Home host gets only the clock, and homeActivity must be set, which
                            // onCreate ensures for a HomeScreenActivity host.
                            homeActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    long millis = System.currentTimeMillis();
                                    SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");

                                    String finalTime = formatter.format(millis);
                                    SpannableString spantime = new SpannableString(finalTime);
                                    spantime.setSpan(new RelativeSizeSpan(2f), 0, finalTime.length(), 0);
                                    spantime.setSpan(new RelativeSizeSpan(0.5f), finalTime.length() - 3, finalTime.length(), 0);
                                    clock.setText(spantime);
                                }
                            });
                        }


                    } catch (InterruptedException e) {
                        // Thread.sleep clears the interrupt flag when it throws, so
                        // re-interrupting makes isInterrupted() true and the loop ends.
                        interrupt();
                    }
                }
            }
        };

        clockThread.start();
    }

    /**
     * Only creates the sensor and registers the listener; start and stop are done by the lifecycle
     * methods.
     */
    private void initCompass() {
        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf");
        compassReading.setTypeface(customFont);
        compass = new CompassSensor(getActivity());
        CompassSensor.CompassListener listener = createCompassListener();
        compass.setListener(listener);
    }
    /**
     * Angles are negated, so the dial turns opposite to the heading. A heading change from 10 to
     * 30 animates the dial from -10° to -30° over 100 ms, and fillAfter holds it there until the
     * next reading.
     */
    private void rotateCompass(float newHeading) {
        RotateAnimation animation = new RotateAnimation(-lastRotation,
                -newHeading,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        lastRotation = newHeading;

        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(100);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);

        compassDial.startAnimation(animation);
    }
    private void updateHeadingText(float heading) {
        // The heading text comes from DrivingModeHelper.formatDegrees.
        compassReading.setText(headingFormatter.formatDegrees(heading));
    }
    /**
     * The dialog cannot be cancelled, and its OK button opens the system location settings screen.
     */
    public void showGpsDisabledDialog() {
        new LovelyStandardDialog(getActivity(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.colorPrimary)
                .setButtonsColorRes(R.color.colorAccent)
                .setIcon(R.drawable.ic_info_outline_white_36dp)
                .setTitle(getResources().getString(R.string.gps_disabled))
                .setMessage(getResources().getString(R.string.please_enable_gps))
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setCancelable(false)
                .show();
    }
    /**
     * "h:mm a" drops the leading zero, e.g. 6:05 AM, using the default locale and time zone.
     */
    public static String formatTime(Date myDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
        String myTime = formatter.format(myDate);
        return myTime;
    }
    private void checkCompass()
    {
        // Without the compass feature the dial, pin and reading are hidden and no CompassSensor is
        // created, so hasCompass must be false for the lifecycle methods to skip it.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {

            hasCompass = false;
            compassDial.setVisibility(View.INVISIBLE);
            pinView.setVisibility(View.INVISIBLE);
            compassReading.setVisibility(View.INVISIBLE);
        } else {
            compassDial.setVisibility(View.VISIBLE);
            compassReading.setVisibility(View.VISIBLE);
            SensorManager sensors = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            initCompass();
            hasCompass = true;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        if (hasCompass)
            compass.start();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Each resume starts a fresh clock thread; onPause interrupts it.
        startClock();
        if (hasCompass)
            compass.start();
        // A running session is kept as is. Otherwise the copy saved by onPause is loaded, and when
        // fromJson yields null (for example nothing stored yet) a new session is created below.
        if (!trackData.isRunning()) {
            trackData = new JsonHelper().fromJson(prefs.getString("data", ""), TrackingSession.class);
        }
        if (trackData == null) {
            trackData = new TrackingSession(dataListener);
        } else {
            trackData.setListener(dataListener);
        }
        // Location updates are requested only if a GPS provider exists. Without fine or coarse
        // permission the method returns here, skipping the disabled-GPS dialog and leaving
        // compassActive false.
        if (locationManager.getAllProviders().indexOf(LocationManager.GPS_PROVIDER) >= 0) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Updates at most every 500 ms with no minimum distance, so every fix drives
            // updateSpeed and updateAltitude.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 0, this);
        } else {
            Log.w("MainActivity", "No GPS location provider found. GPS data display will not be available.");
        }
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDisabledDialog();
        }
        // The GPS status listener needs fine location. With coarse permission only, the method
        // returns here, before compassActive is set.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.addGpsStatusListener(this);
        compassActive = true;
    }
    @Override
    public void onGpsStatusChanged(int event) {
        int satsUsed = 0;
        switch (event) {
            case GpsStatus.GPS_EVENT_STOPPED:
                // A stop event leads to the dialog only when the provider is actually switched
                // off.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGpsDisabledDialog();
                }
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                Iterator<GpsSatellite> satellitesIterator = satellites.iterator();
                while (satellitesIterator.hasNext()) {
                    GpsSatellite gpsSatellite = satellitesIterator.next();
                    if (gpsSatellite.usedInFix()) {
                        satsUsed += 1;
                    }
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        updateSpeed(location);
        updateAltitude(location);
        altitudeMin.setVisibility(View.VISIBLE);
        altitudeHour.setVisibility(View.VISIBLE);
        altitudeStart.setVisibility(View.VISIBLE);
        altitudeLayout.setVisibility(View.VISIBLE);

    }
    /**
     * The views show "Searching.." and "NA" placeholders until the first fix arrives.
     */
    private void initAltitudeViews() {
       altitudeLayout= rootView.findViewById(R.id.altiRightLayout);
        altitudeMin= rootView.findViewById(R.id.meter_height_reading_min);
        altitudeHour= rootView.findViewById(R.id.meter_height_reading_hour);
        altitudeStart= rootView.findViewById(R.id.meter_height_reading_start);
        altitudeReading= rootView.findViewById(R.id.meter_height_reading);
        Typeface customFont9 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf");
        altitudeReading.setTypeface(customFont9);
        altitudeReading.setText(getResources().getString(R.string.Searching) + "..");
        altitudeMin.setText("NA");
        altitudeHour.setText("NA");


    }

    private void updateSpeed(Location location) {
        try {
            // Fixes without a speed are skipped, leaving the needle where it was.
            if (!location.hasSpeed())
                return;

            // The location speed is in metres per second, and multiplying by 3.6 gives km/h. Each
            // branch rounds to a whole number. For example, 10 m/s gives "36" km/h, 36 ×
            // 0.62137119 ≈ 22.4 gives "22" mi/h, and 36 × 0.539957 ≈ 19.4 gives "19" knots.
            String speed = String.format(Locale.ENGLISH, "%.0f", location.getSpeed()*3.6);
            if (speedUnit.equals("mi/h")) {
                // Convert meters per second to miles per hour.
                speed = String.format(Locale.ENGLISH, "%.0f", location.getSpeed() * 3.6 * 0.62137119);
            }else if(speedUnit.equals("knots")) {
                // Convert meters per second to knots.
                speed=String.format(Locale.ENGLISH,"%.0f",location.getSpeed()*3.6*0.539957);

            }
            Log.i("speed ", "onLocationChanged:  "+speed);
            SpannableString spantext=new SpannableString(speed);
            spantext.setSpan(new RelativeSizeSpan(.25f), spantext.length()-0, spantext.length(), 0);
            // Compares the rounded reading with the last one shown, e.g. 36.4 and 35.6 km/h both
            // show "36", so the second fix is skipped.
            if(lastSpeed==Double.parseDouble(spantext.toString()))
                return;
            lastSpeed=Double.parseDouble(spantext.toString());
            speedReading.setText(spantext.toString());
            speedUnitView.setText(speedUnit);

            // Each mode maps the reading onto the dial's scale, starting at -120 degrees.
            if(speedMode.equals("walking")){

                // Walking and cycle modes use 3.25° per unit: a reading of 20 moves the needle to
                // 20×3.25−120 = −55°. Integer.parseInt works because "%.0f" produces no decimal
                // part.
                int speedInt = Integer.parseInt(spantext.toString());

                RotateAnimation rotateAnimation = new RotateAnimation(needleAngle, (float) (speedInt * 3.25 - 120), Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(200);
                rotateAnimation.setFillAfter(true);
                needleView.startAnimation(rotateAnimation);
                int degree = Integer.parseInt(spantext.toString());
                needleAngle = (float) (degree * 3.25 - 120);
            }
            else if(speedMode.equals("cycle")){

                int speedInt = Integer.parseInt(spantext.toString());

                RotateAnimation rotateAnimation = new RotateAnimation(needleAngle, (float) (speedInt * 3.25 - 120), Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(200);
                rotateAnimation.setFillAfter(true);
                needleView.startAnimation(rotateAnimation);
                int degree = Integer.parseInt(spantext.toString());
                needleAngle = (float) (degree * 3.25 - 120);
            }

            else if(speedMode.equals("low_speed")){

                // Low-speed mode uses 1° per unit: a reading of 60 moves the needle to −60°.
                RotateAnimation rotateAnimation = new RotateAnimation(needleAngle, (float) Float.parseFloat(spantext.toString())-120, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(200);
                rotateAnimation.setFillAfter(true);
                needleView.startAnimation(rotateAnimation);
                float degree = Float.parseFloat(spantext.toString())-120;
                needleAngle = degree;



            }

            else if(speedMode.equals("high_speed")){

                // High-speed mode uses 4/7° per unit: a reading of 140 moves the needle to
                // 140×0.5714−120 ≈ −40°.
                RotateAnimation rotateAnimation = new RotateAnimation(needleAngle, (float) (Float.parseFloat(spantext.toString())*0.57142857142-120), Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(200);
                rotateAnimation.setFillAfter(true);
                needleView.startAnimation(rotateAnimation);
                float degree = (float) (Float.parseFloat(spantext.toString())*0.57142857142-120);
                needleAngle = degree;


            }

            else if(speedMode.equals("flying")||speedMode.equals("boat")){


                // Flying and boat modes use 1/6° per unit: a reading of 600 moves the needle to
                // −20°.
                RotateAnimation rotateAnimation = new RotateAnimation(needleAngle, (float) (Float.parseFloat(spantext.toString())*0.16666666666-120), Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(200);
                rotateAnimation.setFillAfter(true);
                needleView.startAnimation(rotateAnimation);
                float degree = (float) ((Float.parseFloat(spantext.toString())*0.16666666666)-120);
                needleAngle = degree;
            }


        }

        catch (Exception e ){

            // Any parse or view failure is printed and the needle stays where it was.
            e.printStackTrace();
        }



    }
    public void updateAltitude(Location location) {

        // Whole feet followed by " ft", e.g. 100 m gives 328.1 and so "328 ft". The number gets a
        // 2x span and the last three characters keep normal size.
        String feet = String.valueOf((int) metersToFeet(location.getAltitude())) + " ft";
        SpannableString alt = new SpannableString(feet);
        alt.setSpan(new RelativeSizeSpan(2f), 0, feet.length() - 3, 0);
        alt.setSpan(new RelativeSizeSpan(1f), feet.length() - 3, feet.length(), 0);
        altitudeReading.setText(alt);
        altitudeReading.setVisibility(View.VISIBLE);
        // The distance from the start is the absolute gap to the host's averageAltitude in feet;
        // both branches subtract the smaller value. For example, 120 m against 100 m gives 65.62,
        // shown as "65ft".
        if (mapsMode) {
            if (location.getAltitude() > mapsActivity.averageAltitude)
                altitudeStart.setText((int) metersToFeet(location.getAltitude() - mapsActivity.averageAltitude) + "ft");
            else
                altitudeStart.setText((int) metersToFeet(mapsActivity.averageAltitude - location.getAltitude()) + "ft");

            // Both checks write altitudeMin, so when both trends are non-zero trendDown is what
            // shows.
            if (mapsActivity.trendUp != 0)
                altitudeMin.setText(mapsActivity.trendUp + "ft");
            if (mapsActivity.trendDown != 0)
                altitudeMin.setText(mapsActivity.trendDown + "ft");
        } else {
            if (homeActivity.averageAltitude > location.getAltitude()) {
                altitudeStart.setText((int) metersToFeet(homeActivity.averageAltitude - location.getAltitude()) + "ft");
            } else
                altitudeStart.setText((int) metersToFeet(location.getAltitude() - homeActivity.averageAltitude) + "ft");
            // As in maps mode, altitudeTrend overwrites altitudeChange15 when both are non-zero.
            if (homeActivity.altitudeChange15 != 0) {
                altitudeMin.setText(homeActivity.altitudeChange15 + "ft");
            }
            if (homeActivity.altitudeTrend != 0)
                altitudeMin.setText(homeActivity.altitudeTrend + "ft");
        }
    }

    /**
     * Feet = metres × 3.281, rounded to two decimals, e.g. 100 m gives 328.1 and 1.5 m gives 4.92.
     */
    private double metersToFeet(double altitude) {
        return Math.round(altitude * 3.281 * 100) / 100.0;
    }


    public void onCompassUpdate(float heading) {
        // Readings that arrive within 600 ms of the last accepted one are dropped, not queued,
        // which limits the 100 ms dial animations to about one every 0.6 s.
        if (System.currentTimeMillis() - lastCompassTime > REFRESH_DATA_INTERVAL/5) {
            lastCompassTime = System.currentTimeMillis();

            if (compassActive) {
                Log.d("compass", "animating");
                rotateCompass(heading);
                updateHeadingText(heading);
            } else {
                Log.d("compass", "not rotating");
            }
        }
    }

    /**
     * Reads name, sys.country, weather[0].description and id, main.humidity, pressure and temp,
     * and sys.sunrise and sunset (seconds, times 1000 to get milliseconds). A missing field
     * throws, the rest is skipped, and views already set keep their new text.
     */
    private void renderWeather(JSONObject json) {
        try {
            Log.d("weather","redering weather" + json.toString());
            Log.i("City",json.getString("name").toUpperCase(Locale.US) +
                    ", " +
                    json.getJSONObject("sys").getString("country"));

            JSONObject details = json.getJSONArray("weather").getJSONObject(0);
            JSONObject main = json.getJSONObject("main");
            cityField.setText(json.getString("name").toUpperCase(Locale.US) +
                    ", " + json.getJSONObject("sys").getString("country") +
                    "\n" + details.getString("description").toUpperCase(Locale.US) + "\n" + getResources().getString(R.string.Humidity) + main.getString("humidity") + "%" +
                    "\n" + getResources().getString(R.string.Pressure) + main.getString("pressure") + " hPa");
            sunTimings.setText(
                    getResources().getString(R.string.Sunrise) + formatTime(new Date(json.getJSONObject("sys").getLong("sunrise") * 1000)) + "\n" +getResources().getString(R.string.Sunset)+ formatTime(new Date(json.getJSONObject("sys").getLong("sunset") * 1000)));

            // getInt drops any fraction, and the value is treated as Celsius. In Fahrenheit,
            // integer maths turns 21 into 21×9/5+32 = 37+32 = "69°F"; in Kelvin it becomes "294K".
            int temperatureCurrent = main.getInt("temp");
            if(tempUnit.equals("fahrenheit")){

                String fahrenheit = String.valueOf(Integer.parseInt(String.valueOf(temperatureCurrent*9/5+32)) + "°F");
                SpannableString Fahrenheit = new SpannableString(fahrenheit);
                Fahrenheit.setSpan(new RelativeSizeSpan(2f), 0, fahrenheit.length(), 0);
                temperatureField.setText(Fahrenheit);
                Log.i("Unit", " temperature_unit " + tempUnit);

            }

            else if(tempUnit.equals("kelvin")){

                String Kelvin = String.valueOf(Integer.parseInt(String.valueOf(temperatureCurrent + 273)) + "K");
                SpannableString kelvin = new SpannableString(Kelvin);
                kelvin.setSpan(new RelativeSizeSpan(2f), 0, Kelvin.length(), 0);
                temperatureField.setText(kelvin);

            }

            else {

                String celcius = String.valueOf(temperatureCurrent + "°C");
                SpannableString Celcius = new SpannableString(celcius);
                Celcius.setSpan(new RelativeSizeSpan(2f), 0, celcius.length(), 0);
                temperatureField.setText(Celcius);
                Log.i("Unit", " temperature_unit " + tempUnit);

            }


            DateFormat df = DateFormat.getDateTimeInstance();
            String updatedOn = df.format(new Date(json.getLong("dt") * 1000));
            int id = 0;
            id = details.getInt("id");
            long sunrise = json.getJSONObject("sys").getLong("sunrise") * 1000;
            long sunset = json.getJSONObject("sys").getLong("sunset") * 1000;
            showWeatherIcon(id, sunrise, sunset);
        } catch (Exception e) {
            Log.e("SimpleWeather", "One or more fields not found in the JSON data");
            Log.e("SimpleWeather", e.toString());
            e.printStackTrace();
            Log.d("weather","redering weather error" + e.getMessage());
        }
    }

    /**
     * Picks a glyph for the weather font by condition group (id/100): 2 thunder, 3 drizzle, 5
     * rain, 6 snow, 7 fog, 8 cloud. Exactly 800 gives sunny between sunrise and sunset and a
     * clear-night glyph otherwise, e.g. 521 gives rain and 803 gives cloud. Any other group gives
     * empty text.
     */
    private void showWeatherIcon(int actualId, long sunrise, long sunset) {
        int id = actualId / 100;
        String iconText;
        if (actualId == 800) {
            long currentTime = new Date().getTime();
            if (currentTime >= sunrise && currentTime < sunset) {
                iconText = getActivity().getString(R.string.weather_sunny);
            } else {
                iconText = getActivity().getString(R.string.weather_clear_night);
            }
        } else {
            switch (id) {
                case 2:
                    iconText = getActivity().getString(R.string.weather_thunder);
                    break;
                case 3:
                    iconText = getActivity().getString(R.string.weather_drizzle);
                    break;
                case 7:
                    iconText = getActivity().getString(R.string.weather_foggy);
                    break;
                case 8:
                    iconText = getActivity().getString(R.string.weather_cloudy);
                    break;
                case 6:
                    iconText = getActivity().getString(R.string.weather_snowy);
                    break;
                case 5:
                    iconText = getActivity().getString(R.string.weather_rainy);
                    break;
                default:
                    iconText = "";
                    break;
            }
        }
        SpannableString sp = new SpannableString(iconText);
        sp.setSpan(new RelativeSizeSpan(1.5f),0,iconText.length(),0);
        weatherIcon.setText(sp);

    }
    @Override
    public void onPause() {
        super.onPause();
        // Each step undoes one in onResume: the compass, session save, clock thread, location
        // updates and GPS status listener.
        if (hasCompass)
            compass.stop();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("data", new JsonHelper().toJson(trackData));
        // commit writes synchronously, so the session is stored before the next onResume reads
        // "data".
        editor.commit();
        clockThread.interrupt();
        locationManager.removeUpdates(this);
        locationManager.removeGpsStatusListener(this);
        compassActive = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the compass as onPause does, matching the start in onStart.
        if (hasCompass)
            compass.stop();
    }

    /**
     * These three callbacks are required by LocationListener; provider state is checked with
     * isProviderEnabled in onResume and on GPS_EVENT_STOPPED instead.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        try
        {
            // A dialog is offered only when LandingActivity is not already showing an ad and its
            // interstitial has loaded; showAd runs as the callback. Exceptions here are swallowed
            // so the screen still opens.
            if (!LandingActivity.getInstance().adShowing && LandingActivity.getInstance().fbInterstitialAd
                    .isAdLoaded())
                new AdDialog(requireActivity(), 800, MeterScreenFragment::showAd).show();
        } catch (Exception e)
        {
            e.getMessage();
        }
        // When no interstitial is ready, LandingActivity is asked to load one for a later visit.
        if (!LandingActivity.getInstance().fbInterstitialAd.isAdLoaded())
        {
            LandingActivity.getInstance().loadFacebookInterstitial();
        }
    }

    /**
     * Shows the interstitial held by LandingActivity, clears adShowing and logs a Firebase
     * Analytics SELECT_CONTENT event naming this screen.
     */
    private static void showAd() {
        LandingActivity.getInstance().fbInterstitialAd.show();
        LandingActivity.getInstance().adShowing=false;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ShowOnMeterScreen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Method");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "LandingPageFB");
        LandingActivity.getInstance().analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Only swaps the dial image; updateSpeed still scales the needle by speedMode.
     */
    public void setHighSpeedIcon(){
        speedometerView.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_high_speed));
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        clockThread.interrupt();
    }

    /**
     * Stores the figures so later clock ticks repeat them, then redraws the detail text with
     * trackTime on line two. Failures, such as being called before onCreateView has bound
     * trackingDetail, are printed and otherwise ignored.
     */
    public void updateTrackingDetail(double totalD, double maxSpeed, double averageSpeed) {
        try {
            totalDistance = totalD;
            this.maxSpeed = maxSpeed;
            this.averageSpeed = averageSpeed;
            String unit = "m";
            if (!speedUnit.equals("km/h")) {
                if (!speedUnit.equals("mi/h"))
                    unit = "km";
            } else
                unit = "km";
            trackingDetail.setText(trackName + "\n" + trackTime + "\n" + numberFormat.format(maxSpeed) + " " + speedUnit + "\n" + numberFormat.format(averageSpeed) + " " + speedUnit + "\n" + numberFormat.format(totalDistance) + " " + unit);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Replaced on each onResume by startClock and interrupted in onPause and onDestroy.
     */
    Thread clockThread;
    /**
     * Acts only when the back stack has entries. A maps host loses its meterFragment and gets its
     * right layout and app title back; a Home host loses this fragment and gets its title, track
     * menu and instrumentPanelShown reset. adShowing is cleared in every case.
     */
    void navigateBack() {
        if (mapsMode) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(mapsActivity.meterFragment).commit();
                mapsActivity.meterShown=false;
                if(mapsActivity.rightLayout.getVisibility()!=View.VISIBLE)
                mapsActivity.  rightLayout.setVisibility(View.VISIBLE);

                mapsActivity.titleText.setText(getResources().getString(R.string.app_name));
              
            }
        } else {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                (( HomeScreenActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.homescreen_title));
                
                if(homeActivity.trackMenuLayout.getVisibility()!=View.VISIBLE)
                    homeActivity.    trackMenuLayout.setVisibility(View.VISIBLE);
                homeActivity.  instrumentPanelShown=false;

            }
        }
        LandingActivity.getInstance().adShowing=false;
    }

}
