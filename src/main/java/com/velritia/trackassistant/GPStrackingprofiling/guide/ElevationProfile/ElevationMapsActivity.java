/*
 * Lets the user pick two points on a Google map and requests an elevation profile between them. A
 * point can be placed by tapping a centre pin, typing coordinates into four text fields, or
 * dragging a marker. Each path updates the shared point1 and point2 fields, the markers list and
 * the text fields, then redraws a red line between the points. Calls to setText re-enter the text
 * watchers, so the order of steps inside each handler matters. Once Point 2 exists, an
 * ElevationTask starts if a network is active and the points are under 40 km apart. The map
 * arrives only through onMapReady, which also adds saved places as extra markers. The menu
 * refreshes the profile, restarts the screen or shows help.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.ElevationProfile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;
import graph.ElevationGraphFragment;
import elevation.ElevationTask;
import places.SavedPlace;
import tracker.storage.TrackDatabase;
import track.TrackHelper;
import app.map.util.MapHelper;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import androidx.core.content.ContextCompat;

import com.yarolegovich.lovelydialog.LovelyInfoDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import io.github.tonnyl.whatsnew.WhatsNew;
import io.github.tonnyl.whatsnew.item.WhatsNewItem;
import io.github.tonnyl.whatsnew.util.ItemLayoutOption;
import io.github.tonnyl.whatsnew.util.PresentationOption;

/**
 * Holds each chosen point in three synced forms: the point1 and point2 fields, the markers at
 * index 0 and 1 of markers, and the text in the four coordinate fields. Each input path writes one
 * form and then brings the others up to date, partly through the watchers that its own setText
 * calls fire.
 */
