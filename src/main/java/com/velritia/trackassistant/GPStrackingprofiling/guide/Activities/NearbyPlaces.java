package com.velritia.trackassistant.GPStrackingprofiling.guide.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.AdDialog;
import app.dialogs.ShareLocationDialog;
import app.map.util.MapHelper;
import app.meter.PlaceInfoFragment;
import app.mqtt.KeyValue;
import base.BaseActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.Service.LocationService;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import config.ApiKeys;
import config.NearbyPlaceResult;
import places.SavedPlace;
import model.PlaceListAdapter;
import tracker.storage.TrackDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import androidx.core.content.ContextCompat;

import com.yarolegovich.lovelydialog.LovelyInfoDialog;
import io.github.tonnyl.whatsnew.WhatsNew;
import io.github.tonnyl.whatsnew.item.WhatsNewItem;
import io.github.tonnyl.whatsnew.util.ItemLayoutOption;
import io.github.tonnyl.whatsnew.util.PresentationOption;

/**
 * One object plays four roles: initMap registers it for map readiness, onMapReady registers it for
 * marker clicks and camera idle, and onCreate registers it as the GPS LocationListener.
 */
public class NearbyPlaces extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, LocationListener {
    /**
     * Null until onMapReady runs; the search, marker, zoom and camera methods below all
     * dereference it, so they need the map callback to have arrived first.
     */
    public GoogleMap map;

    AutoCompleteTextView searchBox;

    RelativeLayout markerLayout;

    TextView markerPosition;

    ImageButton myLocationButton;

    ImageButton deleteButton;

    ImageButton shareButton;
    /**
     * Intent action read once in onCreate; ACTION_VIEW marks a deep-link launch, which decides
     * whether LocationService is started and stopped with the lifecycle and whether onMapReady
     * drops a marker taken from the link.
     */
    String action;

    public ImageView minusButton;

    public ImageView plusButton;

    RecyclerView horizontalRecycler;

    CategoryAdapter categoryAdapter;

    /**
     * Rebuilt together with places on a background thread by the tasks in onCreate and
     * reloadCategories, then handed to a new CategoryAdapter; each label doubles as the key that
     * searchCategory matches.
     */
    public List<CategoryItem> categories;

    public List<SavedPlace> places;

    ListView resultList;

    private SlidingUpPanelLayout slidingLayout;

    private String logTag = "tag";

    /**
     * Sent as the radius parameter of both search URLs, in metres as the place-search service
     * reads it.
     */
    private int searchRadius = 7000;
    /**
     * Places are kept only when their distance from the last fix is strictly greater than this;
     * with 0, a place exactly 0 m away is dropped and one 1 m away is kept.
     */
    int minDistanceMeters = 0;
    /**
     * Gates searchCategory and the centre-marker tap; set true when the GPS provider is on, when
     * the user taps Yes in the settings dialog, and as a side effect of each getAddressText call,
     * and set false by No.
     */
    boolean locationEnabled = false;
    /**
     * Created once in onCreate and reused by every search: each search sets its message and shows
     * it, and PlacesReadTask.onPostExecute dismisses it.
     */
    ProgressDialog progressDialog;

    TextView topIndicator;

    LocationManager locationManager;

    FirebaseAnalytics analytics;

    /**
     * Built at field initialisation with the activity as its context and used for reads and writes
     * on the UI thread.
     */
    TrackDatabase database = new TrackDatabase(this);

    /**
     * placeNames feeds the search box's suggestions at creation, placeSuggestions refreshes them
     * after a fragment is popped in onBackPressed.
     */
    String[] placeSuggestions, placeNames;

    /**
     * Each SavedPlace pairs a marker on the map with its database id. Every marker reset clears it.
     */
    List<SavedPlace> placeMarkers = new ArrayList<>();

    LocationService locationService;

    /**
     * Position of the last clicked marker; onShareClicked reads it, and it goes back to null
     * wherever the map is cleared.
     */
    LatLng selectedPosition = null;
    /**
     * Last clicked marker, compared by equals against placeMarkers in deleteSelectedPlace to find
     * the row id to delete.
     */
    Marker selectedMarker = null;
    Marker searchMarker;
    /**
     * Latest GPS fix from onLocationChanged; moveToMyLocation does nothing while it is still null.
     */
    LatLng latestLatLng = null;

    Intent intent;

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        // Kept in a field so onDestroy can remove the GPS updates requested further down with this
        // same manager.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        topIndicator = findViewById(R.id.topindicator);
        slidingLayout = findViewById(R.id.sliding_layout);
        slidingLayout = findViewById(R.id.sliding_layout);

