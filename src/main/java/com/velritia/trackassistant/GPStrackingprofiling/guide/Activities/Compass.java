/*
 * Shows a compass whose plate turns with the azimuth reported by an orientation sensor, and lets
 * the user pick a place in a Places autocomplete box. The chosen place is geocoded, and a building
 * marker is turned toward the bearing from the last known location. The place-selection code and
 * rotateCompass share currentAzimuth, previousAzimuth, rotationOffset and bearingFound, so later
 * sensor updates keep the marker on target. A place photo can be loaded through fetchPlace and
 * then fetchPhoto; if the photo fetch fails, the name and bearing are shown as text instead.
 * Sensors start in onStart/onResume and stop in onPause/onStop.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Service.LocationService;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.PhotoMetadata;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPhotoRequest;
import com.google.android.libraries.places.api.net.FetchPhotoResponse;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import base.BaseActivity;
import driving.DrivingModeHelper;
import compass.OrientationSensor;
import config.ApiKeys;
import app.map.util.MapHelper;
import orientation.OrientationTracker;
import tasks.PlaceInfoTask;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;

public class Compass extends BaseActivity implements OrientationTracker.Listener, CompoundButton.OnCheckedChangeListener {
    /**
     * Static, so it is shared by every instance of this activity in the process; the low-accuracy
     * dialog appears at most once per process, not once per screen.
     */
    static boolean firstRun = true;
    public LinearLayout bannerContainer;
    public RelativeLayout buildingLayout;
    /**
     * Last azimuth applied to the plate; it is the start angle of the next plate animation and
     * feeds the marker's offset and delta.
     */
    public float currentAzimuth;
    ImageView dialogPic;
    Boolean hasCompassSensor = true;
    public ProgressDialog progressDialog;
    public LocationService locationService;
    public double bearing;
    /**
     * Stays false until a geocoded address gives a bearing; until then rotateCompass leaves the
     * building marker alone.
     */
    public Boolean bearingFound = false;
    Dialog dialog;
    /**
     * Azimuth at the moment the marker angle was last set; rotateCompass turns the marker by
     * currentAzimuth minus this value.
     */
    public float previousAzimuth;
    public ImageView buildingImage;
    CheckBox showQiblahCheckBox;
    FirebaseAnalytics analytics;
    private ImageView compassPlate;
    TextView cityName;
    AutocompleteSupportFragment autocompleteFragment;
    PlacesClient placesClient;
    ImageView flipper;
    /**
     * Accumulated angle of the building marker in degrees; each marker animation starts from it so
     * the marker never jumps back to zero.
     */
    public float rotationOffset = 0;

    RelativeLayout kabaLayout;
    private TextView degreesText;
    private DrivingModeHelper formatter;
    private ImageView arrowImage;
    private OrientationTracker compassSensor;
    private OrientationSensor orientationSensor;
    private ImageView kabaImage;
    /**
     * Created while the activity is constructed, so it posts to the looper of that thread;
     * scheduleDialogHide relies on it.
     */
    Handler handler = new Handler();




    /**
     * Puts the bitmap from a successful fetchPhoto into the flipper view, replacing any earlier
     * picture.
     */
    private void showPhoto(FetchPhotoResponse response) {

        Bitmap bitmap = response.getBitmap();
        flipper.setImageBitmap(bitmap);
    }

    /**
     * Only an ApiException changes the screen; other exceptions are dropped. The bearing is shown
     * as a whole number from 0 to 359: for example, -30 becomes (-30 + 360) % 360 = 330, and a
     * bearing of exactly 0 takes the else branch and gives 0. The photo is then cleared.
     */
    private void handlePlaceError(String placetext, Exception exception) {

        if (exception instanceof ApiException) {
            final ApiException apiException = (ApiException) exception;

            apiException.getStatusCode();
            Log.e("places", "Place not found: " + exception.getMessage());
            if (bearing > 0) {
                // The cast truncates after the modulo, so 405.7 becomes 45.7 and then 45.
                cityName.setText(placetext + ": (" + formatter.formatDegrees((int) (bearing % 360)) + ")\n" + getResources().getString(R.string.Nopictureforthiplace));
                autocompleteFragment.setHint(placetext + " (" + formatter.formatDegrees((int) (bearing % 360)) + ")");
                autocompleteFragment.setText("");
            } else {
                cityName.setText(placetext + ": (" + formatter.formatDegrees((int) ((bearing + 360) % 360)) + ")\n" + getResources().getString(R.string.Nopictureforthiplace));
                autocompleteFragment.setHint(placetext + " (" + formatter.formatDegrees((int) ((bearing + 360) % 360)) + ")");
                autocompleteFragment.setText("");
            }
            flipper.setImageBitmap(null);
        }
    }

    /**
     * Takes only the first photo metadata and asks for a bitmap bounded by 500 by 300. Success
     * goes to showPhoto and failure goes to handlePlaceError. A place without photos returns
     * early, leaving the earlier picture and text as they were.
     */
    private void fetchPhotoForPlace(String placetext, FetchPlaceResponse response) {
        final Place place = response.getPlace();

        // Get the photo metadata; places without photos have none.
        final List<PhotoMetadata> photoMetadatas = place.getPhotoMetadatas();
        if (photoMetadatas == null || photoMetadatas.isEmpty()) {
            return;
        }
        final PhotoMetadata metadata = photoMetadatas.get(0);

        // Get the attribution text.
        final String attributions = metadata.getAttributions();
        FetchPhotoRequest photoRequest = FetchPhotoRequest.builder(metadata).setMaxWidth(500).setMaxHeight(300).build();
        placesClient.fetchPhoto(photoRequest).addOnSuccessListener((response2) -> {
            showPhoto(response2);
        }).addOnFailureListener((exception) -> {
            handlePlaceError(placetext, exception);
        });
    }

    /**
     * The view is added to bannerContainer before its size is set and the ad is loaded, so
     * bannerContainer must already be found; onCreate looks it up just before calling this.
     */
    private void setupBanner() {
        BaseAdView bannerAd = new AdView(this);
        bannerAd.setAdUnitId(this.getString(R.string.admob_banner));
        bannerContainer.addView(bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.setAdSize(getBannerSize());
        bannerAd.loadAd(adRequest);
    }

    /**
     * Only builds the sensor and attaches the listener; the sensor does not report until start()
     * is called from onStart or onResume.
     */
    private void setupOrientationSensor() {
        orientationSensor = new OrientationSensor(this);
        OrientationSensor.Listener orientationListener = createOrientationListener();
        orientationSensor.setListener(orientationListener);
    }

    /**
     * Animates the plate from -currentAzimuth to -azimuth around its centre, so it turns against
     * the heading. For example, going from 10 to 30 animates from -10 to -30 degrees. The same
     * animation object drives both the plate and kabaImage, so they stay aligned.
     */
    private void rotateCompass(float azimuth) {
        Animation an = new RotateAnimation(-currentAzimuth, -azimuth, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Updated before the marker branch, so the marker delta below uses the new azimuth.
        currentAzimuth = azimuth;
        Log.i("compass", "city heading angle" + azimuth);
        an.setDuration(500);
        an.setRepeatCount(0);
        // Keeps the view at the end angle after the animation; without it the view would snap back
        // to its unrotated state.
        an.setFillAfter(true);
        compassPlate.startAnimation(an);
        kabaImage.startAnimation(an);
        if (bearingFound) {
            // Turn the building marker from its last angle by the azimuth change since the last
            // update.
            Animation animation = new RotateAnimation(rotationOffset, rotationOffset - (currentAzimuth - previousAzimuth), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            rotationOffset += -(currentAzimuth - previousAzimuth);
            previousAzimuth = currentAzimuth;
            animation.setDuration(500);
            animation.setRepeatCount(0);
            animation.setFillAfter(true);
            buildingImage.startAnimation(animation);
        }
    }

    private void showDegrees(float degrees) {
        degreesText.setText(formatter.formatDegrees(degrees));
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner: 1080 px at density 3.0
     * gives 360.
     */
    private AdSize getBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidthPixels / density));
    }

    /**
     * The listener runs rotateCompass and showDegrees inside runOnUiThread because both change
     * views, which must happen on the UI thread.
     */
    private OrientationSensor.Listener createOrientationListener() {
        return new OrientationSensor.Listener() {
            @Override
            public void onOrientationChanged(final float azimuth, float pitch) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        rotateCompass(azimuth);
                        Log.i("Compass Degree", String.valueOf(azimuth));
                        showDegrees(azimuth);
                    }
                });

            }
        };
    }

    /**
     * Asks only for PHOTO_METADATAS and passes placetext along so an error can still show the
     * name. There is no failure listener here, so a failed place lookup changes nothing on screen.
     */
    public void fetchPlace(String placeid, String placetext) {
        // Define a Place ID.
        final String placeId = placeid;

        // Specify the fields to return.
        final List<Place.Field> placeFields = Arrays.asList(Place.Field.PHOTO_METADATAS);

        // Construct a request object, passing the place ID and fields array.
        final FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields)
                .build();

        placesClient.fetchPlace(request).addOnSuccessListener((response) -> {
            fetchPhotoForPlace(placetext, response);
        });

    }

    @Override
    public void onAzimuthChanged(float azimuth) {
        int source = Math.round(azimuth);
    }

    @Override
    public void onPitchChanged(float from) {
    }

    @Override
    public void onRollChanged(float from) {
    }

    @Override
    public void onAccuracyChanged(int accuracy) {
        // Any accuracy value under 3 counts. firstRun is cleared before the dialog opens, so
        // repeated low-accuracy callbacks do not stack dialogs.
        if (accuracy < 3) {
            if (firstRun) {
                firstRun = false;
                showDialog();
                scheduleDialogHide();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reacts only to the menu checkbox id. GONE, unlike INVISIBLE, also frees the layout space
     * when the box is unchecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.show_Allah_k_gar) {
            if (isChecked) {

                Log.i("compass", "checkbox true " + isChecked);

                kabaLayout.setVisibility(View.VISIBLE);
            } else {
                Log.i("compass", "checkbox false " + isChecked);
                kabaLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before any findViewById call below, or those lookups would
        // return null.
        setContentView(R.layout.compass);
        bannerContainer = findViewById(R.id.banner_container);
        setupBanner();
        new LovelyInfoDialog(this, R.style.EditTextTintThemee).setTopColorRes(R.color.colorPrimaryDark).setIcon(R.drawable.ic_description).setLines(9).setCancelable(false).setTitle(R.string.nav_Compass).setTopTitleColor(getResources().getColor(R.color.black)).setMessage(R.string.Compass_help).show();
        // Places must be initialized before Places.createClient further down.
        Places.initialize(getApplicationContext(), ApiKeys.keyPart1 + ApiKeys.keyPart2+ApiKeys.keyPart3);


        // Create a new Places client instance.
        placesClient = Places.createClient(this);
        analytics = FirebaseAnalytics.getInstance(this);
        flipper = findViewById(R.id.flipper);
        kabaLayout = findViewById(R.id.kabaPic);
        buildingLayout = findViewById(R.id.BuildingPic);
        cityName = findViewById(R.id.city_name);

        // The activity is both the context and the listener, so OrientationTracker callbacks
        // arrive in the on*Changed methods below.
        compassSensor = new OrientationTracker(this, this);


        autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.place_autocomplete);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME));
        autocompleteFragment.setHint(getResources().getString(R.string.SelectCity));

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.d("Maps", "Place selected: " + place.getName());

                String placetext = place.getName().toString();
                String placeId = place.getId();

                Log.d("Maps id", "Place selected id: " + placeId);

                if (Geocoder.isPresent()) {
                    try {
                        String location = placetext;
                        Geocoder gc = new Geocoder(Compass.this);
                        List<Address> addresses = gc.getFromLocationName(location, 5); // get the found Address Objects

                        List<LatLng> ll = new ArrayList<LatLng>(addresses.size()); // A list to save the coordinates if they are available
                        for (Address a : addresses) {
                            if (a.hasLatitude() && a.hasLongitude()) {
                                ll.add(new LatLng(a.getLatitude(), a.getLongitude()));
                                Log.d("city to number", "Place selected: " + a.getLatitude() + a.getLongitude());
                                bearing = MapHelper.getBearing(locationService.lastLocation.getLatitude(), locationService.lastLocation.getLongitude(), a.getLatitude(), a.getLongitude());

                                if (bearing > 0) {
                                    // The marker is set to bearing plus (360 minus heading),
                                    // truncated to int. Bearing 100.6 with azimuth 30 gives 100 +
                                    // 330 = 430, which looks the same as 70 degrees.
                                    rotationOffset = (int) ((int) (bearing % 360) + (360.0f - currentAzimuth));
                                    Animation animation = new RotateAnimation(0, rotationOffset, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    Log.i("compass", "frst angle heading" + bearing);
                                    Log.i("compass", "frst angle" + rotationOffset);
                                    Log.i("compass", "frst angle currentAzimuth" + currentAzimuth);
                                    // Resets the delta base so later rotateCompass calls turn the
                                    // marker only by heading changes made after this point.
                                    previousAzimuth = currentAzimuth;
                                    animation.setDuration(500);
                                    animation.setRepeatCount(0);
                                    animation.setFillAfter(true);
                                    buildingImage.startAnimation(animation);
                                    bearingFound = true;
                                } else {
                                    // Negative bearings are first moved into 0 to 359: -45 gives
                                    // 315, and with azimuth 30 the offset is 315 + 330 = 645,
                                    // which looks the same as 285.
                                    rotationOffset = (int) ((int) ((bearing + 360) % 360) + (360.0f - currentAzimuth));
                                    Animation animation = new RotateAnimation(0, rotationOffset, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    Log.i("compass", "frst angle heading" + bearing);
                                    Log.i("compass", "frst angle" + rotationOffset);
                                    previousAzimuth = currentAzimuth;
                                    animation.setDuration(500);
                                    animation.setRepeatCount(0);
                                    animation.setFillAfter(true);
                                    buildingImage.startAnimation(animation);
                                    bearingFound = true;
                                }

                                buildingLayout.setVisibility(View.VISIBLE);
                                new PlaceInfoTask(Compass.this, placetext, placeId).execute();
                            }
                        }
                    } catch (IOException ex) {
                    }
                }

            }


            @Override
            public void onError(Status status) {
                Log.d("Maps", "An error occurred: " + status);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.nav_Compass));
        kabaImage = findViewById(R.id.kaba);
        // Both overlays start hidden; the building appears once a place is located, and the other
        // layout appears when the menu checkbox is checked.
        kabaLayout.setVisibility(View.GONE);
        buildingLayout.setVisibility(View.GONE);
        buildingImage = findViewById(R.id.building);
        arrowImage = findViewById(R.id.main_activity_arrow_image);
        compassPlate = findViewById(R.id.main_activity_compass_plate_image);
        degreesText = findViewById(R.id.txtDegrees);


        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // formatter must exist before the sensor starts, because showDegrees and handlePlaceError
        // use it.
        formatter = new DrivingModeHelper(this);
        // Without the compass feature, orientationSensor is never created; hasCompassSensor guards
        // every start and stop call so it is not used.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
            hasCompassSensor = false;
            arrowImage.setVisibility(View.INVISIBLE);
            compassPlate.setVisibility(View.INVISIBLE);
            degreesText.setVisibility(View.INVISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            compassPlate.setVisibility(View.VISIBLE);
            degreesText.setVisibility(View.VISIBLE);
            SensorManager sensorManager2 = (SensorManager) getSystemService(SENSOR_SERVICE);
            setupOrientationSensor();
            hasCompassSensor = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.compass_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.show_Allah_k_gar);
        // The checkbox is the menu item's action view, and this activity is its listener, so
        // changes reach onCheckedChanged.
        showQiblahCheckBox = (CheckBox) menuItem.getActionView();
        showQiblahCheckBox.setText(getResources().getString(R.string.ShowQiblah));
        showQiblahCheckBox.setOnCheckedChangeListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar Up button is treated like Back.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        if (hasCompassSensor) {
            orientationSensor.stop();
        }
        // compassSensor is always built in onCreate, so it is stopped without a feature check,
        // unlike orientationSensor.
        compassSensor.stop();
        super.onPause();
    }

    @Override
    public void onResume() {

        analytics.setCurrentScreen(this, "Compass", Compass.class.getSimpleName());
        if (hasCompassSensor) {
            orientationSensor.start();
        }
        super.onResume();
        // The tracker gets the last location only when locationService is set.
        if (locationService != null) {
            compassSensor.setLocation(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude());
        }
    }

    @Override
    protected void onStart() {
        if (hasCompassSensor) {
            orientationSensor.start();
        }

        super.onStart();
    }


    @Override
    protected void onStop() {
        if (hasCompassSensor) {
            orientationSensor.stop();
        }
        super.onStop();
    }

    /**
     * A new Dialog is built on each call and stored in the field, so scheduleDialogHide cancels
     * the one shown most recently.
     */
    public void showDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_layout);
        dialogPic = dialog.findViewById(R.id.dialog_pic);
        dialogPic.setVisibility(View.VISIBLE);
        dialogPic.setImageResource(R.drawable.dialog_pic);

        dialog.show();
    }

    /**
     * Must follow showDialog, because the runnable uses the dialog and dialogPic it assigns; after
     * 5000 ms it cancels the dialog on the handler's thread.
     */
    public void scheduleDialogHide() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.cancel();
                dialogPic.setVisibility(View.GONE);

            }
        }, 5000);
    }


}