public class ElevationMapsActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Replaced with a new empty list just before each menu-started ElevationTask, so values from
     * an earlier request are not kept in this field.
     */
    public List<Float> elevationValues = new ArrayList<>();
    /**
     * Straight-line distance between the two points in kilometres: Location.distanceTo metres
     * divided by 1000, recomputed before each request check. For example, 25300 m gives 25.3 and
     * passes the under-40 test, while 40000 m gives 40.0 and shows the Warn dialog instead.
     */
    float distanceKm;

    public ProgressDialog progressDialog;
    public ElevationGraphFragment helper;

    /**
     * Static, but set back to false by each new instance, which starts without a graph, including
     * the instance started by add_marker_id.
     */
    public static Boolean elevationShown = false;
    /**
     * Zoom buttons that animate the camera one level in or out. They read map, so they work only
     * after onMapReady has run.
     */
    public ImageView plusButton;
    public ImageView minusButton;

    /**
     * Centre-pin images drawn over the map. markerPosition1 drops Point 1 at the camera target.
     * markerPosition2 is made visible only after Point 1 exists and drops Point 2 there. Each pin
     * is hidden once its point has been placed.
     */
    ImageView markerPosition1;
    ImageView markerPosition2;

    /**
     * mapCenterAtPoint2 records the camera target when Point 1 is created. mapCenterAtPoint1
     * records it when Point 2 is created.
     */
    LatLng mapCenterAtPoint2;

    LatLng mapCenterAtPoint1;

    /**
     * enterLatLongLayout holds the coordinate entry rows. It is hidden when a request starts from
     * one of the point-creation paths and shown again by any marker tap. enterLatLongPoint2Layout
     * appears once Point 1 exists.
     */
    public LinearLayout enterLatLongLayout;
    public LinearLayout enterLatLongPoint2Layout;

    /**
     * Null until onMapReady assigns it. Every click handler and text watcher registered in
     * onCreate reads it, so they need the map to be loaded.
     */
    public GoogleMap map;
    PolylineOptions polylineOptions;

    /**
     * Holds only the Point 1 marker at index 0 and the Point 2 marker at index 1; addPlaceMarkers
     * never adds to it. Its size picks each handler's branch: 0 means create Point 1, 1 means
     * create Point 2, and 2 or more means move an existing point.
     */
    List<Marker> markers = new ArrayList<Marker>();
    /**
     * Both are null until placed. After that they are only replaced with new LatLng values and
     * never set back to null in this class, so starting over goes through add_marker_id.
     */
    public LatLng point2 = null, point1 = null;
    /**
     * Builders reused for the two point markers. Position, anchor, title, draggable flag and icon
     * are all set again each time a marker is created from them.
     */
    MarkerOptions marker1Options = new MarkerOptions();
    MarkerOptions marker2Options = new MarkerOptions();
    /**
     * Null until Point 2 is first created. Every redraw block checks it, so editing or dragging a
     * point before then changes no line. A redraw removes the old polyline and adds a new one
     * rather than moving it.
     */
    Polyline polyline = null;
    String logTag = "Eleveation";
    ImageButton myLocationButton;

    /**
     * Text fields for the two points. Their watchers turn typed values into markers. Code that
     * moves a point writes back into them, which fires the watchers again.
     */
    EditText latitudePoint2, latitudePoint1, longitudePoint2, longitudePoint1;

    SharedPreferences settings;
    /**
     * Assigned in onCreate and used in onResume to report the screen name.
     */
    FirebaseAnalytics analytics;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        elevationShown = false;
        setContentView(R.layout.activity_elevation_maps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Reads the preferences file named Settings in private mode (0). The loc_unit value falls
        // back to lat_long when it is unset.
        settings = getSharedPreferences("Settings", 0);
        String locationFormat = settings.getString("loc_unit", "lat_long");
        TrackHelper trackHelper = new TrackHelper();
        plusButton = findViewById(R.id.plus);
        minusButton = findViewById(R.id.minus);


        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.animateCamera(CameraUpdateFactory.zoomIn());

            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });

        myLocationButton = findViewById(R.id.mylocation);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the last cached fix from the provider that getBestProvider picks for an
                // empty Criteria. Passing false allows it to return that provider even if it is
                // disabled.
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                Location location = null;
                // Runtime permission checks exist only from API 23 (M). Below that, permissions
                // are granted at install, so the fix is read directly. Without fine or coarse
                // permission the button does nothing.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
                } else {
                    location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));

                }
                // No cached fix yet
                if (location == null) {
                    return;
                }
                double lati = location.getLatitude();
                double longi = location.getLongitude();
                // Moves to the cached fix at zoom level 15, animated over 2000 ms, with no
                // completion callback.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lati,
                        longi), 15), 2000, null);
            }
        });


        final LinearLayout layout1 = findViewById(R.id.utm_point1_layout);
        final LinearLayout layout2 = findViewById(R.id.utm_point2_layout);

        final EditText utm1 = findViewById(R.id.utm_point1);
        final EditText utm2 = findViewById(R.id.utm_point2);

        enterLatLongLayout = findViewById(R.id.enter_lat_long);
        enterLatLongPoint2Layout = findViewById(R.id.enter_lat_long_point2);

        LinearLayout point1Layout = findViewById(R.id.point1);

        latitudePoint1 = findViewById(R.id.latitude_point1);
        longitudePoint1 = findViewById(R.id.longitude_point1);

        latitudePoint2 = findViewById(R.id.latitude_point2);
        longitudePoint2 = findViewById(R.id.longitude_point2);

        final TextView tv2 = findViewById(R.id.title_point2);
        final TextView tv1 = findViewById(R.id.title_point1);

        // Mirrors the latitude watcher below. With no markers and both Point 1 fields filled, it
        // creates Point 1 and reveals the Point 2 step. With a marker present, it moves marker 0
        // to the new longitude and keeps the latitude.
        longitudePoint1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("Value Changed", s.toString());
                // Empty text, for example after the field is cleared, skips the point update but
                // still reaches the line redraw at the end.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (markers.size() == 0) {
                        if (!TextUtils.isEmpty(longitudePoint1.getText().toString())
                                && !TextUtils.isEmpty(latitudePoint1.getText().toString())) {
                            try {
                                markerPosition1.setVisibility(View.INVISIBLE);
                                // A partial entry such as "-" or "." throws NumberFormatException,
                                // which the empty catch swallows, so no marker appears until the
                                // text parses.
                                point1 = new LatLng(Double.parseDouble(latitudePoint1.getText().toString()), Double.valueOf(s.toString()));
                                marker1Options.position(point1)
                                        .anchor(0.5f, 0.5f)
                                        .title(getResources().getString(R.string.PointOne))
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.defaultMarker());
                                markers.add(map.addMarker(marker1Options));

                                // Writing back the LatLng values shows what is actually stored.
                                // LatLng clamps latitude to -90..90 and wraps longitude, so a
                                // typed latitude of 95 shows as 90.0 and a longitude of 190 shows
                                // as -170.0.
                                latitudePoint1.setText(String.valueOf(point1.latitude));
                                longitudePoint1.setText(String.valueOf(point1.longitude));
                                markerPosition2.setVisibility(View.VISIBLE);
                                mapCenterAtPoint2 = map.getCameraPosition().target;
                                enterLatLongPoint2Layout.setVisibility(View.VISIBLE);
                            } catch (Exception e) {

                            }

                        }
                    } else {
                        try {
                            // point1 is non-null here, because markers gains an entry only after
                            // Point 1 is created. The camera recentres on the point at its current
                            // zoom on every keystroke that parses.
                            point1 = new LatLng(point1.latitude, Double.valueOf(s.toString()));
                            markers.get(0).setPosition(point1);

                            CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(point1, map.getCameraPosition().zoom);
                            map.animateCamera(cameraPosition);
                            markerPosition1.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {

                        }
                    }
                }

                // Redraws only once the line exists, that is after Point 2 has been created.
                // Before that, editing Point 1 moves only its marker.
                if (point1 != null && point2 != null) {
                    if (polyline != null) {
                        polyline.remove();
                        polylineOptions = new PolylineOptions().add(point1, point2).width(7).color(Color.RED);
                        polyline = map.addPolyline(polylineOptions);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Creates Point 1 when both Point 1 fields are filled and no marker exists yet. With markers
        // present, it moves marker index 0 to the new latitude and keeps the longitude.
        latitudePoint1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("Value Changed", s.toString());
                Log.i("Value Changed", s.toString());
                if (!TextUtils.isEmpty(s.toString())) {
                    if (markers.size() == 0) {
                        if (!TextUtils.isEmpty(longitudePoint1.getText().toString())
                                && !TextUtils.isEmpty(latitudePoint1.getText().toString())) {
                            try {

                                markerPosition1.setVisibility(View.INVISIBLE);
                                // Latitude comes from the new text s and longitude from the other
                                // field. Both must parse; if either throws, the catch runs and no
                                // marker is added.
                                point1 = new LatLng(Double.valueOf(s.toString()), Double.parseDouble(longitudePoint1.getText().toString()));
                                marker1Options.position(point1)
                                        .anchor(0.5f, 0.5f)
                                        .title(getResources().getString(R.string.PointOne))
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.defaultMarker());
                                markers.add(map.addMarker(marker1Options));
                                // markers.add has already run, so the re-entered latitude and
                                // longitude watchers see one marker and re-apply the same point.
                                latitudePoint1.setText(String.valueOf(point1.latitude));
                                longitudePoint1.setText(String.valueOf(point1.longitude));
                                markerPosition2.setVisibility(View.VISIBLE);
                                mapCenterAtPoint2 = map.getCameraPosition().target;
                                enterLatLongPoint2Layout.setVisibility(View.VISIBLE);
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        try {
                            // Replaces only the latitude, so a value that fails to parse leaves
                            // point1 and marker 0 where they were.
                            point1 = new LatLng(Double.valueOf(s.toString()), point1.longitude);
                            markers.get(0).setPosition(point1);

                            CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(point1, map.getCameraPosition().zoom);
                            map.animateCamera(cameraPosition);
                            markerPosition1.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {

                        }
                    }
                }

                if (point1 != null && point2 != null) {
                    if (polyline != null) {
                        polyline.remove();
                        polylineOptions = new PolylineOptions().add(point1, point2).width(7).color(Color.RED);
                        polyline = map.addPolyline(polylineOptions);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Creates Point 2 once Point 1 exists (exactly one marker) and both Point 2 fields are
        // filled. It then draws the line, measures the distance and may start the profile request.
        // With two or more markers it moves marker 1 instead. With no markers, typed Point 2
        // values are ignored.
        longitudePoint2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("Value Changed", s.toString());
                Log.i("Value Changed", s.toString());
                // The whole body sits in one try, so a parse failure at any step skips everything
                // after it, including the line redraw at the end.
                try {
                    if (!TextUtils.isEmpty(s.toString())) {

                        if (markers.size() >= 1 && markers.size() < 2) {
                            if (!TextUtils.isEmpty(longitudePoint2.getText().toString())
                                    && !TextUtils.isEmpty(latitudePoint2.getText().toString())) {
                                mapCenterAtPoint1 = map.getCameraPosition().target;
                                Log.i(logTag, "Map Zoommap moved");
                                point2 = new LatLng(Double.parseDouble(latitudePoint2.getText().toString()), Double.valueOf(s.toString()));
                                marker2Options.position(point2)
                                        .anchor(0.5f, 0.5f)
                                        .title(getResources().getString(R.string.PointTwo))
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.defaultMarker());
                                markers.add(map.addMarker(marker2Options));
                                markerPosition2.setVisibility(View.INVISIBLE);
                                // The line is built from copies of the two points, 7 px wide and
                                // red. This is the step where polyline stops being null.
                                polylineOptions = new PolylineOptions().add(new LatLng(point1.latitude, point1.longitude), new LatLng(point2.latitude, point2.longitude)).width(7).color(Color.RED);

                                polyline = map.addPolyline(polylineOptions);
                                Location loc1 = new Location("");
                                loc1.setLatitude(point1.latitude);
                                loc1.setLongitude(point1.longitude);

                                Location loc2 = new Location("");
                                loc2.setLatitude(point2.latitude);
                                loc2.setLongitude(point2.longitude);

                                // Recomputed from the newly created Point 2. For example, two
                                // points 0.1 degree of latitude apart on the same meridian give
                                // about 11.1 km.
                                distanceKm = loc1.distanceTo(loc2) / 1000;

                                // After the add above the size is 2, so this block runs. The
                                // request starts only when a network is active and the distance is
                                // under 40 km.
                                if (markers.size() == 2) {

                                    if (isNetworkAvailable()) {
                                        markerPosition1.setVisibility(View.INVISIBLE);

                                        if (distanceKm < 40) {

                                            // Once the request starts, the coordinate entry is
                                            // hidden and elevationShown is set, which steers the
                                            // menu's profile action toward its refresh branch.
                                            new ElevationTask(ElevationMapsActivity.this, point1, point2).execute();
                                            enterLatLongLayout.setVisibility(View.GONE);
                                            elevationShown = true;
                                        } else {
                                            // At 40 km or more only a warning is shown. Both
                                            // points and the line stay, so moving a point closer
                                            // and then using the menu can still start a request.
                                            new LovelyStandardDialog(ElevationMapsActivity.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                                                    .setTopColorRes(R.color.colorPrimary)
                                                    .setButtonsColorRes(R.color.colorAccent)
                                                    .setIcon(R.drawable.ic_info_outline_white_36dp)
                                                    .setTitle(getResources().getString(R.string.Warn))
                                                    .setMessage(getResources().getString(R.string.Warn_gre))
                                                    .setPositiveButton(android.R.string.ok,
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {

                                                                }
                                                            }
                                                    )
                                                    .show();
                                        }


                                    } else {
                                        // With no active network, the dialog's OK button opens
                                        // Wi-Fi settings. No request is made and elevationShown
                                        // stays false, so the menu can retry later.
                                        new LovelyStandardDialog(ElevationMapsActivity.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                                                .setTopColorRes(R.color.colorPrimary)
                                                .setButtonsColorRes(R.color.colorAccent)
                                                .setIcon(R.drawable.ic_info_outline_white_36dp)
                                                .setTitle(getResources().getString(R.string.Try_again))
                                                .setMessage(getResources().getString(R.string.elevtioninternetison))

                                                .setPositiveButton(android.R.string.ok,
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                                                            }
                                                        }
                                                )

                                                .show();
                                    }
                                }
                            }

                        } else if (markers.size() >= 2) {
                            markerPosition2.setVisibility(View.INVISIBLE);
                            // point2 is non-null because two markers mean Point 2 exists. Marker 1
                            // follows the typed longitude and the camera follows it at the current
                            // zoom.
                            point2 = new LatLng(point2.latitude, Double.valueOf(s.toString()));
                            markers.get(1).setPosition(point2);
                            CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(point2, map.getCameraPosition().zoom);
                            map.animateCamera(cameraPosition);
                        }
                    }
                    if (point1 != null && point2 != null) {

                        if (polyline != null) {
                            polyline.remove();
                            polylineOptions = new PolylineOptions().add(point1, point2).width(7).color(Color.RED);
                            polyline = map.addPolyline(polylineOptions);
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs the same steps as the Point 2 longitude watcher above, but takes the latitude from
        // s and the longitude from the other field.
        latitudePoint2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("Value Changed", s.toString());
                Log.i("Value Changed", s.toString());
                try {
                    if (!TextUtils.isEmpty(s.toString())) {

                        if (markers.size() >= 1 && markers.size() < 2) {
                            if (!TextUtils.isEmpty(longitudePoint2.getText().toString())
                                    && !TextUtils.isEmpty(latitudePoint2.getText().toString())) {
                                mapCenterAtPoint1 = map.getCameraPosition().target;
                                Log.i(logTag, "Map Zoommap moved");
                                point2 = new LatLng(Double.valueOf(s.toString()),
                                        Double.parseDouble(longitudePoint2.getText().toString()));
                                marker2Options.position(point2)
                                        .anchor(0.5f, 0.5f)
                                        .title(getResources().getString(R.string.PointTwo))
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.defaultMarker());
                                markers.add(map.addMarker(marker2Options));
                                markerPosition2.setVisibility(View.INVISIBLE);
                                polylineOptions = new PolylineOptions().add(new LatLng(point1.latitude, point1.longitude), new LatLng(point2.latitude, point2.longitude)).width(7).color(Color.RED);

                                polyline = map.addPolyline(polylineOptions);
                                Location loc1 = new Location("");
                                loc1.setLatitude(point1.latitude);
                                loc1.setLongitude(point1.longitude);

                                Location loc2 = new Location("");
                                loc2.setLatitude(point2.latitude);
                                loc2.setLongitude(point2.longitude);

                                distanceKm = loc1.distanceTo(loc2) / 1000;

                                if (markers.size() == 2) {

                                    if (isNetworkAvailable()) {
                                        markerPosition1.setVisibility(View.INVISIBLE);

                                        if (distanceKm < 40) {

                                            new ElevationTask(ElevationMapsActivity.this, point1, point2).execute();
                                            enterLatLongLayout.setVisibility(View.GONE);
                                            elevationShown = true;
                                        } else {
                                            new LovelyStandardDialog(ElevationMapsActivity.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                                                    .setTopColorRes(R.color.colorPrimary)
                                                    .setButtonsColorRes(R.color.colorAccent)
                                                    .setIcon(R.drawable.ic_info_outline_white_36dp)
                                                    .setTitle(getResources().getString(R.string.Warn))
                                                    .setMessage(getResources().getString(R.string.Warn_gre))

                                                    .setPositiveButton(android.R.string.ok,
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {

                                                                }
                                                            }
                                                    )

                                                    .show();
                                        }


                                    } else {
                                        new LovelyStandardDialog(ElevationMapsActivity.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                                                .setTopColorRes(R.color.colorPrimary)
                                                .setButtonsColorRes(R.color.colorAccent)
                                                .setIcon(R.drawable.ic_info_outline_white_36dp)
                                                .setTitle(getResources().getString(R.string.Try_again))
                                                .setMessage(getResources().getString(R.string.elevtioninternetison))

                                                .setPositiveButton(android.R.string.ok,
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {

                                                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                                                            }
                                                        }
                                                )

                                                .show();
                                    }
                                }
                            }

                        } else if (markers.size() >= 2) {
                            markerPosition2.setVisibility(View.INVISIBLE);
                            // Keeps the stored longitude and replaces only the latitude. For
                            // example, typing 12.9 while Point 2 is at (12.8, 77.6) moves it to
                            // (12.9, 77.6).
                            point2 = new LatLng(Double.valueOf(s.toString()), point2.longitude);
                            markers.get(1).setPosition(point2);
                            CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(point2, map.getCameraPosition().zoom);
                            map.animateCamera(cameraPosition);
                        }
                    }
                    if (point1 != null && point2 != null) {

                        if (polyline != null) {
                            polyline.remove();
                            polylineOptions = new PolylineOptions().add(point1, point2).width(7).color(Color.RED);
                            polyline = map.addPolyline(polylineOptions);
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        analytics = FirebaseAnalytics.getInstance(this);

        markerPosition1 = findViewById(R.id.marker_position);
        markerPosition2 = findViewById(R.id.marker_position2);


        // Only the Point 1 pin is offered at start. The Point 2 pin appears once Point 1 exists.
        markerPosition2.setVisibility(View.INVISIBLE);
        markerPosition1.setVisibility(View.VISIBLE);


        // Drops Point 1 at the map centre when no point exists yet. With any marker already
        // present, it only hides the pin.
        markerPosition1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.i(logTag, "center" + map.getCameraPosition().target);
                Log.i(logTag, "list size" + String.valueOf(markers.size()));

                if (markers.size() == 0) {
                    markerPosition1.setVisibility(View.INVISIBLE);
                    // Coordinates are parsed out of the camera target's string form
                    String centre = String.valueOf(map.getCameraPosition().target);
                    // For a target whose string ends in (12.5,77.25), the text between "(" and the
                    // comma parses to 12.5 and the text between the comma and ")" parses to 77.25.
                    double _lat = Double.parseDouble(centre.substring(centre.indexOf("(") + 1, centre.indexOf(",")));
                    double _longi = Double.parseDouble(centre.substring(centre.indexOf(",") + 1, centre.indexOf(")")));
                    Log.i(logTag, "center _lat" + String.valueOf(_lat));
                    Log.i(logTag, "center _longi" + String.valueOf(_longi));

                    point1 = new LatLng((_lat), (_longi));
                    marker1Options.position(point1)
                            .anchor(0.5f, 0.5f)
                            .title(getResources().getString(R.string.PointOne))
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.defaultMarker());
                    markers.add(map.addMarker(marker1Options));


                    // The marker is added before these setText calls, so the watchers see one
                    // marker and re-apply the same point instead of adding a second Point 1.
                    latitudePoint1.setText(String.valueOf(point1.latitude));
                    longitudePoint1.setText(String.valueOf(point1.longitude));
                    markerPosition2.setVisibility(View.VISIBLE);
                    mapCenterAtPoint2 = map.getCameraPosition().target;
                    enterLatLongPoint2Layout.setVisibility(View.VISIBLE);


                } else {
                    markerPosition1.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Drops Point 2 at the map centre, writes it into the Point 2 fields, draws the line and
        // may start the request. This pin is visible only after Point 1 has been created, so
        // point1 is set when it is tapped.
        markerPosition2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Log.i(logTag, "center" + map.getCameraPosition().target);
                Log.i(logTag, "list size" + String.valueOf(markers.size()));

                if (markers.size() > 1 || markers.size() < 2) {

                    mapCenterAtPoint1 = map.getCameraPosition().target;
                    Log.i(logTag, "Map Zoommap moved");
                    String centre = String.valueOf(map.getCameraPosition().target);

                    double _lat = Double.parseDouble(centre.substring(centre.indexOf("(") + 1, centre.indexOf(",")));
                    double _longi = Double.parseDouble(centre.substring(centre.indexOf(",") + 1, centre.indexOf(")")));

                    Log.i(logTag, "center _lat" + String.valueOf(_lat));
                    Log.i(logTag, "center _longi" + String.valueOf(_longi));
                    Log.i(logTag, "zoom Level map not moved" + map.getCameraPosition().zoom);
                    point2 = new LatLng((_lat), (_longi));
                    marker2Options.position(point2)
                            .anchor(0.5f, 0.5f)
                            .title("Point 2")
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.defaultMarker());
                    // The marker is added before the setText calls, so the Point 2 watchers see
                    // two markers and move marker 1 to the same point instead of creating another.
                    // On a first placement polyline is still null, so their redraw is skipped and
                    // the line is drawn just below.
                    markers.add(map.addMarker(marker2Options));
                    markerPosition2.setVisibility(View.INVISIBLE);

                    latitudePoint2.setText(String.valueOf(point2.latitude));
                    longitudePoint2.setText(String.valueOf(point2.longitude));


                    polylineOptions = new PolylineOptions().add(new LatLng(point1.latitude, point1.longitude), new LatLng(point2.latitude, point2.longitude)).width(7).color(Color.RED);

                    polyline = map.addPolyline(polylineOptions);
                    Location loc1 = new Location("");
                    loc1.setLatitude(point1.latitude);
                    loc1.setLongitude(point1.longitude);

                    Location loc2 = new Location("");
                    loc2.setLatitude(point2.latitude);
                    loc2.setLongitude(point2.longitude);

                    distanceKm = loc1.distanceTo(loc2) / 1000;

                    // With two markers, this runs the same network and 40 km checks as the
                    // watchers do. Otherwise the pin is only hidden.
                    if (markers.size() == 2) {

                        if (isNetworkAvailable()) {
                            markerPosition1.setVisibility(View.INVISIBLE);

                            if ((distanceKm) < 40) {

                                new ElevationTask(ElevationMapsActivity.this, point1, point2).execute();
                                enterLatLongLayout.setVisibility(View.GONE);
                                elevationShown = true;
                            } else {
                                new LovelyStandardDialog(ElevationMapsActivity.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                                        .setTopColorRes(R.color.colorPrimary)
                                        .setButtonsColorRes(R.color.colorAccent)
                                        .setIcon(R.drawable.ic_info_outline_white_36dp)
                                        .setTitle(getResources().getString(R.string.Warn))
                                        .setMessage(getResources().getString(R.string.Warn_gre))
                                        .setPositiveButton(android.R.string.ok,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                }
                                        )
                                        .show();
                            }


                        } else {
                            new LovelyStandardDialog(ElevationMapsActivity.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                                    .setTopColorRes(R.color.colorPrimary)
                                    .setButtonsColorRes(R.color.colorAccent)
                                    .setIcon(R.drawable.ic_info_outline_white_36dp)
                                    .setTitle(getResources().getString(R.string.Try_again))
                                    .setMessage(getResources().getString(R.string.elevtioninternetison))
                                    .setPositiveButton(android.R.string.ok,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                                                }
                                            }
                                    )
                                    .show();
                        }
                    } else {
                        markerPosition2.setVisibility(View.INVISIBLE);
                    }


                }
            }
        });


        // The map loads asynchronously and onMapReady receives it later, so map is still null for
        // the rest of onCreate.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // The guide dialog is built on every creation of this screen. It carries a not-show-again
        // option.
        showHelpText();
    }

    @Override
    protected void onStart() {
        super.onStart();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_fragment_map_view, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.elev_tracks_id:

                // elevationShown is set true only on paths where both points already exist, so
                // point1 and point2 are non-null inside this branch.
                if (elevationShown) {


                    // Looks up the graph fragment by the tag GRAPH. popBackStack removes the
                    // newest back-stack entry and clears elevationShown, so a fresh request
                    // follows right away.
                    androidx.fragment.app.Fragment graphFragment = getSupportFragmentManager().findFragmentByTag("GRAPH");
                    try {
                        if (graphFragment != null || graphFragment.isVisible()) {
                            Log.e("onMapClick", "fragment removed");
                            getSupportFragmentManager().popBackStack();
                            elevationShown = false;
                        }
                    } catch (Exception e) {
                        // Any exception in the block above shows the Refreshlayout toast and
                        // leaves elevationShown true, which skips the new request below.
                        Toast.makeText(ElevationMapsActivity.this, getResources().getString(R.string.Refreshlayout), Toast.LENGTH_LONG).show();


                    }
                    // Reached with false only after a successful pop, so one press replaces the
                    // shown graph with a new request built from the current points. Unlike the
                    // creation paths, this path does not hide the coordinate entry.
                    if (!elevationShown) {

                        if (isNetworkAvailable()) {
                            Location loc1 = new Location("");
                            loc1.setLatitude(point1.latitude);
                            loc1.setLongitude(point1.longitude);

                            Location loc2 = new Location("");
                            loc2.setLatitude(point2.latitude);
                            loc2.setLongitude(point2.longitude);

                            distanceKm = loc1.distanceTo(loc2) / 1000;

                            if (distanceKm < 40) {


                                elevationValues = new ArrayList<>();
                                new ElevationTask(ElevationMapsActivity.this, point1, point2).execute();
                                elevationShown = true;
                            } else {
                                new LovelyStandardDialog(ElevationMapsActivity.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                                        .setTopColorRes(R.color.colorPrimary)
                                        .setButtonsColorRes(R.color.colorAccent)
                                        .setIcon(R.drawable.ic_info_outline_white_36dp)
                                        .setTitle(getResources().getString(R.string.Warn))
                                        .setMessage(getResources().getString(R.string.Warn_gre))
                                        .setPositiveButton(android.R.string.ok,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                }
                                        )
                                        .show();
                            }


                        } else {
                            new LovelyStandardDialog(ElevationMapsActivity.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                                    .setTopColorRes(R.color.colorPrimary)
                                    .setButtonsColorRes(R.color.colorAccent)
                                    .setIcon(R.drawable.ic_info_outline_white_36dp)
                                    .setTitle(getResources().getString(R.string.Try_again))
                                    .setMessage(getResources().getString(R.string.elevtioninternetison))
                                    .setPositiveButton(android.R.string.ok,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                                                }
                                            }
                                    )

                                    .show();
                        }


                    }
                } else {
                    // No request has been made yet, so both points are required. If either is
                    // missing, the Warn_info dialog is shown instead.
                    if (point1 != null && point2 != null) {
                        Location loc1 = new Location("");
                        loc1.setLatitude(point1.latitude);
                        loc1.setLongitude(point1.longitude);

                        Location loc2 = new Location("");
                        loc2.setLatitude(point2.latitude);
                        loc2.setLongitude(point2.longitude);

                        distanceKm = loc1.distanceTo(loc2) / 1000;

                        if (distanceKm < 40) {


                            elevationValues = new ArrayList<>();
                            new ElevationTask(ElevationMapsActivity.this, point1, point2).execute();
                            elevationShown = true;
                        } else {
                            new LovelyStandardDialog(ElevationMapsActivity.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                                    .setTopColorRes(R.color.colorPrimary)
                                    .setButtonsColorRes(R.color.colorAccent)
                                    .setIcon(R.drawable.ic_info_outline_white_36dp)
                                    .setTitle(getResources().getString(R.string.Warn))
                                    .setMessage(getResources().getString(R.string.Warn_gre))
                                    .setPositiveButton(android.R.string.ok,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            }
                                    )
                                    .show();
                        }
                    } else {
                        new LovelyStandardDialog(ElevationMapsActivity.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                                .setTopColorRes(R.color.colorPrimary)
                                .setButtonsColorRes(R.color.colorAccent)
                                .setIcon(R.drawable.ic_info_outline_white_36dp)
                                .setTitle(getResources().getString(R.string.Warn))
                                .setMessage(getResources().getString(R.string.Warn_info))
                                .setPositiveButton(android.R.string.ok,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }
                                )
                                .show();
                    }
                }
                return true;
            case R.id.add_marker_id:

                // Starts a new instance and finishes this one, so all per-instance points, markers
                // and lines start empty, and elevationShown starts false again.
                startActivity(new Intent(ElevationMapsActivity.this, ElevationMapsActivity.class));
                finish();

                return true;
            case R.id.help_elev:
                // Shows the three help items built in showHelpDialog.
                showHelpDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map and enables the my-location layer when permitted. It turns off the
        // built-in zoom controls, location button and toolbar in favour of this screen's own
        // buttons, then adds the saved places.
        map = googleMap;

        // Only the my-location layer needs fine or coarse location permission.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);

        // Returning true consumes the tap, so the map does not run its default info-window and
        // camera behaviour. Any marker tap, place markers included, just reopens the coordinate
        // entry.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.i("marker title", "onMarkerClick" + marker.getTitle());

                enterLatLongLayout.setVisibility(View.VISIBLE);
                return true;
            }
        });

        // While a marker is dragged, the matching fields are rewritten, which fires their
        // watchers. With markers present, the watchers move the marker to the same point and
        // animate the camera to it on each drag event.
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {

                Log.i("marker title", marker.getTitle());
                // Markers are told apart only by Point 1's title, R.string.PointOne. Any other
                // title is handled as Point 2.
                if (marker.getTitle().toString().equals(getResources().getString(R.string.PointOne))) {
                    Log.i("drag marker 1", " position updated");


                    point1 = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                    latitudePoint1.setText(String.valueOf(point1.latitude));
                    longitudePoint1.setText(String.valueOf(point1.longitude));
                } else {
                    Log.i("drag marker 2", " position updated");
                    point2 = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                    latitudePoint2.setText(String.valueOf(point2.latitude));
                    longitudePoint2.setText(String.valueOf(point2.longitude));
                }

                if (point1 != null && point2 != null) {

                    if (polyline != null) {
                        polyline.remove();
                        polylineOptions = new PolylineOptions().add(point1, point2).width(7).color(Color.RED);

                        polyline = map.addPolyline(polylineOptions);
                    }
                }
            }

            // Hue 0 is red and hue 30, set when a drag starts, is orange, so the colour marks a
            // marker only while it is being dragged.
            @Override
            public void onMarkerDragEnd(Marker marker) {
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(0));
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(30));
            }
        });


        // Must run after map is stored, because addPlaceMarkers adds straight to map.
        addPlaceMarkers();

    }

    @Override
    public void onResume() {
        // analytics is assigned in onCreate, which always runs before onResume, so it is non-null
        // here.
        analytics.setCurrentScreen(ElevationMapsActivity.this, "Elevation Screen", ElevationMapsActivity.class.getSimpleName());
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Adds the fragment into R.id.help_fragment with the tag help_screen and puts the transaction
     * on the back stack, so Back removes it. commit throws IllegalStateException once the activity
     * state has been saved.
     */
    public void showHelpFragment(androidx.fragment.app.Fragment newHelpGuideFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.help_fragment, newHelpGuideFragment, "help_screen");
        ft.addToBackStack(null);
        // Falls back when the state has already been saved
        try {
            ft.commit();
        } catch (IllegalStateException ex) {
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Reads every saved place from TrackDatabase and adds one marker for each, showing its name
     * and address. map must be non-null, which is why this runs from onMapReady. These markers
     * stay out of markers, so they never count as Point 1 or Point 2.
     */
    public void addPlaceMarkers() {

        TrackDatabase trackDatabase = new TrackDatabase(ElevationMapsActivity.this);

        List<SavedPlace> trackPlacesList = trackDatabase.getAllPlaces();

        for (int i = 0; i < trackPlacesList.size(); i++) {
            MarkerOptions placeMarkerOptions = new MarkerOptions();
            Log.d("Places=>", "Address " + trackPlacesList.get(i).getAddress());
            Log.d("Places=>", "Catagory " + trackPlacesList.get(i).getCategory());
            Log.d("Places=>", "Location " + trackPlacesList.get(i).getLocation());
            Log.d("Places=>", "Name " + trackPlacesList.get(i).getName());
            Log.d("Places=>", "ID " + trackPlacesList.get(i).getId());
            Log.d("Places=>", "--------------------------------------");

            placeMarkerOptions.title(trackPlacesList.get(i).getName());
            placeMarkerOptions.snippet(trackPlacesList.get(i).getAddress());
            String loc = trackPlacesList.get(i).getLocation();
            // getLocation must hold the coordinates inside parentheses, separated by a comma. For
            // example, text ending in (12.5,77.25) gives "12.5" and "77.25". A string without them
            // throws here and stops the loop.
            loc = loc.substring(loc.indexOf("(") + 1, loc.indexOf(")"));
            String[] latitudeLongitude = loc.split(",");
            String _lat = latitudeLongitude[0];
            String _longi = latitudeLongitude[1];
            LatLng point = new LatLng(Double.parseDouble(_lat), Double.parseDouble(_longi));
            placeMarkerOptions.position(point);

            // A place with a stored bitmap gets it masked by marker_mask through MapHelper and
            // scaled to a square whose side depends on screen density. A place without one gets
            // its category icon instead.
            Bitmap markerIcon = trackPlacesList.get(i).getIcon();
            if (markerIcon != null) {
                // Icon size depends on the screen density
                double density = getResources().getDisplayMetrics().density;
                // Thresholds are checked from high to low and the first match wins. Density 2.625
                // fails 4.0 and 3.0 and gets 60 x 60 px. Density 1.0 gets 18 x 18. Anything below
                // 1.0 gets 50 x 50.
                if (density >= 4.0) {
                    int markerMaskId = getResources().getIdentifier("marker_mask", "drawable", getPackageName());
                    Bitmap B1 = BitmapFactory.decodeResource(getResources(), markerMaskId);
                    markerIcon = Bitmap.createScaledBitmap(MapHelper.maskBitmap(markerIcon, B1), 120, 120, true);

                } else if (density >= 3.0) {
                    int markerMaskId = getResources().getIdentifier("marker_mask", "drawable", getPackageName());
                    Bitmap B1 = BitmapFactory.decodeResource(getResources(), markerMaskId);
                    markerIcon = Bitmap.createScaledBitmap(MapHelper.maskBitmap(markerIcon, B1), 72, 72, true);

                } else if (density >= 2.0) {
                    int markerMaskId = getResources().getIdentifier("marker_mask", "drawable", getPackageName());
                    Bitmap B1 = BitmapFactory.decodeResource(getResources(), markerMaskId);
                    markerIcon = Bitmap.createScaledBitmap(MapHelper.maskBitmap(markerIcon, B1), 60, 60, true);
                } else if (density >= 1.5) {
                    int markerMaskId = getResources().getIdentifier("marker_mask", "drawable", getPackageName());
                    Bitmap B1 = BitmapFactory.decodeResource(getResources(), markerMaskId);
                    markerIcon = Bitmap.createScaledBitmap(MapHelper.maskBitmap(markerIcon, B1), 30, 30, true);
                } else if (density >= 1.0) {
                    int markerMaskId = getResources().getIdentifier("marker_mask", "drawable", getPackageName());
                    Bitmap B1 = BitmapFactory.decodeResource(getResources(), markerMaskId);
                    markerIcon = Bitmap.createScaledBitmap(MapHelper.maskBitmap(markerIcon, B1), 18, 18, true);
                } else {
                    int markerMaskId = getResources().getIdentifier("marker_mask", "drawable", getPackageName());
                    Bitmap B1 = BitmapFactory.decodeResource(getResources(), markerMaskId);
                    markerIcon = Bitmap.createScaledBitmap(MapHelper.maskBitmap(markerIcon, B1), 50, 50, true);
                }

                placeMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerIcon));
            } else {
                // Turns the category icon resource into a bitmap through MapHelper, for places
                // that have no icon of their own.
                int resId = MapHelper.getMarkerIconRes(trackPlacesList.get(i).getCategory());
                Bitmap icon = MapHelper.toBitmap(getResources().getDrawable(resId));
                placeMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
            }

            map.addMarker(placeMarkerOptions);
        }

    }

    public void showHelpDialog() {
        // Builds a WhatsNew sheet with three items (refresh, show profile, steps) and styles it.
        // It is presented and then also added as a help fragment through showHelpFragment.
        WhatsNew fragment = WhatsNew.newInstance(
                new WhatsNewItem(getResources().getString(R.string.RefreshScreen),
                        getResources().getString(R.string.elevationRefresh),
                        R.drawable.ic_refresh_24dp),
                new WhatsNewItem(getResources().getString(R.string.ShowElevationProfile),
                        getResources().getString(R.string.elevationshow),
                        R.drawable.ic_elev_24dp),
                new WhatsNewItem(getResources().getString(R.string.StepsElevationMap),
                        getResources().getString(R.string.StepsElevationMap_info),
                        R.drawable.ic_description)
        );

        fragment.setPresentationOption(PresentationOption.DEBUG);

        fragment.setItemLayoutOption(ItemLayoutOption.ONE);
        fragment.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        fragment.setTitleText(getResources().getString(R.string.nav_Help));

        fragment.setButtonText(getResources().getString(R.string.GotIt));
        fragment.setTitleColor(ContextCompat.getColor(this, R.color.white));
        fragment.setItemContentColor(ContextCompat.getColor(this, R.color.Black));
        fragment.setButtonTextColor(ContextCompat.getColor(this, R.color.white));
        fragment.setIconColor(ContextCompat.getColor(this, R.color.white));


        fragment.presentAutomatically(this);

        showHelpFragment(fragment);
    }

    void showHelpText() {

        // Builds the guide text with icons spliced in where the placeholders are, then shows it in
        // an info dialog.
        SpannableString ss = new SpannableString(getResources().getString(R.string.ElevationProfile_help));
        // The help text holds @111 and @222 placeholders that are replaced by icons
        Drawable d1 = getResources().getDrawable(R.drawable.ic_pointerred);
        // ImageSpan draws a drawable only within its bounds. Using the intrinsic size keeps the
        // icon at its natural dimensions.
        d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
        // Each span covers the 4 characters of its placeholder; for example, @111 at index 20
        // spans 20 to 24. The text must contain both placeholders, because a missing one gives
        // index -1 and an invalid range.
        ss.setSpan(new ImageSpan(d1, ImageSpan.ALIGN_BOTTOM), ss.toString().indexOf("@111"), (ss.toString().indexOf("@111") + 4), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        Drawable d2 = getResources().getDrawable(R.drawable.ic_refresh_18);
        d2.setBounds(0, 0, d2.getIntrinsicWidth(), d2.getIntrinsicHeight());
        ss.setSpan(new ImageSpan(d2, ImageSpan.ALIGN_BOTTOM), ss.toString().indexOf("@222"), (ss.toString().indexOf("@222") + 4), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        new LovelyInfoDialog(ElevationMapsActivity.this, R.style.EditTextTintThemee)
                .setTopColorRes(R.color.colorPrimaryDark)
                .setNotShowAgainOptionEnabled(1)
                .setNotShowAgainOptionChecked(false)
                .setTopTitle(getResources().getString(R.string.impotantguide))
                .setTitle(R.string.nav_ElevationProfile)
                .setTopTitleColor(getResources().getColor(R.color.black))
                .setTopTitleColor(getResources().getColor(R.color.white))
                .setConfirmButtonColor(getResources().getColor(R.color.dialogConfirm))
                .setMessage(ss)
                .show();

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks only that some network is active, not that it can reach the internet.
        // getActiveNetworkInfo returns null when no network is active.
        return connectivityManager.getActiveNetworkInfo() != null;
    }


}