        // The listener only logs slides; state changes turn the indicator to 0 degrees when
        // collapsed and to 180 for any other state such as expanded, dragging or anchored.
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(logTag, "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i(logTag, "onPanelStateChanged " + newState);

                runOnUiThread(() -> {
                    if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {

                        topIndicator.setRotation(0);
                    } else {
                        topIndicator.setRotation(180);

                    }
                });

            }
        });
        // Tapping the faded area over the map collapses the panel.
        slidingLayout.setFadeOnClickListener(view -> onPanelFadeClicked(view));
        plusButton = findViewById(R.id.plus);
        plusButton.setOnClickListener(view -> onZoomInClicked(view));

        minusButton = findViewById(R.id.minus);
        minusButton.setOnClickListener(view -> onZoomOutClicked(view));

        shareButton = findViewById(R.id.btn_share);
        deleteButton = findViewById(R.id.btn_delete);
        shareButton.setOnClickListener(view -> onShareClicked(view));
        deleteButton.setOnClickListener(view -> onDeleteClicked(view));

        myLocationButton = findViewById(R.id.mylocation);
        myLocationButton.setOnClickListener(view -> onMyLocationClicked(view));

        // The launching intent is kept so onMapReady can read its data and extras after the map
        // arrives.
        intent = getIntent();
        action = intent.getAction();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.nav_MyPlaces));
        analytics = FirebaseAnalytics.getInstance(this);
        markerLayout = findViewById(R.id.marker_layout);
        markerPosition = findViewById(R.id.marker_position);
        markerPosition.setOnClickListener(view -> onMarkerPositionClicked(view));

        System.out.println("Link " + getIntent());
        System.out.println("Link " + intent.getAction());
        System.out.println("Link " + intent.getData());

        // For a deep-link launch the service is started here, started again in onResume and
        // stopped in onPause and onDestroy, so it runs while this screen is in the foreground.
        if (Intent.ACTION_VIEW.equals(action)) {
            Intent serviceIntent = new Intent(this, LocationService.class);
            startService(serviceIntent);
        }

        // Called from the UI thread, runOnUiThread runs the action at once, so initMap requests
        // the map now; the map itself arrives later in onMapReady.
        runOnUiThread(() -> initMap());

        resultList = findViewById(R.id.list);
        ImageView searchButton = findViewById(R.id.search_button);
        ImageView clearButton = findViewById(R.id.cross_button);
        searchBox = findViewById(R.id.autoCompleteTextView1);

        // Also runs at once on the UI thread, so placeNames is filled from the database before the
        // null check below.
        runOnUiThread(() -> loadSearchSuggestions());

        // If the database returns null names, the search box is left without a suggestion adapter.
        if (placeNames != null) {
            ArrayAdapter adapter = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_dropdown_item, placeNames);
            searchBox.setAdapter(adapter);
        }
        clearButton.setOnClickListener(view -> onClearClicked(view));

        searchButton.setOnClickListener(view -> onSearchClicked(view));

        checkGpsEnabled();

        // The internet prompt appears only for normal launches, not for deep links; it cannot be
        // dismissed without choosing one of its three buttons.
        if (!Intent.ACTION_VIEW.equals(action)) {
            if (!isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NearbyPlaces.this, R.style.AppCompatAlertDialogStyle);

                builder.setMessage(getResources().getString(R.string.needinternet))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ConnecttoWIFI), new DialogInterface.OnClickListener() {
                            // Clears the map and selection state, as the other reset points do,
                            // before sending the user to Wi-Fi settings.
                            public void onClick(final DialogInterface dialog, final int id) {
                                map.clear();
                                selectedMarker = null;
                                selectedPosition = null;
                                placeMarkers.clear();
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.ConnecttoMobileData), new DialogInterface.OnClickListener() {
                            // Opens the system data-usage screen by its explicit component name
                            // rather than by a settings action.
                            private void openDataUsageSettings() {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                                startActivity(intent);
                            }

                            // The settings screen is launched from a new thread rather than
                            // straight from the click.
                            public void onClick(final DialogInterface dialog, final int id) {
                                new Thread(() -> openDataUsageSettings()).start();
                            }
                        })
                        .setNeutralButton(getResources().getString(R.string.Quit), new DialogInterface.OnClickListener() {
                            // Quit closes this screen instead of waiting for a connection.
                            public void onClick(final DialogInterface dialog, final int id) {
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();

                alert.show();

            }
        }

        ((ImageView) findViewById(R.id.imageview)).setVisibility(View.VISIBLE);
        Button button7 = findViewById(R.id.button7);
        Button guide = findViewById(R.id.button8);

        // Create a progress dialog
        progressDialog = new ProgressDialog(NearbyPlaces.this);

        // The category grid is attached to this view only after the background build below has
        // finished.
        horizontalRecycler = findViewById(R.id.horizontal_recycler_view);

        // Category items and saved-place bitmaps are built off the UI thread, because masking each
        // place's bitmap can be slow; the view work waits for onPostExecute, which runs on the UI
        // thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // buildCategoryItems and buildPlaceItems must both finish before the adapter is
                // built, since the adapter's row count depends on both lists.
                categories = buildCategoryItems();
                places = buildPlaceItems();
                // The adapter is only constructed here; it is attached to the RecyclerView on the
                // UI thread in onPostExecute.
                categoryAdapter = new CategoryAdapter(categories, places, NearbyPlaces.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The default vertical layout stacks the rows, and each row lays out four
                // categories side by side.
                horizontalRecycler.setLayoutManager(new LinearLayoutManager(NearbyPlaces.this));
                horizontalRecycler.setAdapter(categoryAdapter);

                // Starts the panel collapsed once its content is in place.
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }.execute();

        // Shows the guide dialog with inline icons each time the screen is created, using the
        // dialog library's not-show-again option.
        setupGuideText();
        // GPS updates are requested only on API 23 and above and only when both fine and coarse
        // permissions are granted; then fixes arrive every 1000 ms with no minimum distance and go
        // to onLocationChanged.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            }
        }

        // When no ad is already showing and the landing activity's interstitial is loaded, an
        // AdDialog runs first and onAdFinished shows the ad.
        if (!LandingActivity.getInstance().adShowing) {
            if (LandingActivity.getInstance().fbInterstitialAd.isAdLoaded()) {
                new AdDialog(this, 800L, () -> onAdFinished()).show();
            }
        }

        // If the interstitial is not loaded yet, a load is requested so a later visit can show it;
        // LandingActivity.getInstance must be non-null for both checks.
        if (!LandingActivity.getInstance().fbInterstitialAd.isAdLoaded()) {
            LandingActivity.getInstance().loadFacebookInterstitial();
        }
    }

    /**
     * Asks the user to turn on GPS; the answer sets locationEnabled, which gates searches and the
     * centre-marker action.
     */
    private void showLocationSettingsDialog() {
        // Build the alert dialog
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(NearbyPlaces.this, R.style.AppCompatAlertDialogStyle);
        // Not cancelable, so the user must choose Yes or No.
        builder.setMessage(getResources().getString(R.string.GPSseemstobedisabled))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.Yes),
                        new DialogInterface.OnClickListener() {
                            // Sets locationEnabled as soon as the settings screen opens, without
                            // checking the provider again.
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                locationEnabled = true;
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.No),
                        new DialogInterface.OnClickListener() {
                            // No leaves locationEnabled false, so category searches do nothing
                            // until checkGpsEnabled succeeds on a later tap.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                locationEnabled = false;
                            }
                        });
        builder.create().show();
    }

    /**
     * Required by LocationListener; provider changes are not acted on here.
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

    /**
     * Back first closes the place or help fragment if one is on the back stack, then redraws the
     * saved places; only with an empty stack does it clear the ad flag and leave the screen.
     */
    @Override
    public void onBackPressed() {

        // get access to the fragment manager and see if any entires exist
        // if so pop the last one off and show the previous one
        final FragmentManager fragmentManager = getSupportFragmentManager();

        // Back-stack entries come from showPlaceFragment and showFragment, which both add to the
        // stack.
        if (fragmentManager.getBackStackEntryCount() > 0) {

            // handleBackInFragments returns true whenever this manager's stack is non-empty, so
            // with entries present the redraw branch runs.
            boolean willHandle = handleBackInFragments(fragmentManager);
            if (willHandle) {

                // The map is rebuilt from the database so a place saved or changed in the closed
                // fragment shows up with its marker and id.
                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                // Redraws every saved place and fills placeMarkers again, so delete works on the
                // redrawn markers.
                addSavedPlaceMarkers();
                // Suggestions are refreshed so a newly saved place name can be picked in the
                // search box.
                if (database.getPlaceNames() != null) {
                    placeSuggestions = database.getPlaceNames();
                    ArrayAdapter adapter = new ArrayAdapter(this,
                            android.R.layout.simple_spinner_dropdown_item, placeSuggestions);
                    searchBox.setAdapter(adapter);
                }

                // Returns without calling super so the activity stays open after the fragment
                // closes.
                return;
            }
        } else {
            // Leaving the screen resets the shared flag so another screen may show an ad.
            LandingActivity.getInstance().adShowing = false;
            super.onBackPressed();
        }

    }

    /**
     * Pops one back-stack entry from this manager, or failing that from the child manager of the
     * first visible fragment that has one, and reports whether anything was popped.
     */
    private boolean handleBackInFragments(final FragmentManager fragmentManager) {
        if (fragmentManager != null) {

            // A null manager or an empty stack with no visible children holding entries ends at
            // false.
            final int backstackCount = fragmentManager.getBackStackEntryCount();
            if (backstackCount > 0) {
                // there are entries on the backstack so pop one off
                fragmentManager.popBackStack();
                // popBackStack is asynchronous, so the entry count read on the next line is still
                // the count before the pop.
                final List<Fragment> fragments = fragmentManager.getFragments();
                // Resumes the fragment at index count minus one of getFragments; with one entry on
                // the stack that is index 0.
                Fragment backstackFragment = fragments.get(getSupportFragmentManager().getBackStackEntryCount() - 1); // 0 based
                backstackFragment.onResume();
                return true;
            }

            // check child fragments in our local fragment list
            final List<Fragment> fragments = fragmentManager.getFragments();
            // With nothing on this manager's stack, each visible fragment's child manager is tried
            // in turn and the first that pops wins.
            if (fragments != null && fragments.size() > 0) {
                for (final Fragment fragment : fragments) {

                    if (fragment != null && fragment.isVisible()) {

                        final FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                        // Recursion goes one level deeper per nested child manager and stops at
                        // the first success.
                        final boolean handled = handleBackInFragments(childFragmentManager);
                        if (handled) {
                            return true;
                        }
                    }
                }
            }
        }
        // Nothing anywhere in the tree had a back-stack entry.
        return false;
    }

    /**
     * Reads the GPS provider state now; an enabled provider sets locationEnabled, a disabled one
     * opens the settings prompt.
     */
    public void checkGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location does not count.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationSettingsDialog();
        } else {
            locationEnabled = true;

        }
    }

    // Connected over Wi-Fi or mobile data
    private boolean isNetworkAvailable() {
        // Each flag stays false unless its lookup succeeds and reports a connection.
        boolean wifiConnected = false;
        boolean mobileConnected;
        // getNetworkInfo returns null on a device without that network type, so the call on it
        // throws and lands in the catch.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // If the Wi-Fi lookup succeeds and the mobile one throws, wifiConnected keeps its true
            // value and the method still returns true.
            wifiConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            mobileConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        } catch (Exception e) {
            Log.e("connectivity", e.toString());
            mobileConnected = false;
        }
        // Either connection is enough; only both false yields false.
        if (wifiConnected) {
            return true;
        }
        if (mobileConnected) {
            return true;
        }
        return false;
    }

    /**
     * Lays the categories out four per row, and when saved places with bitmaps exist adds one more
     * row that holds a grid of them instead of category icons.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
        List<CategoryItem> categories = Collections.emptyList();

        NearbyPlaces activity;

        List<SavedPlace> places;

        CustomPlacesAdapter customAdapter;

        /**
         * remainder is the number of categories in a partial last row and fullRows the number of
         * complete rows; both stay 0 until the first holder is created.
         */
        int remainder;
        int fullRows;

        /**
         * The lists are kept as given, not copied; the activity is used to run searches from icon
         * taps.
         */
        public CategoryAdapter(List<CategoryItem> categories, List<SavedPlace> places, NearbyPlaces activity) {
            this.categories = categories;
            this.activity = activity;
            this.places = places;
        }

        /**
         * Rows below fullRows fill all four slots; the row at categories.size()/4 becomes the
         * saved-place grid when places is non-empty.
         */
        @Override
        public void onBindViewHolder(CategoryHolder holder, int position) {
            // Index of the first category in this row: row 2 starts at category 8 and covers 8 to
            // 11.
            int p = position * 4;

            // With the 32 categories built by buildCategoryItems, rows 0 to 7 hold categories and
            // row 8 holds the saved-place grid.
            if (places.size() > 0 && position == categories.size() / 4) {

                holder.customContainer.setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.llmain).setVisibility(View.GONE);

            } else {
                // A recycled holder may come from the other kind of row.
                holder.customContainer.setVisibility(View.GONE);
                // Both containers have their visibility set on every bind because holders are
                // reused between the two kinds of row.
                holder.itemView.findViewById(R.id.llmain).setVisibility(View.VISIBLE);
                // A full row reads indexes p to p+3, all inside the list since position is below
                // fullRows.
                if (position < fullRows) {

                    holder.icon1.setImageResource(categories.get(p).iconResId);
                    holder.label1.setText(categories.get(p).label);
                    // The label is stored as the view's tag so the click handler can pass it to
                    // searchCategory without the holder position.
                    holder.icon1.setTag(categories.get(p).label);
                    holder.icon1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tapped category's label is matched against string resources in
                            // searchCategory.
                            activity.searchCategory(view.getTag().toString());
                        }
                    });
                    holder.icon2.setImageResource(categories.get(p + 1).iconResId);
                    holder.label2.setText(categories.get(p + 1).label);
                    holder.icon2.setTag(categories.get(p + 1).label);
                    holder.icon2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.searchCategory(view.getTag().toString());

                        }
                    });
                    holder.icon3.setImageResource(categories.get(p + 2).iconResId);
                    holder.label3.setText(categories.get(p + 2).label);
                    holder.icon3.setTag(categories.get(p + 2).label);
                    holder.icon3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.searchCategory(view.getTag().toString());

                        }
                    });
                    holder.icon4.setImageResource(categories.get(p + 3).iconResId);
                    holder.label4.setText(categories.get(p + 3).label);
                    holder.icon4.setTag(categories.get(p + 3).label);
                    holder.icon4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.searchCategory(view.getTag().toString());

                        }
                    });

                } else {

                    // A partial row fills only as many leading slots as remainder says, from 1 to
                    // 3.
                    if (remainder == 1 || remainder == 2 || remainder == 3) {
                        holder.icon1.setImageResource(categories.get(p).iconResId);
                        holder.label1.setText(categories.get(p).label);
                        holder.icon1.setTag(categories.get(p).label);
                        holder.icon1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.searchCategory(view.getTag().toString());

                            }
                        });
                    }

                    // Second slot is bound when at least two categories are left over.
                    if (remainder == 2 || remainder == 3) {

                        holder.icon2.setImageResource(categories.get(p + 1).iconResId);
                        holder.label2.setText(categories.get(p + 1).label);
                        holder.icon2.setTag(categories.get(p + 1).label);
                        holder.icon2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.searchCategory(view.getTag().toString());

                            }
                        });

                    }

                    // Third slot only when three are left over; the fourth is not bound in a
                    // partial row.
                    if (remainder == 3) {

                        holder.icon3.setImageResource(categories.get(p + 2).iconResId);
                        holder.label3.setText(categories.get(p + 2).label);
                        holder.icon3.setTag(categories.get(p + 2).label);
                        holder.icon3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.searchCategory(view.getTag().toString());

                            }
                        });

                    }

                }
            }

        }

        /**
         * Each new holder also builds its own saved-place grid and adapter in its constructor.
         */
        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_recycler_view, parent, false);
            // For 32 categories remainder is 0 and fullRows is 8; 34 would give 2 and 8.
            remainder = (categories.size() % 4);
            fullRows = (categories.size() / 4);

            CategoryHolder viewHolder = new CategoryHolder(view);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            // One extra row for the saved-place grid only when places is non-empty; 32 categories
            // give 8 rows, or 9 with places.
            if (places.size() > 0) {
                return (categories.size() / 4) + 1;
            } else {
                return (categories.size() / 4);
            }

        }

        /**
         * Holds the four icon and label slots of a category row and the container and grid for the
         * saved-place row.
         */
        public class CategoryHolder extends RecyclerView.ViewHolder {
            ImageView icon1;
            ImageView icon2;
            ImageView icon3;
            ImageView icon4;

            TextView label1;
            TextView label2;
            TextView label3;
            TextView label4;

            /**
             * Shown only in the row chosen for saved places; category rows hide it.
             */
            LinearLayout customContainer;

            RecyclerView customRecycler;

            /**
             * Looks up all views once and gives each holder its own saved-place grid, whichever
             * kind of row it ends up binding.
             */
            public CategoryHolder(View itemView) {
                super(itemView);
                icon1 = itemView.findViewById(R.id.imageview1);
                label1 = itemView.findViewById(R.id.txtview1);

                icon2 = itemView.findViewById(R.id.imageview2);
                label2 = itemView.findViewById(R.id.txtview2);

                icon3 = itemView.findViewById(R.id.imageview3);
                label3 = itemView.findViewById(R.id.txtview3);

                icon4 = itemView.findViewById(R.id.imageview4);
                label4 = itemView.findViewById(R.id.txtview4);

                LinearLayout mainLayout = itemView.findViewById(R.id.llmain);

                customContainer = itemView.findViewById(R.id.llcustom);
                customRecycler = itemView.findViewById(R.id.rv_customplaces);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                // The saved places are shown four to a row in a grid.
                customRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
                // Each holder creation replaces the adapter's customAdapter field with this new
                // instance over the same places list.
                customAdapter = new CustomPlacesAdapter(places, activity);
                customRecycler.setAdapter(customAdapter);

            }

        }

    }

    /**
     * Shows saved places that have a bitmap as icons with short names; tapping one clears the map
     * and shows only that place, with its row id registered for delete.
     */
    public class CustomPlacesAdapter extends RecyclerView.Adapter<CustomPlacesAdapter.CustomPlaceHolder> {

        List<SavedPlace> places;
        NearbyPlaces activity;

        public CustomPlacesAdapter(List<SavedPlace> places, NearbyPlaces activity) {
            this.places = places;
            this.activity = activity;

        }

        /**
         * Inflates one icon-and-label cell for a saved place.
         */
        @Override
        public CustomPlacesAdapter.CustomPlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CustomPlacesAdapter.CustomPlaceHolder holder;

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_rv_item, parent, false);
            holder = new CustomPlacesAdapter.CustomPlaceHolder(view);
            return holder;

        }

        /**
         * Scales the place's bitmap to the screen density, binds the label and sets the tap
         * handler.
         */
        @Override
        public void onBindViewHolder(CustomPlacesAdapter.CustomPlaceHolder holder, final int position) {

            // buildPlaceItems keeps only places with a bitmap, so getIcon is non-null here.
            Bitmap bitmap = places.get(position).getIcon();
            double density = getResources().getDisplayMetrics().density;
            // Pixel sizes by density: 4 and above gives 120, 3 to 4 gives 72, 2 to 3 gives 60, 1.5
            // to 2 gives 30 and 1 to 1.5 gives 18; a density below 1 keeps the bitmap's own size,
            // so density 2.75 gives 60.
            if (density >= 4.0) {

                bitmap = Bitmap.createScaledBitmap(bitmap, 120,
                        120, true);

            } else if (density >= 3.0) {

                bitmap = Bitmap.createScaledBitmap(bitmap, 72,
                        72, true);

            } else if (density >= 2.0) {

                bitmap = Bitmap.createScaledBitmap(bitmap, 60,
                        60, true);

            } else if (density >= 1.5) {

                bitmap = Bitmap.createScaledBitmap(bitmap, 30,
                        30, true);

            } else if (density >= 1.0) {

                bitmap = Bitmap.createScaledBitmap(bitmap, 18,
                        18, true);

            }

            // The scaled copy is shown; the place's stored bitmap is left as it is.
            holder.icon.setImageBitmap(bitmap);

            // The handler reads places at the position captured when it was bound.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    MarkerOptions markerOptions = new MarkerOptions();

                    // The marker carries the place's name as title and its address as snippet.
                    markerOptions.title(places.get(position).getName());
                    markerOptions.snippet(places.get(position).getAddress());
                    // The stored location has the form LatLng.toString gives, such as "lat/lng:
                    // (12.5,77.25)", which is how showPlaceFragment writes it.
                    String position1 = places.get(position).getLocation();
                    // The text between the parentheses split on the comma gives 12.5 and 77.25 for
                    // that example.
                    String mPosition = position1.substring(position1.indexOf("(") + 1, position1.indexOf(")"));
                    String[] posArray = mPosition.split(",");
                    markerOptions.position(new LatLng(Double.parseDouble(posArray[0]), Double.parseDouble(posArray[1])));
                    Bitmap bitmap = places.get(position).getIcon();
                    double density = getResources().getDisplayMetrics().density;
                    if (density >= 4.0) {

                        bitmap = Bitmap.createScaledBitmap(bitmap, 120,
                                120, true);

                    } else if (density >= 3.0) {

                        bitmap = Bitmap.createScaledBitmap(bitmap, 72,
                                72, true);

                    } else if (density >= 2.0) {

                        bitmap = Bitmap.createScaledBitmap(bitmap, 60,
                                60, true);

                    } else if (density >= 1.5) {

                        bitmap = Bitmap.createScaledBitmap(bitmap, 30,
                                30, true);

                    } else if (density >= 1.0) {

                        bitmap = Bitmap.createScaledBitmap(bitmap, 18,
                                18, true);

                    }

                    // The marker uses the same density-scaled bitmap as the grid icon.
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                    // Clearing the map drops every marker, so selection state and placeMarkers are
                    // reset with it.
                    activity.map.clear();
                    selectedMarker = null;
                    selectedPosition = null;
                    placeMarkers.clear();

                    // Registering the new marker with the place's row id lets deleteSelectedPlace
                    // find it after a marker click.
                    SavedPlace place2 = new SavedPlace();
                    place2.setMarker(activity.map.addMarker(markerOptions));
                    place2.setId(places.get(position).getId());

                    placeMarkers.add(place2);

                    // Flies to the place at zoom 15 over 1500 ms, then collapses the panel so the
                    // map is visible.
                    activity.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(posArray[0]), Double.parseDouble(posArray[1])), 15), 1500, null);
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            });

            // Names longer than 9 characters show their first 8 plus "..", so a 12-character name
            // shows 8 characters and a 9-character name shows whole.
            if (places.get(position).getName().length() > 9) {
                holder.label.setText(places.get(position).getName().substring(0, 8) + "..");
            } else {
                holder.label.setText(places.get(position).getName());

            }
        }

        /**
         * One cell per saved place with a bitmap.
         */
        @Override
        public int getItemCount() {
            return places.size();
        }

        /**
         * Holds the icon and the shortened name of one saved place.
         */
        public class CustomPlaceHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView label;

            public CustomPlaceHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.imageview);
                label = itemView.findViewById(R.id.txtview);
            }

        }

    }

    /**
     * An icon resource paired with a localised label; the label is both what the grid shows and
     * what searchCategory compares.
     */
    public class CategoryItem {
        CategoryItem(int iconResId, String label) {
            this.iconResId = iconResId;
            this.label = label;
        }

        /**
         * Read by onBindViewHolder as an image resource id.
         */
        public int iconResId;
        public String label;
    }

    /**
     * Moves the camera to the fused provider's last known location when either location permission
     * is granted.
     */
    private void fetchLastLocation() {

        Log.d("nearbyplaces", "setMyLastLocation: excecute, and get last location");
        // The fused client supplies a cached fix without waiting for a new one.
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);
        // Either fine or coarse permission is enough here, unlike the GPS request in onCreate,
        // which needs both.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The listener is tied to this activity, so it is removed when the activity stops.
            locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // A null last location leaves the camera where it is.
                    if (location != null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        Log.d("mapsactivity", "MyLastLocation coordinat :" + latLng);
                        // Zoom 15 over 100 ms.
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15), 100, null);
                    }
                }
            });
        }

    }

    /**
     * Used by the faded-area tap to put the panel back down.
     */
    private void collapsePanel() {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

    }

    /**
     * Opens a place fragment for a marker, passing its reverse-geocoded address, the position text
     * and a short name, and puts it on the back stack so back closes it.
     */
    public void showPlaceFragment(Fragment f, Marker marker) {

        Bundle args = new Bundle();
        // Reverse-geocodes on the calling thread; the result may be the not-found text or empty.
        String address = getAddressText(marker.getPosition().latitude, marker.getPosition().longitude);
        args.putString("address", address);
        args.putString("location", marker.getPosition().toString());
        // The name is the text before the first comma: an address of "Main
        // St,Springfield,State,Country" gives "Main St", and an empty address gives an empty name.
        String name = address.split(",")[0];
        args.putString("name", name);
        Log.i("location", marker.getPosition().toString());

        Log.i("Fragment", "fragments");

        // Replaces whatever is in the place container rather than stacking on top of it.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        //  Replace the contents of the container with the new fragment
        tx.replace(R.id.fragment_place, f, "fragment_screen");
        // The back-stack entry is what lets onBackPressed close the fragment and redraw the
        // markers.
        tx.addToBackStack(null);
        // Arguments are set before the commit, while the fragment is not yet attached.
        f.setArguments(args);
        // Complete the changes added above
        tx.commitAllowingStateLoss();

    }

    /**
     * Adds a fragment over the meters container and pushes it on the back stack; used for the help
     * screen.
     */
    public void showFragment(Fragment f) {

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        // add rather than replace, so a fragment already in that container stays beneath the new
        // one.
        tx.add(R.id.meters_fragment, f, "fragment_screen");
        tx.addToBackStack(null);
        // A plain commit is tried first, and commitAllowingStateLoss is called if that throws
        // IllegalStateException.
        try {
            tx.commit();
        } catch (IllegalStateException e) {
            tx.commitAllowingStateLoss();
        }

    }

    /**
     * Click handlers already run on the UI thread, so each runOnUiThread below runs its action
     * straight away.
     */
    private void onPanelFadeClicked(View view) {
        runOnUiThread(() -> collapsePanel());
    }

    /**
     * Flies to the latest GPS fix; nothing happens until the first fix has arrived.
     */
    private void onMyLocationClicked(View view) {
        runOnUiThread(() -> moveToMyLocation());

    }

    private void onZoomInClicked(View view) {
        runOnUiThread(() -> zoomIn());
    }

    private void onZoomOutClicked(View view) {
        runOnUiThread(() -> zoomOut());
    }

    /**
     * Shares the selected marker's coordinates as text through the system chooser; it needs both a
     * connection and a selected marker.
     */
    private void onShareClicked(View view) {

        // The connection check runs first because the shared text includes an address looked up
        // for the point.
        if (!MapHelper.isNetworkConnected(NearbyPlaces.this)) {
            Toast.makeText(NearbyPlaces.this, "Please connect with Internet to share a place", Toast.LENGTH_SHORT).show();
        } else {
            // selectedPosition comes from onMarkerClick and is cleared whenever the map is reset.
            if (selectedPosition != null) {
                double lat = selectedPosition.latitude;
                double lng = selectedPosition.longitude;
                double latName = selectedPosition.latitude;
                double lngName = selectedPosition.longitude;
                // The current time in milliseconds goes into the text as its time field.
                Long id = System.currentTimeMillis();
                // Latitude and longitude are each written twice into the text, followed by an
                // address name, the share message resource and the app link.
                String url = "Here is my location:\nhttp://maps.google.com/maps?q=" + lat + "," + lng + "/@" + latName + "," + lngName + ",15z&elevation=0&time=" + id + "&name=" + MapHelper.lookupAddress(selectedPosition.latitude, selectedPosition.longitude, NearbyPlaces.this) + getResources().getString(R.string.text_shareloc) + "http://link.example/app";

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Location");
                // The chooser lets the user pick the receiving app.
                Intent activity = Intent.createChooser(sendIntent, "Share via");
                // Set as a new task, the chooser starts in a task of its own.
                activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(activity);
            } else {
                Toast.makeText(NearbyPlaces.this, "Please select a place to share", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts the delete flow for the selected marker.
     */
    private void onDeleteClicked(View view) {

        runOnUiThread(() -> runDeleteSelectedPlace());

    }

    /**
     * Rebuilds the category grid and the saved-place icons from the database and swaps in a new
     * adapter.
     */
    public void reloadCategories() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The old adapter is detached before the lists it reads are replaced in the
                // background.
                horizontalRecycler.setAdapter(null);

            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Same build as in onCreate, on a background thread.
                categories = buildCategoryItems();
                places = buildPlaceItems();
                categoryAdapter = new CategoryAdapter(categories, places, NearbyPlaces.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The new adapter is attached on the UI thread, after the build.
                horizontalRecycler.setAdapter(categoryAdapter);
            }
        }.execute();
    }

    /**
     * Starts a search for the tapped category label and clears the map first for most labels; it
     * does nothing while locationEnabled is false.
     */
    public void searchCategory(String string) {
        // Every branch below reads LocationService.lastLocation, so the service must already hold
        // a fix.
        if (locationEnabled) {
            // Labels are compared with string resources, so the match follows the device language;
            // each branch maps its label to a place type.
            if (string.equals(getResources().getString(R.string.Airports))) {
                Log.d("onClick", "Button is Clicked");

                // Clearing the map drops every marker, so selection and placeMarkers are reset
                // with it.
                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                // The type string becomes both the URL's type parameter and the task's category,
                // which is the key used for the database lookup and the marker icon.
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "airport");
                // The task reads the map from the first element of this array.
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                // The airport type is used as the database category in PlacesReadTask.
                new PlacesReadTask("airport", null).execute(toPass);
                // show runs before onPostExecute can dismiss the dialog, because execute returns
                // at once and onPostExecute is later delivered to this same UI thread.
                progressDialog.setMessage(getResources().getString(R.string.Searchingforairports) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.ATMs))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "atm");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("atm", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.SearchingforATMs) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Banks))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "bank");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("bank", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforbanks) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.BookStore))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                // The search marker, if one was set, is removed before the new results are drawn.
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "book_store");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("book_store", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforbookstores) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Graveyard))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "cemetery");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("cemetery", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforcemetery) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Cinemas))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "movie_theater");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("movie_theater", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.SearchingCinemas) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Embassy))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "embassy");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("embassy", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforembassy) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.GasStations))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "gas_station");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("gas_station", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforgasstations) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Gyms))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "gym");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("gym", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforgyms) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.HinduTemple))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "hindu_temple");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("hindu_temple", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforhindutemples) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Hospitals))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "hospital");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("hospital", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforhospital) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Mosques))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "mosque");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("mosque", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.SearchingforMosques) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Museums))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "museum");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("museum", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingformuseums) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Parking))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "parking");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("parking", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforparking) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Parks))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "park");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("park", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforparks) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Pharmacy))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "pharmacy");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("pharmacy", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforpharmacy) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.PoliceStation))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "police");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("police", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforpolicestations) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.PostOffices))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "post_office");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("post_office", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforpostoffices) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Restaurants))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "restaurant");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("restaurant", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforrestaurants) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Schools))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "school");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("school", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforschools) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.ShoppingMalls))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "shopping_mall");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("shopping_mall", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingformalls) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Universities))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }

                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "university");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("university", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforuniversities) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.home))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }

                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "Home");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("Home", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforuniversities) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.plot))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }

                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "Plot");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("Plot", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforuniversities) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.office))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }

                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), "Office");
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask("Office", null).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searchingforuniversities) + "...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Factory))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }

                // Factory, Building, Crossing, Railway Station and Market pass their localised
                // label itself as the type and the database category.
                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), string);
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                // The label is used as the category key, so database rows must store the same
                // localised text to be found.
                new PlacesReadTask(string, null).execute(toPass);
                // These label-keyed branches show a plain message instead of a per-category one.
                progressDialog.setMessage("Searching...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Building))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }

                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), string);
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask(string, null).execute(toPass);
                progressDialog.setMessage("Searching...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Crossing))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }

                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), string);
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask(string, null).execute(toPass);
                progressDialog.setMessage("Searching...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.RailwayStation))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }

                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), string);
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask(string, null).execute(toPass);
                progressDialog.setMessage("Searching...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Market))) {
                Log.d("onClick", "Button is Clicked");

                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                if (searchMarker != null) {
                    searchMarker.remove();
                }

                String url = buildTypeSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), string);
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                new PlacesReadTask(string, null).execute(toPass);
                progressDialog.setMessage("Searching...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } else if (string.equals(getResources().getString(R.string.Others))) {

                // Others runs with an empty URL and does not clear the map or show the progress
                // dialog; onPostExecute then lists rows stored under "others".
                new PlacesReadTask("others", null).execute(map, "");
            } else if (string.equals(getResources().getString(R.string.allMarkers))) {
                // All Markers redraws every saved place from the database instead of searching.
                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();

                // Places with a bitmap get a masked icon and the rest a category icon, and each is
                // registered with its row id.
                addSavedPlaceMarkers();
            } else if (string.equals(getResources().getString(R.string.allCustomMarkers))) {
                // All Custom Markers redraws only the saved places that have a bitmap.
                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();
                // Places without a bitmap get no marker in this mode.
                addCustomMarkers();
            }

            // Whichever branch matched, the panel collapses so the results on the map are visible.
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        }
    }

    /**
     * Reverse-geocodes one point into "feature,locality,admin area,country", with empty pieces for
     * missing fields; it also sets locationEnabled to true.
     */
    public String getAddressText(double lat, double lng) {
        String addressText = "";
        String subthoroghfare = "";
        // Every address lookup enables searches, whatever the GPS state.
        locationEnabled = true;
        Geocoder geocoder = new Geocoder(this);
        try {
            // Only the first match is requested.
            List<Address> addressList = geocoder.getFromLocation(lat, lng, 1);
            // A non-empty result builds the text; an empty or null one gives the not-found string.
            if (addressList != null && addressList.size() > 0) {
                if (addressList.get(0).getAddressLine(0) != null) {
                    subthoroghfare = addressList.get(0).getAddressLine(0);
                }
                String locality = "";
                if (addressList.get(0).getLocality() != null) {
                    locality = addressList.get(0).getLocality();
                }
                String adminArea = "";
                if (addressList.get(0).getAdminArea() != null) {
                    adminArea = addressList.get(0).getAdminArea();
                }
                String country = "";
                if (addressList.get(0).getCountryName() != null) {
                    country = addressList.get(0).getCountryName();
                }
                String postal = "";
                if (addressList.get(0).getPostalCode() != null) {
                    postal = addressList.get(0).getPostalCode();
                }
                String thoroghfare = "";
                if (addressList.get(0).getFeatureName() != null) {
                    thoroghfare = addressList.get(0).getFeatureName();
                }
                // Missing fields leave empty slots: feature "12" with no locality gives
                // "12,,State,Country".
                addressText = thoroghfare + "," + locality + "," + adminArea + "," + country;
            } else {
                // The not-found string has no commas, so callers splitting on commas get it whole
                // as the first piece.
                addressText = getResources().getString(R.string.Addressnotfound);
            }
        } catch (IOException e) {
            // An I/O failure, such as no network for the geocoder, leaves the text empty.
            e.printStackTrace();
        }
        // Returns "" after an I/O failure, never null.
        return addressText;
    }

    /**
     * Writes the address of the camera centre into the marker label, cut to 25 characters.
     */
    private void updateCenterLabel() {
        // The target's string form is "lat/lng: (a,b)", so the numbers are taken from between the
        // parenthesis and comma.
        String position = String.valueOf(map.getCameraPosition().target);

        // Latitude sits between "(" and ",", longitude between "," and ")".
        double lat = Double.parseDouble(position.substring(position.indexOf("(") + 1, position.indexOf(",")));
        double lng = Double.parseDouble(position.substring(position.indexOf(",") + 1, position.indexOf(")")));
        // Runs the geocoder each time the camera stops moving.
        String addressName = getAddressText(lat, lng);
        // The label is the first address piece, a space, then the full address: "Main
        // St,City,State,Country" becomes "Main St Main St,City,State,Country".
        String address = addressName.split(",")[0] + " " + addressName;
        // substring(0, 25) throws for a label shorter than 25 characters, which sends it to the
        // fallback.
        try {
            // The example above is cut to "Main St Main St,City,Stat...".
            markerPosition.setText(address.substring(0, 25) + "...");
        } catch (Exception e) {
            markerPosition.setText("Uknown...");
        }

    }

    /**
     * Flies to the latest GPS fix at zoom 15 over 2000 ms.
     */
    private void moveToMyLocation() {

        // Before the first GPS fix the button does nothing.
        if (latestLatLng != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latestLatLng.latitude, latestLatLng.longitude), 15), 2000, null);
        }

    }

    /**
     * Static so any caller with a context and a view can close the keyboard for that view's
     * window.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Clears the query and hides the result list without touching the map.
     */
    private void onClearClicked(View v) {

        searchBox.setText("");
        resultList.setVisibility(View.INVISIBLE);

    }

    /**
     * Returns the 32 categories in grid order; the order sets each icon's row and slot, and since
     * 32 is a multiple of 4 there are 8 full rows and no partial one.
     */
    public List<CategoryItem> buildCategoryItems() {
        List<CategoryItem> items = new ArrayList<>();

        // All Markers comes first, so it sits in the first slot of row 0.
        items.add(new CategoryItem(R.drawable.ic_all_markershl_l, getResources().getString(R.string.allMarkers)));
        items.add(new CategoryItem(R.drawable.airporthd_l, getResources().getString(R.string.Airports)));
        items.add(new CategoryItem(R.drawable.atmhd_l, getResources().getString(R.string.ATMs)));
        items.add(new CategoryItem(R.drawable.bankhd_l, getResources().getString(R.string.Banks)));
        items.add(new CategoryItem(R.drawable.buldinghd_l, getResources().getString(R.string.Building)));
        items.add(new CategoryItem(R.drawable.shoppingmallhd_l, getResources().getString(R.string.BookStore)));
        items.add(new CategoryItem(R.drawable.cinemahd_l, getResources().getString(R.string.Cinemas)));
        items.add(new CategoryItem(R.drawable.crossinghd_l, getResources().getString(R.string.Crossing)));
        items.add(new CategoryItem(R.drawable.embassyhd_l, getResources().getString(R.string.Embassy)));
        items.add(new CategoryItem(R.drawable.factoryhd_l, getResources().getString(R.string.Factory)));
        items.add(new CategoryItem(R.drawable.gashd_l, getResources().getString(R.string.GasStations)));
        items.add(new CategoryItem(R.drawable.gymhd_l, getResources().getString(R.string.Gyms)));
        items.add(new CategoryItem(R.drawable.graveyardhd_l, getResources().getString(R.string.Graveyard)));
        items.add(new CategoryItem(R.drawable.templehd_l, getResources().getString(R.string.HinduTemple)));
        items.add(new CategoryItem(R.drawable.ic_home_l, getResources().getString(R.string.home)));
        items.add(new CategoryItem(R.drawable.ic_hospitalhd_l, getResources().getString(R.string.Hospitals)));
        items.add(new CategoryItem(R.drawable.markethd_l, getResources().getString(R.string.Market)));
        items.add(new CategoryItem(R.drawable.mosquehd_l, getResources().getString(R.string.Mosques)));
        items.add(new CategoryItem(R.drawable.museumhd_l, getResources().getString(R.string.Museums)));
        items.add(new CategoryItem(R.drawable.ic_office_l, getResources().getString(R.string.office)));
        items.add(new CategoryItem(R.drawable.parkinghd_l, getResources().getString(R.string.Parking)));
        items.add(new CategoryItem(R.drawable.parkhd_l, getResources().getString(R.string.Parks)));
        items.add(new CategoryItem(R.drawable.pharmacyhd_l, getResources().getString(R.string.Pharmacy)));
        items.add(new CategoryItem(R.drawable.ic_plothd_l, getResources().getString(R.string.plot)));
        items.add(new CategoryItem(R.drawable.policestationhd_l, getResources().getString(R.string.PoliceStation)));
        items.add(new CategoryItem(R.drawable.postofficehd_l, getResources().getString(R.string.PostOffices)));
        items.add(new CategoryItem(R.drawable.railwaysationhd_l, getResources().getString(R.string.RailwayStation)));
        items.add(new CategoryItem(R.drawable.resthd_l, getResources().getString(R.string.Restaurants)));
        items.add(new CategoryItem(R.drawable.schoolhd_l, getResources().getString(R.string.Schools)));
        items.add(new CategoryItem(R.drawable.shoppingmallhd_l, getResources().getString(R.string.ShoppingMalls)));
        items.add(new CategoryItem(R.drawable.schoolhd_l, getResources().getString(R.string.Universities)));
        // Others is the last item, in the last slot of row 7.
        items.add(new CategoryItem(R.drawable.markerhd_l, getResources().getString(R.string.Others)));

        return items;
    }

    /**
     * Draws a marker only for saved places that have a bitmap, using the bitmap scaled by density
     * without a mask, and registers each with its row id.
     */
    public void addCustomMarkers() {
        // Reads through the shared UI-thread database object.
        List<SavedPlace> list = database.getAllPlaces();

        for (int i = 0; i < list.size(); i++) {
            MarkerOptions markerOptions = new MarkerOptions();

            markerOptions.title(list.get(i).getName());
            markerOptions.snippet(list.get(i).getAddress());
            String position = list.get(i).getLocation();
            String mPosition = position.substring(position.indexOf("(") + 1, position.indexOf(")"));
            String[] posArray = mPosition.split(",");
            markerOptions.position(new LatLng(Double.parseDouble(posArray[0]), Double.parseDouble(posArray[1])));
            Bitmap bitmap = list.get(i).getIcon();
            // Places without a bitmap are skipped and never enter placeMarkers.
            if (bitmap != null) {

                double density = getResources().getDisplayMetrics().density;
                if (density >= 4.0) {

                    bitmap = Bitmap.createScaledBitmap(bitmap, 120,
                            120, true);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                } else if (density >= 3.0) {

                    bitmap = Bitmap.createScaledBitmap(bitmap, 72,
                            72, true);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                } else if (density >= 2.0) {

                    bitmap = Bitmap.createScaledBitmap(bitmap, 60,
                            60, true);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                } else if (density >= 1.5) {

                    bitmap = Bitmap.createScaledBitmap(bitmap, 30,
                            30, true);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                } else if (density >= 1.0) {

                    bitmap = Bitmap.createScaledBitmap(bitmap, 18,
                            18, true);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                } else {

                    // Below density 1 the icon is set to 60 pixels rather than left at its own
                    // size.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 60,
                            60, true);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                }
                // Pairs the new marker with the row id so a click on it can be deleted.
                SavedPlace place2 = new SavedPlace();
                place2.setMarker(map.addMarker(markerOptions));
                place2.setId(list.get(i).getId());
                placeMarkers.add(place2);
            }
        }
    }

    /**
     * Draws a marker for every saved place, masking places that have a bitmap and using a category
     * icon for the rest, and registers each marker with its row id in placeMarkers.
     */
    public void addSavedPlaceMarkers() {
        List<SavedPlace> list = database.getAllPlaces();

        // Each place's location text is parsed as in the saved-place grid, "(lat,lng)" between the
        // parentheses.
        for (int i = 0; i < list.size(); i++) {
            MarkerOptions markerOptions = new MarkerOptions();

            markerOptions.title(list.get(i).getName());
            markerOptions.snippet(list.get(i).getAddress());
            String position = list.get(i).getLocation();
            String mPosition = position.substring(position.indexOf("(") + 1, position.indexOf(")"));
            String[] posArray = mPosition.split(",");
            markerOptions.position(new LatLng(Double.parseDouble(posArray[0]), Double.parseDouble(posArray[1])));
            Bitmap bitmap = list.get(i).getIcon();
            // With a bitmap, the icon is masked by the "marker_mask" drawable and then scaled by
            // density.
            if (bitmap != null) {
                double density = getResources().getDisplayMetrics().density;
                if (density >= 4.0) {

                    // The mask is looked up by name at run time and decoded again for each place.
                    bitmap = Bitmap.createScaledBitmap(MapHelper.maskBitmap(bitmap, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName()))), 120,
                            120, true);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                } else if (density >= 3.0) {

                    bitmap = Bitmap.createScaledBitmap(MapHelper.maskBitmap(bitmap, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName()))), 72,
                            72, true);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                } else if (density >= 2.0) {

                    bitmap = Bitmap.createScaledBitmap(MapHelper.maskBitmap(bitmap, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName()))), 60,
                            60, true);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                } else if (density >= 1.5) {

                    bitmap = Bitmap.createScaledBitmap(MapHelper.maskBitmap(bitmap, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName()))), 30,
                            30, true);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                } else if (density >= 1.0) {

                    bitmap = Bitmap.createScaledBitmap(MapHelper.maskBitmap(bitmap, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName()))), 18,
                            18, true);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                } else {

                    // Below density 1 the masked icon is 50 pixels.
                    bitmap = Bitmap.createScaledBitmap(MapHelper.maskBitmap(bitmap, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName()))), 50,
                            50, true);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                }
            } else {
                // Without a bitmap, the icon is the category's drawable from MapHelper turned into
                // a bitmap.
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MapHelper.toBitmap(getResources().getDrawable(MapHelper.getMarkerIconRes(list.get(i).getCategory())))));
            }
            // Every drawn marker is registered, so deleteSelectedPlace can match any of them.
            SavedPlace place2 = new SavedPlace();
            place2.setMarker(map.addMarker(markerOptions));
            place2.setId(list.get(i).getId());
            placeMarkers.add(place2);
        }
    }

    public List<SavedPlace> buildPlaceItems() {
        // The database objects are changed in place: each kept place's bitmap is replaced by its
        // masked version. Places without a bitmap are left out of the returned list. It runs off
        // the UI thread while the UI thread reads through database, and each read closes its
        // connection, so it reads through a connection of its own.
        List<SavedPlace> items = new TrackDatabase(this).getAllPlaces();
        // Only places with a bitmap are added to this list.
        List<SavedPlace> filteredItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Bitmap bitmap = items.get(i).getIcon();
            if (bitmap != null) {
                items.get(i).setIcon(MapHelper.maskBitmap(bitmap, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName()))));
                filteredItems.add(items.get(i));
            }
        }

        return filteredItems;
    }

    /**
     * Builds a four-item help screen and shows it as a fragment on the back stack, so back closes
     * it and redraws the saved places.
     */
    public void showHelp() {
        WhatsNew helpView = WhatsNew.newInstance(
                new WhatsNewItem("  " + getResources().getString(R.string.Addcustomlocation), getResources().getString(R.string.ownlocationonthemap), R.drawable.ic_helpinfo_addnewplace_18),
                new WhatsNewItem("  " + getResources().getString(R.string.Sharecurrentlocation), getResources().getString(R.string.currentlocationwithyour), R.drawable.ic_helpinfo_share_18),
                new WhatsNewItem("  " + getResources().getString(R.string.deleteHelptitle), getResources().getString(R.string.deleteHelp), R.drawable.ic_helpinfo_delete_18),
                new WhatsNewItem(getResources().getString(R.string.StepstouseMyPlaces), getResources().getString(R.string.specificcategory))
        );
        // Presentation and layout options are set through the library's own enum values.
        helpView.setPresentationOption(PresentationOption.DEBUG);
        helpView.setItemLayoutOption(ItemLayoutOption.ONE);
        helpView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        helpView.setTitleText(getResources().getString(R.string.nav_Help));
        helpView.setButtonText(getResources().getString(R.string.GotIt));
        helpView.setTitleColor(ContextCompat.getColor(this, R.color.white));
        helpView.setItemContentColor(ContextCompat.getColor(this, R.color.Black));
        helpView.setButtonTextColor(ContextCompat.getColor(this, R.color.white));
        helpView.setIconColor(ContextCompat.getColor(this, R.color.white));
        // The library is told how to present itself before showFragment adds it in the meters
        // container.
        helpView.presentAutomatically(this);
        // Going through showFragment puts the help screen on the back stack that onBackPressed
        // pops.
        showFragment(helpView);

    }

    /**
     * Turns the guide text into a spannable with three inline icons and shows it in a dialog.
     */
    void setupGuideText() {

        // The string resource must contain the tokens "@111", "@222" and "@333"; a missing token
        // gives indexOf -1 and an invalid span range.
        SpannableString guideText = new SpannableString(getResources().getString(R.string.MyPlaces_help));
        Drawable addcustom = getResources().getDrawable(R.drawable.ic_addcustom_18);
        // Bounds must be set before an ImageSpan can draw the drawable at its own size.
        addcustom.setBounds(0, 0, addcustom.getIntrinsicWidth(), addcustom.getIntrinsicHeight());
        // Each token is four characters, so the span from indexOf to indexOf+4 covers exactly the
        // token and the icon takes its place.
        guideText.setSpan(new ImageSpan(addcustom, ImageSpan.ALIGN_BOTTOM), guideText.toString().indexOf("@111"), guideText.toString().indexOf("@111") + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        Drawable share = getResources().getDrawable(R.drawable.ic_help_share_18);
        share.setBounds(0, 0, share.getIntrinsicWidth(), share.getIntrinsicHeight());
        guideText.setSpan(new ImageSpan(share, ImageSpan.ALIGN_BOTTOM), guideText.toString().indexOf("@222"), guideText.toString().indexOf("@222") + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        Drawable delete = getResources().getDrawable(R.drawable.ic_help_delete_18);
        delete.setBounds(0, 0, delete.getIntrinsicWidth(), delete.getIntrinsicHeight());
        guideText.setSpan(new ImageSpan(delete, ImageSpan.ALIGN_BOTTOM), guideText.toString().indexOf("@333"), guideText.toString().indexOf("@333") + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ((LovelyInfoDialog) new LovelyInfoDialog(this, R.style.EditTextTintThemee)
                .setTopColorRes(R.color.colorPrimaryDark)
                .setNotShowAgainOptionEnabled(11)
                .setNotShowAgainOptionChecked(false)
                .setTopTitle(getResources().getString(R.string.nav_MyPlacesGuide))
                .setTopTitleColor(getResources().getColor(R.color.white))
                .setMessage(guideText)).show();
    }

    /**
     * The menu holds the custom-place, help and share items handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nearby, menu);
        return true;
    }

    /**
     * Handles the up button and the three menu items; it returns false whatever the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // Up behaves like back, so an open fragment closes before the screen does.
            case android.R.id.home:

                onBackPressed();
                break;

            // Custom mode clears the map and selection and shows the centre overlay, whose label
            // tap drops a marker at the camera centre.
            case R.id.custom:

                // The result list is hidden so it does not cover the map.
                resultList.setVisibility(View.INVISIBLE);
                // The centre overlay's label is kept current by onCameraIdle.
                markerLayout.setVisibility(View.VISIBLE);
                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                placeMarkers.clear();
                break;

            // Help opens as a back-stack fragment and the panel collapses under it.
            case R.id.help:
                showHelp();
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                break;
            // Share opens a dialog for the last fix from LocationService, passing its latitude,
            // longitude, scaled altitude and time; the fix must exist.
            case R.id.share:
                // The window background is made transparent so only the dialog's own layout shows.
                Dialog mShareDialog = new ShareLocationDialog(this, getSupportFragmentManager(),
                        LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(),
                        LocationService.lastLocation.getAltitude() * 3.28, LocationService.lastLocation.getTime());
                mShareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mShareDialog.show();
                break;
        }

        // Returns false for every item, handled or not.
        return false;
    }

    /**
     * Zooms the camera one level in with animation.
     */
    private void zoomIn() {
        map.animateCamera(CameraUpdateFactory.zoomIn());
    }

    private void zoomOut() {
        map.animateCamera(CameraUpdateFactory.zoomOut());
    }

    /**
     * Runs one search: doInBackground takes the map from its arguments, and onPostExecute on the
     * UI thread fills the result list and markers from database rows in placeCategory, or shows a
     * not-found dialog.
     */
    public class PlacesReadTask extends AsyncTask<Object, String, String> {
        /**
         * Rebuilt by each showResults call and indexed by list position in the item-click handler.
         */
        ArrayList<NearbyPlaceResult> results;
        GoogleMap map;
        /**
         * placeCategory is the database category and icon key; searchName is null for category
         * searches and holds the typed text for keyword searches.
         */
        String placeCategory, searchName;
        PlaceListAdapter adapter;

        /**
         * A keyword search passes the text with spaces removed as the category, so "city park"
         * gives category "citypark" and searchName "city park".
         */
        public PlacesReadTask(String s, String searchName) {
            placeCategory = s;

            System.out.println("Place name " + s);
            this.searchName = searchName;

        }

        /**
         * Builds the result list and category markers for places farther than minDistanceMeters
         * from the last fix; the list is filled but left hidden.
         */
        public void showResults() {
            // Rows come from the local database by category, not from the search URL.
            List<SavedPlace> list = database.getPlacesByCategory(placeCategory);

            // A list tap clears the map and shows only the tapped result, at zoom 14 with the
            // compass on.
            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // This single marker is not added to placeMarkers, so deleting it reports
                    // place data not found.
                    map.clear();
                    selectedMarker = null;
                    selectedPosition = null;
                    placeMarkers.clear();
                    // Position matches the results list passed to the adapter below.
                    NearbyPlaceResult place = results.get(position);
                    map.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(place.getLatitude()), Double.valueOf(place.getLongitude()))).title(place.getName()));
                    map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.valueOf(place.getLatitude()), Double.valueOf(place.getLongitude()))));
                    map.getUiSettings().setCompassEnabled(true);
                    // The camera jumps to the place first, then the zoom animates to 14.
                    map.animateCamera(CameraUpdateFactory.zoomTo(14.0f));

                }

            });
            // The "others" category draws its rows with the icon for "others" and ignores
            // searchName.
            if (placeCategory.equals("others")) {
                results = new ArrayList<>();
                System.out.println("check substring1 others " + list.size());
                // The first pass builds list entries only; markers are drawn in the second pass.
                for (int i = 0; i < list.size(); i++) {
                    String position = list.get(i).getLocation();
                    String mPosition = position.substring(position.indexOf("(") + 1, position.indexOf(")"));
                    System.out.println("Database Substring " + mPosition);
                    String[] posArray = mPosition.split(",");
                    String lat = posArray[0];
                    String lng = posArray[1];
                    float[] radius = new float[1];
                    // distanceBetween writes the distance in metres to radius[0], measured from
                    // the service's last fix.
                    Location.distanceBetween(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), Double.valueOf(lat), Double.valueOf(lng), radius);
                    System.out.println("Radius" + radius[0]);
                    // With minDistanceMeters at 0 only a place exactly at the fix is left out.
                    if (radius[0] > minDistanceMeters) {
                        results.add(new NearbyPlaceResult(list.get(i).getName(), list.get(i).getAddress(), lat, lng));
                    }

                }
                // The adapter is built with the application context.
                adapter = new PlaceListAdapter(results, getApplicationContext());
                resultList.setAdapter(adapter);

                // The list is filled but hidden; list taps work once something makes it visible.
                resultList.setVisibility(View.GONE);
                // Second pass: a marker with the category icon for each kept row, registered with
                // its id for delete.
                for (int i = 0; i < list.size(); i++) {
                    System.out.println("Database I was here");

                    String position = list.get(i).getLocation();
                    String mPosition = position.substring(position.indexOf("(") + 1, position.indexOf(")"));
                    System.out.println("Database Substring " + mPosition);
                    String[] posArray = mPosition.split(",");
                    double lat = Double.parseDouble(posArray[0]);
                    double lng = Double.parseDouble(posArray[1]);
                    LatLng latLng = new LatLng(lat, lng);
                    System.out.println("Database Split position" + latLng);
                    float[] radius = new float[1];
                    Location.distanceBetween(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), lat, lng, radius);
                    System.out.println("Radius" + radius);

                    if (radius[0] > minDistanceMeters) {
                        SavedPlace place2 = new SavedPlace();
                        // Markers go onto the map stored by doInBackground, which is the
                        // activity's map passed in by the caller.
                        place2.setMarker(this.map.addMarker(new MarkerOptions()

                                .position(latLng)
                                .title(list.get(i).getName())
                                .icon(BitmapDescriptorFactory.fromBitmap(MapHelper.toBitmap(getResources()
                                        .getDrawable(MapHelper.getMarkerIconRes(this.placeCategory)))))));
                        place2.setId(list.get(i).getId());
                        placeMarkers.add(place2);
                    }

                }
            } else {
                // Keyword and named-category searches: name matches are listed first, then
                // category matches.
                results = new ArrayList<>();
                // Only a keyword search adds rows matched by name; the same place can be listed
                // twice if it also has the category.
                if (searchName != null) {

                    for (int i = 0; i < database.getPlacesByName(searchName).size(); i++) {
                        String position = database.getPlacesByName(searchName).get(i).getLocation();
                        String mPosition = position.substring(position.indexOf("(") + 1, position.indexOf(")"));
                        System.out.println("Database Substring " + mPosition);
                        String[] posArray = mPosition.split(",");
                        String lat = posArray[0];
                        String lng = posArray[1];
                        float[] radius = new float[1];
                        Location.distanceBetween(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), Double.valueOf(lat), Double.valueOf(lng), radius);
                        System.out.println("Radius" + radius[0]);
                        if (radius[0] > minDistanceMeters) {
                            results.add(new NearbyPlaceResult(database.getPlacesByName(searchName).get(i).getName(), database.getPlacesByName(searchName).get(i).getAddress(), lat, lng));
                        }

                    }
                }
                System.out.println("check substring1 " + list.size());
                // Category matches follow the name matches in results, so list positions count the
                // name matches first.
                for (int i = 0; i < list.size(); i++) {
                    String position = list.get(i).getLocation();
                    String mPosition = position.substring(position.indexOf("(") + 1, position.indexOf(")"));
                    System.out.println("Database Substring " + mPosition);
                    String[] posArray = mPosition.split(",");
                    String lat = posArray[0];
                    String lng = posArray[1];
                    float[] radius = new float[1];
                    Location.distanceBetween(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), Double.valueOf(lat), Double.valueOf(lng), radius);
                    System.out.println("Radius" + radius[0]);
                    // Same distance rule as the name matches.
                    if (radius[0] > minDistanceMeters) {
                        results.add(new NearbyPlaceResult(list.get(i).getName(), list.get(i).getAddress(), lat, lng));
                    }

                }
                // The list shows name matches then category matches, in that order.
                adapter = new PlaceListAdapter(results, getApplicationContext());
                resultList.setAdapter(adapter);

                // Hidden as in the "others" branch.
                resultList.setVisibility(View.GONE);

                if (searchName != null) {
                    System.out.println("Searched Markers " + database.getPlacesByName(searchName).size());
                    for (int i = 0; i < database.getPlacesByName(searchName).size(); i++) {
                        System.out.println("Searched Markers " + database.getPlacesByName(searchName).get(i).getName());
                        String position = database.getPlacesByName(searchName).get(i).getLocation();
                        String mPosition = position.substring(position.indexOf("(") + 1, position.indexOf(")"));
                        System.out.println("Database Substring " + mPosition);
                        String[] posArray = mPosition.split(",");
                        double lat = Double.parseDouble(posArray[0]);
                        double lng = Double.parseDouble(posArray[1]);
                        LatLng latLng = new LatLng(lat, lng);
                        System.out.println("Database Split position" + latLng);
                        float[] radius = new float[1];
                        Location.distanceBetween(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), lat, lng, radius);
                        System.out.println("Radius" + radius[0]);

                        if (!(radius[0] > minDistanceMeters)) {
                            System.out.println("No place");

                        }

                    }
                }

                // Markers are drawn only for category rows; name matches appear only in the list.
                for (int i = 0; i < list.size(); i++) {
                    System.out.println("Database I was here");

                    String position = list.get(i).getLocation();
                    String mPosition = position.substring(position.indexOf("(") + 1, position.indexOf(")"));
                    System.out.println("Database Substring " + mPosition);
                    String[] posArray = mPosition.split(",");
                    double lat = Double.parseDouble(posArray[0]);
                    double lng = Double.parseDouble(posArray[1]);
                    LatLng latLng = new LatLng(lat, lng);
                    System.out.println("Database Split position" + latLng);
                    float[] radius = new float[1];
                    Location.distanceBetween(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), lat, lng, radius);
                    System.out.println("Radius" + radius);

                    // Each kept row gets a category-icon marker registered with its id, as in the
                    // "others" branch.
                    if (radius[0] > minDistanceMeters) {
                        SavedPlace place2 = new SavedPlace();
                        place2.setMarker(this.map.addMarker(new MarkerOptions()

                                .position(latLng)
                                .title(list.get(i).getName())
                                .icon(BitmapDescriptorFactory.fromBitmap(MapHelper.toBitmap(getResources()
                                        .getDrawable(MapHelper.getMarkerIconRes(this.placeCategory)))))));
                        place2.setId(list.get(i).getId());
                        placeMarkers.add(place2);
                    }

                }
            }
        }

        /**
         * Reads the map from the first argument and returns null, so onPostExecute takes one of
         * its null-result branches.
         */
        @Override
        protected String doInBackground(Object... inputObj) {

            try {
                Log.d("GetNearbyPlacesData", "doInBackground entered");

                // A first argument that is not a GoogleMap is logged and leaves map null.
                map = (GoogleMap) inputObj[0];

            } catch (Exception e) {
                Log.d("GooglePlacesReadTask", e.toString());
            }
            // Returning null is what routes every finished task into the database lookups in
            // onPostExecute.
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground and decides between listing results and a
         * not-found dialog.
         */
        @Override
        protected void onPostExecute(String result) {
            // Dismisses the shared dialog whether or not this search showed it, as with Others.
            progressDialog.dismiss();
            Log.d("GooglePlacesReadTask", "onPostExecute Entered");
            System.out.println("Place " + searchName);
            // A keyword search needs at least one row by name and one by category before results
            // are shown.
            if (result == null && searchName != null) {

                // Both lookups hit the database again; showResults then reads the category rows a
                // third time.
                if (database.getPlacesByName(searchName).size() > 0 && database.getPlacesByCategory(placeCategory).size() > 0) {
                    System.out.println("called");
                    showResults();
                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(NearbyPlaces.this, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle(getResources().getString(R.string.Sorry))
                            .setMessage(getResources().getString(R.string.Nonearbyplacefound))
                            .setCancelable(true);

                    builder.create().show();
                }

            } else if (result == null && searchName == null) {
                // A category search needs at least one row in that category.
                if (database.getPlacesByCategory(placeCategory).size() > 0) {
                    System.out.println("called");
                    showResults();
                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(NearbyPlaces.this, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle(getResources().getString(R.string.Sorry))
                            .setMessage(getResources().getString(R.string.Nonearbyplacefound))
                            .setCancelable(true);

                    builder.create().show();
                }

            }
        }

    }

    /**
     * Drops a draggable marker at the camera centre and opens the place fragment for it.
     */
    private void showCenterMarker() {
        // The centre overlay is hidden once its point becomes a real marker.
        markerLayout.setVisibility(View.GONE);
        // The camera target's string is parsed the same way as in updateCenterLabel.
        String position = String.valueOf(map.getCameraPosition().target);

        double lat = Double.parseDouble(position.substring(position.indexOf("(") + 1, position.indexOf(",")));
        double lng = Double.parseDouble(position.substring(position.indexOf(",") + 1, position.indexOf(")")));
        Log.i("center _lat", String.valueOf(lat));
        Log.i("center _longi", String.valueOf(lng));

        LatLng markerPosition = new LatLng(lat, lng);
        MarkerOptions markerOptions = new MarkerOptions();
        // Anchored at the icon's middle, so the icon's centre sits on the camera centre.
        markerOptions.position(markerPosition).anchor(0.5f, 0.5f).title("Point 1").draggable(true).icon(BitmapDescriptorFactory.defaultMarker());
        Marker marker = map.addMarker(markerOptions);
        // The fragment is given this activity and opened through showPlaceFragment, which
        // reverse-geocodes the marker.
        PlaceInfoFragment placeInfoFragment = new PlaceInfoFragment(NearbyPlaces.this);
        showPlaceFragment(placeInfoFragment, marker);
    }

    /**
     * Only with locationEnabled does the tap drop a marker; otherwise the GPS check runs and may
     * show the settings prompt.
     */
    private void onMarkerPositionClicked(View view) {
        if (locationEnabled) {
            runOnUiThread(() -> showCenterMarker());
        } else {
            checkGpsEnabled();
        }
    }

    /**
     * Requests the map from the fragment in the layout; onMapReady receives it later on the main
     * thread.
     */
    private void initMap() {

        // The fragment must be in the layout under R.id.map when this runs, since the result is
        // used without a null check.
        SupportMapFragment mapFragment = (com.google.android.gms.maps.SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Only after this callback does the map field become non-null.
        mapFragment.getMapAsync(NearbyPlaces.this);

    }

    /**
     * Finds the row id for the selected marker in placeMarkers and, after a confirmation, deletes
     * that row and removes the marker.
     */
    private void deleteSelectedPlace() {
        if (selectedMarker != null) {
            // Linear search; markers not registered in placeMarkers, such as the deep-link marker
            // or a list-tap marker, fall through to the not-found toast.
            for (int i = 0; i < placeMarkers.size(); i++) {
                // Marker equality identifies the same marker on the map.
                if (selectedMarker.equals(placeMarkers.get(i).getMarker())) {
                    // The dialog asks first. Only Yes removes the database row, and then the
                    // marker and its placeMarkers entry.
                    final SavedPlace selectedPlace = placeMarkers.get(i);
                    // The dialog is shown without blocking, so the method returns while the user
                    // decides.
                    new androidx.appcompat.app.AlertDialog.Builder(NearbyPlaces.this)
                            .setTitle(getResources().getString(R.string.deleteplace))
                            .setMessage(getResources().getString(R.string.deleteplacemsg))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The marker and its entry are removed only if the database
                                    // reports the delete succeeded.
                                    if (database.deletePlace(selectedPlace.getId())) {
                                        selectedMarker.remove();
                                        placeMarkers.remove(selectedPlace);
                                        Toast.makeText(NearbyPlaces.this, "Deleted Place Sucessfully", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(NearbyPlaces.this, getResources().getString(R.string.errordeleting), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                    // Returning here stops the loop and skips the not-found toast.
                    return;
                }
            }
            // The not-found toast appends the number of registered markers to the message.
            Toast.makeText(NearbyPlaces.this, getResources().getString(R.string.placedatanotfound) + placeMarkers.size(), Toast.LENGTH_SHORT).show();
        } else {
            // No marker has been clicked since the last map reset.
            Toast.makeText(NearbyPlaces.this, getResources().getString(R.string.pleaseselectaplacetodelete), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records the clicked marker and its position for the share and delete buttons.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        selectedPosition = marker.getPosition();
        selectedMarker = marker;

        // Returning false leaves the map's default handling in place, which shows the info window
        // and centres the marker.
        return false;
    }

    /**
     * Runs a keyword search for the search box text after recording it in the saved-search counts.
     */
    private void onSearchClicked(View v) {
        // The keyboard is closed first so the results on the map are not covered.
        hideKeyboard(NearbyPlaces.this, v);

        // Same internet prompt as in onCreate, except that its Wi-Fi button does not reset the
        // map.
        if (!isNetworkAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NearbyPlaces.this, R.style.AppCompatAlertDialogStyle);

            builder.setMessage(getResources().getString(R.string.needinternet))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ConnecttoWIFI), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.ConnecttoMobileData), new DialogInterface.OnClickListener() {
                        private void openDataUsageSettings() {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                            startActivity(intent);
                        }

                        public void onClick(final DialogInterface dialog, final int id) {
                            new Thread(() -> openDataUsageSettings()).start();
                        }
                    })
                    .setNeutralButton(getResources().getString(R.string.Quit), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();

            alert.show();
        } else {
            System.out.println("Auto " + searchBox.getText().toString());
            // An empty query shows a toast and changes nothing.
            if (searchBox.getText().toString().isEmpty()) {
                Toast.makeText(NearbyPlaces.this, getResources().getString(R.string.EnterLocation), Toast.LENGTH_LONG).show();
            } else {

                // The map and selection are reset before the search, as in the category searches.
                map.clear();
                selectedMarker = null;
                selectedPosition = null;
                placeMarkers.clear();

                // name keeps its spaces for the name lookup; newName drops them for the URL and
                // the category key.
                String name = searchBox.getText().toString();
                // "city park" becomes "citypark".
                String newName = name.replaceAll(" ", "");
                // Searches are counted under the text with spaces removed; with no saved searches
                // the first one starts at 1.
                if (database.getAllSearches().size() == 0) {
                    System.out.println("Search Result NO MATCH SIZE ZERO " + searchBox.getText().toString());
                    database.insertSearch(new KeyValue(searchBox.getText().toString().replace(" ", ""), 1));
                } else {
                    System.out.println("Search Result " + database.getAllSearches().size());
                    boolean matchFound = false;
                    // Scans every saved search without stopping early; any equal key marks a
                    // match.
                    for (int i = 0; i < database.getAllSearches().size(); i++) {
                        System.out.println("Search for loop " + ((KeyValue) database.getAllSearches().get(i)).getName());
                        if (searchBox.getText().toString().replace(" ", "").equals(((KeyValue) database.getAllSearches().get(i)).getName())) {
                            matchFound = true;
                        }
                    }

                    // A new key is saved with count 1.
                    if (!matchFound) {
                        database.insertSearch(new KeyValue(searchBox.getText().toString().replace(" ", ""), 1));
                        System.out.println("Search Result NO MATCH " + searchBox.getText().toString());
                    } else {
                        System.out.println("Search Result MATCH " + searchBox.getText().toString());
                        // A repeated key has its count raised by one: a second "city park" stores
                        // "citypark" with 2.
                        int s = database.getSearchByResult(searchBox.getText().toString().replace(" ", "")).getValue() + 1;
                        database.updateSearchCount(new KeyValue(searchBox.getText().toString().replace(" ", ""), s));
                        System.out.println("Search Result MATCH " + s);
                    }
                }
                System.out.println("Substring " + name);
                // Built around the service's last fix, which must exist.
                String url = buildTextSearchUrl(LocationService.lastLocation.getLatitude(), LocationService.lastLocation.getLongitude(), newName);
                Object[] toPass = new Object[2];
                toPass[0] = map;
                toPass[1] = url;
                Log.d("onClick", redactKey(url));

                // newName becomes the category key and name the name lookup in PlacesReadTask.
                new PlacesReadTask(newName, name).execute(toPass);
                progressDialog.setMessage(getResources().getString(R.string.Searching) + "......");
                // Unlike category searches, this dialog cannot be cancelled; it closes in
                // onPostExecute.
                progressDialog.setCancelable(false);
                progressDialog.show();

            }

        }
    }

    /**
     * Runs the delete flow; the delete button reaches it through runOnUiThread.
     */
    private void runDeleteSelectedPlace() {
        deleteSelectedPlace();
    }

    /**
     * Stops the deep-link service and the GPS updates before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        // Only deep-link launches started the service, so only they stop it.
        if (Intent.ACTION_VIEW.equals(action)) {
            Intent serviceIntent = new Intent(this, LocationService.class);
            stopService(serviceIntent);
        }
        // GPS updates requested in onCreate stop with the screen.
        locationManager.removeUpdates(this);

        // super is called last, after this screen's own cleanup.
        super.onDestroy();
    }

    /**
     * Stops the service while the screen is not in the foreground, for deep-link launches.
     */
    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("onPause");
        // onResume starts it again, so the service runs only while this screen is visible.
        if (Intent.ACTION_VIEW.equals(action)) {
            Intent serviceIntent = new Intent(this, LocationService.class);
            stopService(serviceIntent);
        }
    }

    /**
     * Reports the screen to analytics and restarts the deep-link service.
     */
    @Override
    public void onResume() {
        // Analytics is called before super.onResume; analytics was set in onCreate, which always
        // runs first.
        analytics.setCurrentScreen(this, "My Places", NearbyPlaces.class.getClass().getSimpleName());
        super.onResume();
        System.out.println("onResume");
        // startService on a service that is already running delivers a new start command rather
        // than creating a second instance, so the start in onCreate and this one do not stack.
        if (Intent.ACTION_VIEW.equals(action)) {
            Intent serviceIntent = new Intent(this, LocationService.class);
            startService(serviceIntent);
        }

    }

    /**
     * Receives GPS fixes requested in onCreate.
     */
    @Override
    public void onLocationChanged(Location location) {

        // Only the coordinates are kept; moveToMyLocation reads them.
        latestLatLng = new LatLng(location.getLatitude(), location.getLongitude());

    }

    /**
     * Receives the map, configures it, places the deep-link marker, draws all saved places and
     * picks where to point the camera.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before the permission check so the field is set even when the rest is skipped.
        map = googleMap;

        // Without both permissions denied check, a screen lacking fine and coarse permission gets
        // no listeners, no markers and no camera move.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Marker clicks set the selection that share and delete use.
        map.setOnMarkerClickListener(this);
        // The built-in location layer and its button stay off; this screen uses its own button and
        // latestLatLng.
        map.setMyLocationEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        // Each time the camera stops, the centre label is geocoded again.
        map.setOnCameraIdleListener(this::onCameraIdle);
        // Only deep-link launches carry the data parsed below.
        if (Intent.ACTION_VIEW.equals(action)) {

            // The deep-link data is split on "=" and the second piece is read as "name,lat,lng".
            // For example, "...?q=Home_Base,12.5,77.25" gives the title "Home Base" at 12.5,
            // 77.25. A link with no "=", fewer than three comma parts or no numbers there gets
            // no marker. Text after a second "=" is ignored.
            try {
                String url = String.valueOf(intent.getData());
                System.out.println("Link" + url);
                String parts[] = url.split("=");
                String data = parts[1];
                String parts2[] = data.split(",");
                String name = parts2[0];
                String latlat = parts2[1];
                String lnglng = parts2[2];
                System.out.println("Link Lat" + latlat);
                System.out.println("Link Lon" + lnglng);

                // Camera flies to the link's point at zoom 14.
                LatLng latLng = new LatLng(Double.valueOf(latlat), Double.valueOf(lnglng));
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                MarkerOptions markerOptions = new MarkerOptions();
                // Underscores in the name become spaces, and the snippet is the reverse-geocoded
                // address.
                markerOptions.position(latLng).title(name.replace("_", " ")).snippet(getAddressText(Double.valueOf(latlat), Double.valueOf(lnglng)));
                map.addMarker(markerOptions);
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                // the screen opens without the link's marker
            }
        }
        // Saved places are drawn for every launch, deep link or not.
        addSavedPlaceMarkers();
        // Coordinates passed as "lati" and "longi" extras decide where the camera starts; each
        // defaults to 0 when missing.
        double latitude = getIntent().getDoubleExtra("lati", 0);
        double longitude = getIntent().getDoubleExtra("longi", 0);
        // Both values must be non-zero, so a point with latitude or longitude exactly 0 falls back
        // to the last known location.
        if (latitude != 0 && longitude != 0) {

            // Zoom 15 over 10 ms.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15), 10, null);
            Log.d("myplaces", "locationfound");
        } else {
            Log.d("myplaces", "location not found");
            // Falls back to the fused provider's last known location.
            try {
                fetchLastLocation();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Called by the map whenever the camera stops moving.
     */
    @Override
    public void onCameraIdle() {
        // Already on the UI thread, so the label update runs at once.
        runOnUiThread(() -> updateCenterLabel());
    }

    /**
     * Builds a place-search URL around a point with the keyword parameter, the search radius and
     * the assembled API key.
     */
    private String buildTextSearchUrl(double latitude, double longitude, String placeName) {
        // The base address comes from ApiKeys.
        StringBuilder googlePlacesUrl = new StringBuilder(ApiKeys.mapsApiBase() + "/maps/api/place/search/json?");
        googlePlacesUrl.append("location=" + latitude + "," + longitude);
        googlePlacesUrl.append("&radius=" + searchRadius);
        // The keyword is appended as given, not URL-encoded; callers pass it with spaces removed.
        googlePlacesUrl.append("&keyword=" + placeName);
        googlePlacesUrl.append("&sensor=true");
        // The key is put together from three parts and is the last parameter, which redactKey
        // relies on.
        googlePlacesUrl.append("&key=" + ApiKeys.keyPart1 + ApiKeys.keyPart2 + ApiKeys.keyPart3);
        String url = googlePlacesUrl.toString();
        Log.d("getUrl", redactKey(url));
        return url;
    }

    /**
     * Same as the keyword URL but with a type parameter; the label-keyed categories pass their
     * localised label as the type.
     */
    private String buildTypeSearchUrl(double latitude, double longitude, String typeName) {
        StringBuilder googlePlacesUrl = new StringBuilder(ApiKeys.mapsApiBase() + "/maps/api/place/search/json?");
        googlePlacesUrl.append("location=" + latitude + "," + longitude);
        googlePlacesUrl.append("&radius=" + searchRadius);
        // The type is appended without URL-encoding.
        googlePlacesUrl.append("&type=" + typeName);
        googlePlacesUrl.append("&sensor=true");
        googlePlacesUrl.append("&key=" + ApiKeys.keyPart1 + ApiKeys.keyPart2 + ApiKeys.keyPart3);
        String url = googlePlacesUrl.toString();
        Log.d("getUrl", redactKey(url));
        return url;
    }

    // Cuts the API key off a URL before it is logged
    private static String redactKey(String url) {
        // Everything from "&key=" onward is dropped: "...&sensor=true&key=XYZ" logs as
        // "...&sensor=true", and a URL without a key is returned unchanged.
        int keyIndex = url.indexOf("&key=");
        return keyIndex < 0 ? url : url.substring(0, keyIndex);
    }

    /**
     * Loads saved place names for the search box's suggestions.
     */
    private void loadSearchSuggestions() {
        placeNames = database.getPlaceNames();
    }

    /**
     * Runs when the AdDialog finishes: shows the interstitial, clears the shared ad flag and logs
     * a select-content analytics event.
     */
    private void onAdFinished() {
        // The interstitial was checked as loaded before the AdDialog was shown.
        LandingActivity.getInstance().fbInterstitialAd.show();

        LandingActivity.getInstance().adShowing = false;
        // Event parameters name the item, its category and its content type.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "ShowOnNearByPlaces");
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Method");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "LandingPageFB");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

    }
}
