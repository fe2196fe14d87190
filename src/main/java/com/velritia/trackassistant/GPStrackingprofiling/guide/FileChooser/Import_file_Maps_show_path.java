/*
 * Activity that shows an imported GPX track on a Google map and lets the user step through its
 * points. onCreate loads the layout, asks for the map asynchronously, reads the lat/long display
 * options from the Settings preferences and wires six navigation buttons and two zoom buttons.
 * onMapReady stores the map and starts GpxFileLoadTask with this activity, but only when a
 * location permission is granted. The navigation handlers share currentIndex as a cursor into both
 * pathPoints and markers. Each one moves the camera at its current zoom and opens that marker's
 * info window, so both lists must be filled with matching indices before a button is pressed.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.FileChooser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import base.BaseActivity;
import parser.GpxParser;
import app.tempo.TempoChartFragment;
import track.TrackHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import androidx.core.content.ContextCompat;

import com.yarolegovich.lovelydialog.LovelyInfoDialog;

public class Import_file_Maps_show_path extends BaseActivity implements OnMapReadyCallback {
    public Button lastButton;
    public GoogleMap mapController;
    /**
     * Shared cursor for all six navigation handlers; starts at the first point and is changed only
     * when a step passes its range check or by the first and last jumps.
     */
    int currentIndex = 0;
    /**
     * pointCount bounds the step buttons: indices 0 to pointCount - 1 are accepted.
     */
    public int pointCount, startIndex;
    public String fileName;
    /**
     * Track points in order; index i here must be the same point as marker i in markers, since the
     * handlers read both with one index.
     */
    public ArrayList<LatLng> pathPoints;
    public MarkerOptions markerOverlay;
    public TempoChartFragment mapOverlayHelper;
    public Button prevButton, nextButton, firstButton, forwardButton, backwardButton;
    public Document gpxDocument;
    public Boolean trackLoaded;
    public NodeList gpxTrackNodes, routeNodes;
    public NodeList markerNodes;
    public Boolean dialogShown = false;
    public GpxParser settingsStore;
    public LinearLayout buttonLayout;
    public ImageView zoomInButton, zoomOutButton;
    public int segmentCount;
    public FirebaseAnalytics analytics;
    public SharedPreferences sharedPrefs;
    /**
     * Loaded in onCreate from the ShowLatLong key of the Settings preferences; false when the key
     * is missing.
     */
    public Boolean showLatLong = false;
    /**
     * Overwritten in onCreate from the loc_unit preference, with lat_long as the default.
     */
    public String latLongUnit = "lat_long";

    public TrackHelper unitConverter = new TrackHelper();
    int zoomThreshold1 = 10;
    int zoomThreshold2 = 25;
    int zoomThreshold3 = 40;
    int zoomThreshold4 = 55;
    int zoomThreshold5 = 70;

    /**
     * Boxed and null until first assigned, so unboxing one of these bounds before it is set throws
     * NullPointerException.
     */
    public Double minLatitude = null;
    public Double maxLatitude = null;
    public Double minLongitude = null;
    public Double maxLongitude = null;


    /**
     * When true, a back press makes both zoom buttons visible again before the default back
     * handling.
     */
    public Boolean buttonsVisible = false;
    public List<Float> altitudes = new ArrayList<>();
    public List<Float> distances = new ArrayList<>();
    public List<Double> cumulativeDistances = new ArrayList<>();
    public List<Double> latitudes = new ArrayList<>();
    public List<String> rawLines = new ArrayList<>();
    public List<Float> elevationValues = new ArrayList<>();
    public Float minAltitude = null, maxAltitude = null, totalAscent = null;
    public String startLatLong, endLatLong;

    /**
     * Map markers by point index; the navigation handlers call showInfoWindow on the entry at
     * currentIndex.
     */
    public List<Marker> markers = new ArrayList<>();

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */

    @SuppressLint("LongLogTag")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapController = googleMap;
        // The load task and gesture setup run only if fine or coarse location permission is
        // granted; with neither, the method returns after storing the map and no track is loaded.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        new GpxFileLoadTask(this).execute();

        mapController.getUiSettings().setAllGesturesEnabled(true);
        mapController.getUiSettings().setIndoorLevelPickerEnabled(true);
        mapController.getUiSettings().setScrollGesturesEnabled(true);
        mapController.getUiSettings().setTiltGesturesEnabled(true);
        mapController.getUiSettings().setRotateGesturesEnabled(true);
        mapController.getUiSettings().setMapToolbarEnabled(true);
        mapController.getUiSettings().setIndoorLevelPickerEnabled(true);


    }

    @Override
    public void onBackPressed() {
        // Both flags are updated before super.onBackPressed runs the default back handling.
        if (dialogShown)
            dialogShown = false;
        if (buttonsVisible) {
            zoomInButton.setVisibility(View.VISIBLE);
            zoomOutButton.setVisibility(View.VISIBLE);
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_show_path);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady; every button handler below reads
        // mapController, which is set only there.
        mapFragment.getMapAsync(this);
        analytics = FirebaseAnalytics.getInstance(this);

        // Both display options come from the private Settings preferences; their defaults apply
        // when a key is missing.
        sharedPrefs = this.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        showLatLong = sharedPrefs.getBoolean("ShowLatLong", false);
        Log.i("PrefrenceshowLatLong", String.valueOf(showLatLong));
        latLongUnit = sharedPrefs.getString("loc_unit", "lat_long");
        Log.i("Prefrence latLongUNit", latLongUnit);
        Log.i("Prefrence", "exectued");


        buttonLayout = findViewById(R.id.Button);
        firstButton = findViewById(R.id.first);
        firstButton.setText("<<<");
        backwardButton = findViewById(R.id.backward);
        backwardButton.setText("<<");
        // The view with id prev is labelled > and held in nextButton, and the view with id next is
        // labelled < and held in prevButton; the handlers follow the variables, so > steps
        // forward.
        nextButton = findViewById(R.id.prev);
        nextButton.setText(">");
        prevButton = findViewById(R.id.next);
        prevButton.setText("<");
        forwardButton = findViewById(R.id.forward);
        forwardButton.setText(">>");
        lastButton = findViewById(R.id.last);
        lastButton.setText(">>>");

        zoomInButton = findViewById(R.id.plus);
        zoomOutButton = findViewById(R.id.minus);

        ImageButton mapSettingsButton = findViewById(R.id.map_type);
        // Hidden at creation; its listener still offers normal, satellite and terrain map types
        // through the dialog's positive, negative and neutral buttons.
        mapSettingsButton.setVisibility(View.GONE);
        mapSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog alertDialog = new AlertDialog.Builder(Import_file_Maps_show_path.this)
                        .create();
                alertDialog.setTitle(getResources().getString(R.string.MapType));
                alertDialog.setMessage(getResources().getString(R.string.PleaseSelectmaptypefromthefollowing));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.NormalMap),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(Import_file_Maps_show_path.this, getResources().getString(R.string.NormalMap), Toast.LENGTH_SHORT).show();
                                mapController.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.SatelliteMap),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(Import_file_Maps_show_path.this, getResources().getString(R.string.SatelliteMap), Toast.LENGTH_SHORT).show();
                                mapController.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            }
                        });
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.TerrainMap),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(Import_file_Maps_show_path.this, getResources().getString(R.string.TerrainMap), Toast.LENGTH_SHORT).show();
                                mapController.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            }
                        });
                alertDialog.show();

            }
        });

        Button selectTrack = findViewById(R.id.select_track);
        // INVISIBLE rather than GONE, so the hidden track selector still takes up its place in the
        // layout.
        selectTrack.setVisibility(View.INVISIBLE);

        // Blue default marker options; the single-step handlers move its position along with the
        // camera.
        markerOverlay = new MarkerOptions();
        markerOverlay.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));


        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one point: at currentIndex 0, i is -1 and fails the range check, so
                // only the Invalid toast shows; at 3 the camera moves to point 2 and keeps the
                // current zoom.
                int i = currentIndex - 1;
                float zoomVal = mapController.getCameraPosition().zoom;
                if (i >= 0 && i <= pointCount - 1) {
                    currentIndex = i;
                    final CameraPosition position = new CameraPosition.Builder().target(pathPoints.get(currentIndex)).zoom(zoomVal).build();
                    mapController.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                    markerOverlay.position(pathPoints.get(currentIndex));
                    markers.get(currentIndex).showInfoWindow();
                } else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Invalid), Toast.LENGTH_LONG).show();
            }
        });

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to index 0 without a range check, so pathPoints and markers must not be
                // empty.
                int i = 0;
                float zoomVal = mapController.getCameraPosition().zoom;
                currentIndex = i;
                final CameraPosition position = new CameraPosition.Builder().target(pathPoints.get(i)).zoom(zoomVal).build();
                mapController.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                markers.get(i).showInfoWindow();
            }

        });

        backwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float zoomVal = mapController.getCameraPosition().zoom;
                // Steps back five points only if the result is still 0 or more; from index 3, i is
                // -2, the Invalid toast shows and currentIndex is left unchanged.
                int i = currentIndex - 5;
                if (i < 0)
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Invalid), Toast.LENGTH_LONG).show();
                else {
                    currentIndex = i;
                    final CameraPosition position = new CameraPosition.Builder().target(pathPoints.get(currentIndex)).zoom(zoomVal).build();
                    mapController.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                    markers.get(currentIndex).showInfoWindow();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward one point; with pointCount 10, a press at index 9 gives i of 10,
                // which is out of range, so the Invalid toast shows.
                int i = currentIndex + 1;
                float zoomVal = mapController.getCameraPosition().zoom;
                if (i <= 0 || i > pointCount - 1) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Invalid), Toast.LENGTH_LONG).show();
                } else {
                    currentIndex = i;
                    final CameraPosition position = new CameraPosition.Builder().target(pathPoints.get(currentIndex)).zoom(zoomVal).build();
                    mapController.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                    markerOverlay.position(pathPoints.get(currentIndex));
                    markers.get(currentIndex).showInfoWindow();
                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward five points; with pointCount 10 and currentIndex 6, i of 11 is
                // refused with the endpoint toast and the cursor stays at 6.
                int i = currentIndex + 5;
                float zoomVal = mapController.getCameraPosition().zoom;
                if (i >= pointCount)
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.endpoint), Toast.LENGTH_LONG).show();
                else {
                    currentIndex = i;
                    final CameraPosition position = new CameraPosition.Builder().target(pathPoints.get(currentIndex)).zoom(zoomVal).build();
                    mapController.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                    markers.get(currentIndex).showInfoWindow();
                }
            }
        });

        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires pointCount of at least 1 that matches the sizes of pathPoints and
                // markers, because index pointCount - 1 is read from both.
                currentIndex = pointCount - 1;
                float zoomVal = mapController.getCameraPosition().zoom;
                final CameraPosition position = new CameraPosition.Builder().target(pathPoints.get(pointCount - 1)).zoom(zoomVal).build();
                mapController.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                markers.get(currentIndex).showInfoWindow();
            }
        });

        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animated one-level zoom, unlike the step buttons, which move the camera at once
                // with moveCamera.
                mapController.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });


        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mapController.animateCamera(CameraUpdateFactory.zoomOut());
            }

        });

        // Help dialog for the import screen; setNotShowAgainOptionEnabled with key 0 and the
        // pre-checked option tie the user's don't-show-again choice to that key.
        new LovelyInfoDialog(this, R.style.EditTextTintThemee)
                .setTopColorRes(R.color.colorPrimaryDark)
                .setIcon(R.drawable.ic_description)
                .setNotShowAgainOptionEnabled(0)
                .setNotShowAgainOptionChecked(true)
                .setTitle(R.string.nav_import_file)
                .setTopTitleColor(getResources().getColor(R.color.black))
                .setMessage(R.string.importfile_help)
                .show();

    }

    @Override
    public void onResume() {
        // Reports the screen name to analytics each time the activity resumes, before the
        // superclass resume runs.
        analytics.setCurrentScreen(this, "Import File Screen", Import_file_Maps_show_path.class.getSimpleName());
        super.onResume();
    }

    /**
     * Reads the whole text file at the given path line by line and ends each line with a newline;
     * readLine drops both \n and \r\n, so "a\r\nb" comes back as "a\nb\n". An IOException from
     * opening or reading is passed to the caller.
     */
    public String readFileContents(String fileName) throws IOException {


        StringBuffer sbuffer = new StringBuffer();
        Environment.getExternalStorageDirectory();

        File file = new File(fileName);
        BufferedReader reader = new BufferedReader(new FileReader(file));

        String line;
        while ((line = reader.readLine()) != null) {
            sbuffer.append(line + "\n");
        }

        reader.close();

        return sbuffer.toString();
    }


}
