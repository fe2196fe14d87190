/*
 * Runs the settings screen: it loads each saved option from the private "Settings"
 * SharedPreferences file into checkboxes and radio groups, and writes every later change straight
 * back with a synchronous commit. Reads go through prefs and all writes go through the single
 * editor, and both point at the same file, so a value committed by one handler is seen by the next
 * read. The speed-range row opens one of four near-identical dialogs, chosen by the stored travel
 * mode; each dialog takes five integer thresholds and saves them only when they rise strictly.
 * Each group's saved state is put back on screen before its change listener is attached, so
 * loading the screen never writes anything back.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.Settings;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import base.BaseActivity;

/**
 * Activity that owns the whole settings screen. All widget wiring happens in onCreate, and the
 * dialogs are built fresh each time the speed-range row is tapped.
 */
public class setting extends BaseActivity {

    /**
     * tag prefixes log lines about values the user has just changed, while logPrefix prefixes log
     * lines about values read back from storage.
     */
    String tag = "Settings";
    String logPrefix = "Shared Prefrence";
    /**
     * Each string holds the choice last loaded or picked in its group. The stored preference is
     * the real source: showModeRangeDialog reads "mode" from prefs into currentMode rather than
     * trusting travelMode.
     */
    String drivingMode, travelMode,currentMode, speedUnit, tempUnit, elevationMode, locUnit;
    /**
     * Opened on the same "Settings" file as the editor. It must be set before the init methods and
     * the range dialogs run, because they all read through it.
     */
    SharedPreferences prefs;
    /**
     * One editor serves every handler on the screen. Each handler follows its puts with commit(),
     * so no change waits for another.
     */
    SharedPreferences.Editor editor;
    CheckBox showLatLongBox, showMarkersBox,measurementBox;
    /**
     * Boxed copies of the two checkbox flags. getBoolean returns a primitive, which is autoboxed
     * here.
     */
    Boolean showLatLong, showMarkers;
    /**
     * Row whose tap opens the threshold dialog for the current travel mode.
     */
    LinearLayout speedRangeLayout;
    /**
     * Set in onCreate and used in onResume. The activity lifecycle runs onCreate first, so the
     * field is filled by the time onResume uses it.
     */
    FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Builds the screen in a fixed order: inflate the layout and set up the action bar, wire the
     * checkbox click handlers, open the preferences, restore every control from storage, then
     * attach the radio-group listeners. Restoring before attaching listeners keeps the load from
     * triggering writes or language changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_settings);
        // Shows the up arrow in the action bar. Its tap arrives as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.nav_Settings));
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        speedRangeLayout = findViewById(R.id.speed_range);

        // The dialog is not built here; showModeRangeDialog reads the stored mode at tap time and
        // picks which dialog to show.
        speedRangeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showModeRangeDialog();
            }
        });

        showLatLongBox = findViewById(R.id.show_lat_long);

        showMarkersBox = findViewById(R.id.show_markers);

        measurementBox = findViewById(R.id.measurement);

        // These click handlers use editor, which is only assigned further down this method. That
        // works because a click callback can only run after onCreate has returned.
        measurementBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // By the time onClick runs, the box has already toggled, so isChecked gives the
                // new state. Ticking the box stores true under "measurement", and unticking it
                // stores false.
                if(measurementBox.isChecked()){
                    editor.putBoolean("measurement", true);
                    editor.commit();

                } else {
                    editor.putBoolean("measurement", false);
                    editor.commit();
                }
            }
        });

        showMarkersBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saves the new state of the markers box under "show_markers". The key must keep
                // this exact spelling to match the read further down.
                if(showMarkersBox.isChecked()){
                    Log.i(tag + " show_markers", "true");
                    editor.putBoolean("show_markers", true);
                    editor.commit();

                } else {
                    Log.i(tag + " show_markers", "false");
                    editor.putBoolean("show_markers", false);
                    editor.commit();
                }
            }
        });

        showLatLongBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // "ShowLatLong" is mixed case, unlike most keys here. SharedPreferences keys are
                // case-sensitive, so every reader must use this spelling.
                if(showLatLongBox.isChecked()){
                    Log.i(tag + " ShowLatLong", "true");
                    editor.putBoolean("ShowLatLong",true);
                    editor.commit();

                } else {
                    Log.i(tag + " ShowLatLong", "false");
                    editor.putBoolean("ShowLatLong", false);
                    editor.commit();
                }
            }
        });

        // Opens the file in MODE_PRIVATE, and prefs below opens the same file name. Values
        // committed through this editor are therefore visible to later reads through prefs.
        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        editor = settings.edit();
        if(editor == null) {
            editor.putBoolean("ShowLatLong", false); // Storing boolean - true/false
            editor.putBoolean("show_markers", false); // Storing boolean - true/false
            editor.putBoolean("measurement", false); // Storing boolean - true/false
            editor.putInt("range1_cycle", 8); // Storing integer
            editor.putInt("range2_cycle", 20); // Storing integer
            editor.putInt("range3_cycle", 32); // Storing integer
            editor.putInt("range4_cycle", 44); // Storing integer
            editor.putInt("range5_cycle", 56); // Storing integer
            editor.putInt("range1_low_speed", 26); // Storing integer
            editor.putInt("range2_low_speed", 65); // Storing integer
            editor.putInt("range3_low_speed", 104); // Storing integer
            editor.putInt("range4_low_speed", 143); // Storing integer
            editor.putInt("range5_low_speed", 182); // Storing integer
            editor.putInt("range1_high_speed", 45); // Storing integer
            editor.putInt("range2_high_speed", 113); // Storing integer
            editor.putInt("range3_high_speed", 182); // Storing integer
            editor.putInt("range4_high_speed", 250); // Storing integer
            editor.putInt("range5_high_speed", 318); // Storing integer
            editor.putInt("range1_flying", 156); // Storing integer
            editor.putInt("range2_flying", 390); // Storing integer
            editor.putInt("range3_flying", 624); // Storing integer
            editor.putInt("range4_flying", 858); // Storing integer
            editor.putInt("range5_flying", 1092); // Storing integer
            editor.putString("loc_unit","lat_long");
            editor.putString("mode","low_speed");
            editor.putString("speed_unit","km/h");
            editor.putString("driving_mode","rural");
            editor.putString("temp_unit", "celsius");
            editor.putString("elevation", "place_marker");
            editor.putString("language", "en");
            editor.commit(); // commit changes
        }

        // Keeps its own reference to the same file for all reads on this screen and in the
        // dialogs.
        prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // A missing key falls back to false, which leaves the box unticked. Calling setChecked on
        // a CheckBox does not fire its OnClickListener, so restoring here writes nothing back.
        showLatLong = prefs.getBoolean("ShowLatLong",false);
        Log.i(logPrefix + " ShowLatLong", String.valueOf(showLatLong));
        if(showLatLong) {
            showLatLongBox.setChecked(true);
        } else {
            showLatLongBox.setChecked(false);
        }

        showMarkers = prefs.getBoolean("show_markers",false);
        Log.i(logPrefix + " show_markers", String.valueOf(showMarkers));
        if(showMarkers) {
            showMarkersBox.setChecked(true);
        } else {
            showMarkersBox.setChecked(false);
        }

        // Read straight into the box without keeping a field, with the same false fallback as the
        // other flags.
        if(prefs.getBoolean("measurement",false)) {
            measurementBox.setChecked(true);
        } else {
            measurementBox.setChecked(false);
        }

        // Each init method reads its own key, ticks the matching button and then attaches its
        // listener. The groups and keys don't overlap, so the order of these calls does not change
        // the result.
        initLocUnit();

        initTravelMode();

        initDrivingMode();

        initSpeedUnit();

        initTempUnit();

        initElevation();

        // Eight language buttons share one group, so checking one unchecks the others.
        RadioGroup langrg= findViewById(R.id.lang);
        RadioButton eng = findViewById(R.id.eng);
        RadioButton hi= findViewById(R.id.hindi);
        RadioButton arabi= findViewById(R.id.arabi);
        RadioButton es= findViewById(R.id.espanol);
        RadioButton pt= findViewById(R.id.purt);
        RadioButton ur= findViewById(R.id.urdu);
        RadioButton de= findViewById(R.id.deut);
        RadioButton fr= findViewById(R.id.fran);
        // Defaults to "en" when nothing is stored. A stored code outside the eight tested here
        // leaves no button checked.
        String language = prefs.getString("language", "en");
        if(language.equals("en")){
            eng.setChecked(true);
        }else if(language.equals("hi")){
            hi.setChecked(true);
        }else if(language.equals("ar")){
            arabi.setChecked(true);
        }else if(language.equals("es"))
        {
            es.setChecked(true);
        }else if(language.equals("pt")){
            pt.setChecked(true);
        }else if(language.equals("ur")){
            ur.setChecked(true);
        }else if(language.equals("de")){
            de.setChecked(true);
        }else if(language.equals("fr")){
            fr.setChecked(true);
        }

        // Attached only after the stored language is shown. A setChecked call inside a RadioGroup
        // that already had a listener would run changeLanguage and a commit during the load.
        langrg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case hands its code to changeLanguage first and then stores it under
                // "language". Switching on R.id values needs them to be compile-time constants, as
                // they are in an application module.
                switch(checkedId){

                    case R.id.eng:
                        changeLanguage("en");
                        editor.putString("language","en");
                        editor.commit();
                        break;
                    case R.id.hindi:
                        changeLanguage("hi");
                        editor.putString("language","hi");
                        editor.commit();
                        break;
                    case R.id.arabi:
                        changeLanguage("ar");
                        editor.putString("language","ar");
                        editor.commit();
                        break;
                    case R.id.espanol:
                        changeLanguage("es");
                        editor.putString("language","es");
                        editor.commit();
                        break;
                    case R.id.purt:
                        changeLanguage("pt");
                        editor.putString("language","pt");
                        editor.commit();
                        break;
                    case R.id.urdu:
                        changeLanguage("ur");
                        editor.putString("language","ur");
                        editor.commit();
                        break;
                    case R.id.deut:
                        changeLanguage("de");
                        editor.putString("language","de");
                        editor.commit();
                        break;
                    case R.id.fran:
                        changeLanguage("fr");
                        editor.putString("language","fr");
                        editor.commit();
                        break;
                    // An id that matches none of the eight buttons leaves both the language and
                    // the stored value unchanged.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Loads "speed_unit" and accepts "km/h", "mi/h" or "knots", with "km/h" as the default when
     * the key is absent. Any other stored string leaves all three buttons unchecked.
     */
    private void initSpeedUnit() {
        RadioGroup speedgrp = findViewById(R.id.speedradio);
        final RadioButton kmh = findViewById(R.id.kmh);
        final RadioButton mih = findViewById(R.id.mih);
        final RadioButton knh = findViewById(R.id.knh);
        speedUnit = prefs.getString("speed_unit", "km/h");
        Log.i(logPrefix + " Speed unit", speedUnit);
        if(speedUnit.equals("km/h")) {
            kmh.setChecked(true);
        } else if(speedUnit.equals("mi/h")) {
            mih.setChecked(true);
        }
        else if(speedUnit.equals("knots")) {
            knh.setChecked(true);
        }
        // Each case updates the field and stores one of the three strings that the restore code
        // above compares against. For the knots button that stored string is "knots".
        speedgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Re-checking the button that was just selected has no effect, since it is already
                // checked when the group reports it.
                switch (checkedId)
                {
                    case R.id.kmh:
                        kmh.setChecked(true);
                        speedUnit = "km/h";
                        editor.putString("speed_unit","km/h");
                        Log.i(tag + " speed_unit", "km/h");
                        editor.commit();
                        break;
                    case R.id.mih:
                        mih.setChecked(true);
                        speedUnit = "mi/h";
                        editor.putString("speed_unit","mi/h");
                        Log.i(tag + " speed_unit", "mi/h");
                        editor.commit();
                        break;
                    case R.id.knh:
                        knh.setChecked(true);
                        speedUnit = "kn/h";
                        editor.putString("speed_unit","knots");
                        Log.i(tag + " speed_unit", "knots");
                        editor.commit();
                        break;
                }
            }
        });
    }

    /**
     * Loads "elevation", which is either "place_marker" (the default) or "enter_lat_long". The
     * listener stores whichever option the user picks.
     */
    private void initElevation() {

        RadioGroup elegrp = findViewById(R.id.elevation);
        final RadioButton place_marker = findViewById(R.id.place_marker);
        final RadioButton enter_lat_long = findViewById(R.id.enter_lat_long);
        elevationMode = prefs.getString("elevation", "place_marker");
        Log.i(logPrefix + " elevation", elevationMode);
        if(elevationMode.equals("place_marker")) {
            place_marker.setChecked(true);
        } else if(elevationMode.equals("enter_lat_long")) {
            enter_lat_long.setChecked(true);
        }
        // Attached after the restore above, so showing the saved option does not re-commit it.
        elegrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.place_marker:
                        place_marker.setChecked(true);
                        elevationMode = "place_marker";
                        editor.putString("elevation","place_marker");
                        Log.i(tag + " elevation", "place_marker");
                        editor.commit();
                        break;
                    case R.id.enter_lat_long:
                        enter_lat_long.setChecked(true);
                        elevationMode = "enter_lat_long";
                        editor.putString("elevation", "enter_lat_long");
                        Log.i(tag + " elevation", "enter_lat_long");
                        editor.commit();
                        break;
                }
            }
        });
    }

    /**
     * Loads "temp_unit", one of "celsius" (the default), "fahrenheit" or "kelvin". Each choice is
     * then stored under the same string it is restored from.
     */
    private void initTempUnit() {
        RadioGroup temepgrp = findViewById(R.id.tempertureradio);
        final RadioButton celsius = findViewById(R.id.celsius);
        final RadioButton fahrenheit = findViewById(R.id.fahrenheit);
        final RadioButton kelvin = findViewById(R.id.kelvin);
        tempUnit = prefs.getString("temp_unit", "celsius");
        Log.i(logPrefix + " temp_unit", tempUnit);
        if(tempUnit.equals("celsius")) {
            celsius.setChecked(true);
        } else if(tempUnit.equals("fahrenheit")) {
            fahrenheit.setChecked(true);
        }
        else if(tempUnit.equals("kelvin")) {
            kelvin.setChecked(true);
        }
        // A selection updates tempUnit and commits the matching string at once, so leaving the
        // screen never loses a change.
        temepgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.celsius:
                        celsius.setChecked(true);
                        tempUnit = "celsius";
                        editor.putString("temp_unit","celsius");
                        Log.i(tag + " temp_unit", "celsius");
                        editor.commit();
                        break;
                    case R.id.fahrenheit:
                        fahrenheit.setChecked(true);
                        tempUnit = "fahrenheit";
                        editor.putString("temp_unit","fahrenheit");
                        Log.i(tag + " temp_unit", "fahrenheit");
                        editor.commit();
                        break;
                    case R.id.kelvin:
                        kelvin.setChecked(true);
                        tempUnit = "kelvin";
                        editor.putString("temp_unit","kelvin");
                        Log.i(tag + " temp_unit", "kelvin");
                        editor.commit();
                        break;
                }
            }
        });
    }

    /**
     * Loads "driving_mode", one of "highway", "rural" or "urban", with "rural" used when nothing
     * is stored. Unlike the unit groups, this listener does not re-check the button itself.
     */
    private void initDrivingMode() {
        RadioGroup drivingmode = findViewById(R.id.driving_mode);
        final RadioButton highway = findViewById(R.id.highway);
        final RadioButton rural = findViewById(R.id.rural);
        final RadioButton urban = findViewById(R.id.urban);
        drivingMode = prefs.getString("driving_mode", "rural");
        Log.i(logPrefix + " driving_mode", drivingMode);
        if(drivingMode.equals("highway")) {
            highway.setChecked(true);
        } else if(drivingMode.equals("rural")) {
            rural.setChecked(true);
        }
        else if(drivingMode.equals("urban")) {
            urban.setChecked(true);
        }
        // Every change is committed at once under "driving_mode", using the same three strings
        // checked during restore.
        drivingmode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.highway:
                        drivingMode = "highway";
                        editor.putString("driving_mode","highway");
                        Log.i(tag + " driving_mode", "highway");
                        editor.commit();
                        break;
                    case R.id.rural:
                        drivingMode = "rural";
                        editor.putString("driving_mode","rural");
                        Log.i(tag + " driving_mode", "rural");
                        editor.commit();
                        break;
                    case R.id.urban:
                        drivingMode = "urban";
                        editor.putString("driving_mode","urban");
                        Log.i(tag + " driving_mode", "urban");
                        editor.commit();
                        break;
                }
            }
        });
    }

    /**
     * Loads "mode", one of six travel modes, with "low_speed" as the default. This stored value is
     * what showModeRangeDialog later uses to pick the threshold dialog.
     */
    private void initTravelMode() {
        RadioGroup rg = findViewById(R.id.radio);
        final RadioButton cycle = findViewById(R.id.cycle);
        final RadioButton walking = findViewById(R.id.walking);
        final RadioButton lowdrive = findViewById(R.id.low_driving);
        final RadioButton highdrive = findViewById(R.id.high_driving);
        final RadioButton flying = findViewById(R.id.flying);
        final RadioButton boat = findViewById(R.id.boat);
        travelMode = prefs.getString("mode", "low_speed");
        Log.i(logPrefix + " Driving mode", travelMode);
        if(travelMode.equals("walking")) {
            walking.setChecked(true);
        } else if(travelMode.equals("cycle")) {
            cycle.setChecked(true);
        }
        else if(travelMode.equals("low_speed")) {
            lowdrive.setChecked(true);
        }
        else if(travelMode.equals("high_speed")) {
            highdrive.setChecked(true);
        }
        else if(travelMode.equals("flying")) {
            flying.setChecked(true);
        }
        else if(travelMode.equals("boat")) {
            boat.setChecked(true);
        }
        // Because each change commits immediately, a tap on the speed-range row right after
        // switching modes reads the new mode from prefs and opens the matching dialog.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.walking:
                        travelMode = "walking";
                        editor.putString("mode","walking");
                        Log.i(tag + " mode", "walking");
                        editor.commit();
                        break;
                    case R.id.cycle:
                        travelMode = "cycle";
                        editor.putString("mode","cycle");
                        Log.i(tag + " mode", "cycle");
                        editor.commit();
                        break;
                    case R.id.low_driving:
                        travelMode = "low_speed";
                        editor.putString("mode","low_speed");
                        Log.i(tag + " mode", "low_speed");
                        editor.commit();
                        break;
                    case R.id.high_driving:
                        travelMode = "high_speed";
                        editor.putString("mode","high_speed");
                        Log.i(tag + " mode", "high_speed");
                        editor.commit();
                        break;
                    case R.id.flying:
                        travelMode = "flying";
                        editor.putString("mode","flying");
                        Log.i(tag + " mode", "flying");
                        editor.commit();
                        break;
                    // Stores "boat", which is the string both the restore chain and
                    // showModeRangeDialog compare against.
                    case R.id.boat:
                        travelMode = "boating";
                        editor.putString("mode","boat");
                        Log.i(tag + " mode", "boat");
                        editor.commit();
                        break;
                }
            }
        });
    }

    /**
     * Loads "loc_unit", one of "lat_long" (the default), "dms", "utm" or "mgrs". The listener
     * stores the new choice but does not update locUnit, so that field keeps the value read at
     * load.
     */
    private void initLocUnit() {
        RadioGroup rg = findViewById(R.id.group);
        final RadioButton lat_long = findViewById(R.id.lat_long);
        final RadioButton dms = findViewById(R.id.dms);
        final RadioButton utm = findViewById(R.id.utm);
        final RadioButton mgrs = findViewById(R.id.mgrs);
        locUnit = prefs.getString("loc_unit", "lat_long");
        Log.i(logPrefix + " loc_unit", locUnit);
        if(locUnit.equals("lat_long")) {
            lat_long.setChecked(true);
        } else if(locUnit.equals("dms")) {
            dms.setChecked(true);
        }
        else if(locUnit.equals("utm")) {
            utm.setChecked(true);

        }
        else if(locUnit.equals("mgrs")) {
            mgrs.setChecked(true);
        }
        // Each case commits its format string, and a later reload restores the same button from
        // it.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.lat_long:
                        lat_long.setChecked(true);
                        editor.putString("loc_unit", "lat_long");
                        Log.i(tag + " loc_unit", "lat_long");
                        editor.commit();
                        break;
                    case R.id.dms:
                        dms.setChecked(true);
                        editor.putString("loc_unit","dms");
                        Log.i(tag + " loc_unit", "dms");
                        editor.commit();
                        break;
                    case R.id.utm:
                        utm.setChecked(true);
                        editor.putString("loc_unit","utm");
                        Log.i(tag + " loc_unit", "utm");
                        editor.commit();
                        break;
                    case R.id.mgrs:
                        mgrs.setChecked(true);
                        editor.putString("loc_unit","mgrs");
                        Log.i(tag + " loc_unit", "mgrs");
                        editor.commit();
                        break;
                }
            }
        });
    }

    /**
     * Sends the action-bar up arrow to onBackPressed. The method returns false for every item,
     * whether or not it was the home item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Sends each stored mode to a dialog. "walking" and "cycle" both use the cycle dialog and
     * share the range*_cycle keys. "low_speed" and "high_speed" each have their own dialog.
     * "flying" and "boat" both use the flying dialog and share the range*_flying keys. Any other
     * stored value opens nothing. The label passed in only changes the title text.
     */
    private void showModeRangeDialog() {
        currentMode = prefs.getString("mode", "low_speed");
        Log.i(logPrefix + " getCurrentPoint Driving mode", travelMode);
        if(currentMode.equals("walking")) {
            showCycleRangeDialog("walking");
        } else if(currentMode.equals("cycle")) {
            showCycleRangeDialog("cycling");
        }
        else if(currentMode.equals("low_speed")) {
            showLowSpeedRangeDialog("low speed drving");
        }
        else if(currentMode.equals("high_speed")) {
            showHighSpeedRangeDialog("high speed driving");
        }
        else if(currentMode.equals("flying")) {
            showFlyingRangeDialog("flying");
        }
        else if(currentMode.equals("boat")) {
            showFlyingRangeDialog("boating");
        }
    }

    /**
     * Builds a title-less dialog from the shared speedrange layout, showing five numeric fields
     * with the stored cycle thresholds as hints (8, 20, 32, 44 and 56 when nothing is stored). OK
     * validates and saves the values, and Cancel closes the dialog without writing.
     */
    private void showCycleRangeDialog(String mode) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.speedrange);

        final EditText range1 = dialog.findViewById(R.id.range1);
        // A number input type brings up a numeric keyboard, which keeps the typed text to digits
        // for the parseInt calls below.
        range1.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range2 =  dialog.findViewById(R.id.range2);
        range2.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range3 = dialog.findViewById(R.id.range3);
        range3.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range4 = dialog.findViewById(R.id.range4);
        range4.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range5 =  dialog.findViewById(R.id.range5);
        range5.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView speedRangeMode = dialog.findViewById(R.id.speed_range_mode);
        // The title is the localized prefix followed by the mode label in upper case; for example,
        // "walking" becomes "WALKING" after the prefix.
        speedRangeMode.setText(getResources().getString(R.string.SelectedTrackingMode)+mode.toUpperCase());
        TextView ok = dialog.findViewById(R.id.ok);
        TextView cancel = dialog.findViewById((R.id.cancel));
        final TextView warning = dialog.findViewById(R.id.warning);
        // The stored value appears only as a hint, not as text. To keep a value unchanged, the
        // user must still type it, since an empty field fails validation.
        range1.setHint(String.valueOf(prefs.getInt("range1_cycle", Integer.parseInt("8"))));
        Log.i(logPrefix + " range1_cycle", String.valueOf(prefs.getInt("range1_cycle", Integer.parseInt("8"))));
        range2.setHint(String.valueOf(prefs.getInt("range2_cycle", Integer.parseInt("20"))));
        Log.i(logPrefix + " range2_cycle", String.valueOf(prefs.getInt("range2_cycle", Integer.parseInt("20"))));
        range3.setHint(String.valueOf(prefs.getInt("range3_cycle", Integer.parseInt("32"))));
        Log.i(logPrefix + " range3_cycle", String.valueOf(prefs.getInt("range3_cycle", Integer.parseInt("32"))));
        range4.setHint( String.valueOf(prefs.getInt("range4_cycle", Integer.parseInt("44"))));
        Log.i(logPrefix + " range4_cycle", String.valueOf(prefs.getInt("range4_cycle", Integer.parseInt("44"))));
        range5.setHint(String.valueOf(prefs.getInt("range5_cycle", Integer.parseInt("56"))));
        Log.i(logPrefix + " range5_cycle", String.valueOf(prefs.getInt("range5_cycle", Integer.parseInt("56"))));
        // Checks in three steps: every field must be non-empty, and the five values must rise
        // strictly. Only then are they written.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides any warning from an earlier attempt, so the warning only ever reflects the
                // latest press of OK.
                if(warning.getVisibility() == View.VISIBLE) {
                    warning.setVisibility(View.INVISIBLE);
                }
                if(range1 != null && range2 != null && range3 != null && range4 != null && range5 != null) {
                    // If any of the five fields is empty, the warning is shown, all fields are
                    // cleared and nothing is stored.
                    if(!range1.getText().toString().isEmpty() && !range2.getText().toString().isEmpty()
                            && !range3.getText().toString().isEmpty() && !range4.getText().toString().isEmpty()
                            && !range5.getText().toString().isEmpty()) {
                        int r1 = Integer.parseInt(range1.getText().toString());
                        int r2 = Integer.parseInt(range2.getText().toString());
                        int r3 = Integer.parseInt(range3.getText().toString());
                        int r4 = Integer.parseInt(range4.getText().toString());
                        int r5 = Integer.parseInt(range5.getText().toString());
                        // The values must rise strictly. For example, 8, 20, 32, 44, 56 passes,
                        // but 8, 20, 20, 44, 56 fails because 20 < 20 is false. Equal neighbours
                        // are therefore rejected as well as descending ones.
                        if(r1 < r2 && r2 < r3 && r3 < r4 && r4 < r5) {
                            editor.putInt("range1_cycle", r1);
                            Log.i(tag + " range1_cycle", String.valueOf(r1));
                            editor.putInt("range2_cycle", r2);
                            Log.i(tag + " range2_cycle", String.valueOf(r2));
                            editor.putInt("range3_cycle", r3);
                            Log.i(tag + " range3_cycle", String.valueOf(r3));
                            editor.putInt("range4_cycle", r4);
                            Log.i(tag + " range4_cycle", String.valueOf(r4));
                            editor.putInt("range5_cycle", r5);
                            Log.i(tag + " range5_cycle", String.valueOf(r5));
                            // All five puts go out in this one commit, so a saved set of
                            // thresholds is never half-updated.
                            editor.commit();
                            // The dialog closes only on success. On any failure it stays open so
                            // the user can try again.
                            dialog.dismiss();
                        } else {
                            // Clearing the fields makes the hints visible again, showing the last
                            // stored thresholds next to the warning.
                            warning.setVisibility(View.VISIBLE);
                            range1.setText("");
                            range2.setText("");
                            range3.setText("");
                            range4.setText("");
                            range5.setText("");
                        }
                    } else {
                        warning.setVisibility(View.VISIBLE);
                        range1.setText("");
                        range2.setText("");
                        range3.setText("");
                        range4.setText("");
                        range5.setText("");
                    }
                } else {
                    warning.setVisibility(View.VISIBLE);
                    range1.setText("");
                    range2.setText("");
                    range3.setText("");
                    range4.setText("");
                    range5.setText("");
                }
            }
        });
        // Cancel only dismisses the dialog. Typed values are dropped, and the editor receives no
        // puts here.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Both buttons are wired before the dialog is shown, so there is no moment when OK is
        // visible but does nothing.
        dialog.show();
    }

    /**
     * Same flow as the cycle dialog, applied to the range*_flying keys, which the flying and boat
     * modes share. The fallback hints are 156, 390, 624, 858 and 1092.
     */
    private void showFlyingRangeDialog(String mode) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.speedrange);

        final EditText range1 = dialog.findViewById(R.id.range1);
        range1.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range2 = dialog.findViewById(R.id.range2);
        range2.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range3 = dialog.findViewById(R.id.range3);
        range3.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range4 = dialog.findViewById(R.id.range4);
        range4.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range5 = dialog.findViewById(R.id.range5);
        range5.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView speedRangeMode = dialog.findViewById(R.id.speed_range_mode);
        speedRangeMode.setText(getResources().getString(R.string.SelectedTrackingMode)+mode.toUpperCase());
        TextView ok = dialog.findViewById(R.id.ok);
        TextView cancel = dialog.findViewById((R.id.cancel));
        final TextView warning = dialog.findViewById(R.id.warning);
        // The getInt fallback applies only when a key has never been stored; once OK has saved
        // values, the hints show those values instead.
        range1.setHint(String.valueOf(prefs.getInt("range1_flying", Integer.parseInt("156"))));
        Log.i(logPrefix + " range1_flying", String.valueOf(prefs.getInt("range1_flying", Integer.parseInt("156"))));
        range2.setHint(String.valueOf(prefs.getInt("range2_flying", Integer.parseInt("390"))));
        Log.i(logPrefix + " range2_flying", String.valueOf(prefs.getInt("range2_flying", Integer.parseInt("390"))));
        range3.setHint(String.valueOf(prefs.getInt("range3_flying", Integer.parseInt("624"))));
        Log.i(logPrefix + " range3_flying", String.valueOf(prefs.getInt("range3_flying", Integer.parseInt("624"))));
        range4.setHint(String.valueOf(prefs.getInt("range4_flying", Integer.parseInt("858"))));
        Log.i(logPrefix + " range4_flying", String.valueOf(prefs.getInt("range4_flying", Integer.parseInt("858"))));
        range5.setHint(String.valueOf(prefs.getInt("range5_flying", Integer.parseInt("1092"))));
        Log.i(logPrefix + " range5_flying", String.valueOf(prefs.getInt("range5_flying", Integer.parseInt("1092"))));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(warning.getVisibility() == View.VISIBLE) {
                    warning.setVisibility(View.INVISIBLE);
                }
                if (range1 != null && range2 != null && range3 != null && range4 != null && range5 != null) {
                    if (!range1.getText().toString().isEmpty() && !range2.getText().toString().isEmpty()
                            && !range3.getText().toString().isEmpty() && !range4.getText().toString().isEmpty()
                            && !range5.getText().toString().isEmpty()) {
                        int r1 = Integer.parseInt(range1.getText().toString());
                        int r2 = Integer.parseInt(range2.getText().toString());
                        int r3 = Integer.parseInt(range3.getText().toString());
                        int r4 = Integer.parseInt(range4.getText().toString());
                        int r5 = Integer.parseInt(range5.getText().toString());
                        // With the default figures, 156 < 390 < 624 < 858 < 1092 passes. Typing
                        // 156, 390, 300, 858, 1092 fails at 390 < 300 and clears every field.
                        if (r1 < r2 && r2 < r3 && r3 < r4 && r4 < r5) {
                            editor.putInt("range1_flying", r1);
                            Log.i(tag + " range1_flying", String.valueOf(r1));
                            editor.putInt("range2_flying", r2);
                            Log.i(tag + " range2_flying", String.valueOf(r2));
                            editor.putInt("range3_flying", r3);
                            Log.i(tag + " range3_flying", String.valueOf(r3));
                            editor.putInt("range4_flying", r4);
                            Log.i(tag + " range4_flying", String.valueOf(r4));
                            editor.putInt("range5_flying", r5);
                            Log.i(tag + " range5_flying", String.valueOf(r5));
                            // Commits the five flying thresholds together before the dialog
                            // closes.
                            editor.commit();
                            dialog.dismiss();
                        } else {
                            warning.setVisibility(View.VISIBLE);
                            range1.setText("");
                            range2.setText("");
                            range3.setText("");
                            range4.setText("");
                            range5.setText("");

                        }
                    } else {
                        warning.setVisibility(View.VISIBLE);
                        range1.setText("");
                        range2.setText("");
                        range3.setText("");
                        range4.setText("");
                        range5.setText("");
                    }
                } else {
                    warning.setVisibility(View.VISIBLE);
                    range1.setText("");
                    range2.setText("");
                    range3.setText("");
                    range4.setText("");
                    range5.setText("");
                }
            }
        });
        // Closes the dialog and leaves the stored flying thresholds as they were.
        cancel.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick (View view){
            dialog.dismiss();

        }
    }

    );
        dialog.show();
}

    /**
     * Same flow applied to the range*_high_speed keys, with fallback hints of 45, 113, 182, 250
     * and 318.
     */
    private void showHighSpeedRangeDialog(String mode) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.speedrange);

        final EditText range1 = dialog.findViewById(R.id.range1);
        range1.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range2 = dialog.findViewById(R.id.range2);
        range2.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range3 = dialog.findViewById(R.id.range3);
        range3.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range4 = dialog.findViewById(R.id.range4);
        range4.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range5 = dialog.findViewById(R.id.range5);
        range5.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView speedRangeMode = dialog.findViewById(R.id.speed_range_mode);
        speedRangeMode.setText(getResources().getString(R.string.SelectedTrackingMode)+mode.toUpperCase());
        TextView ok = dialog.findViewById(R.id.ok);
        TextView cancel = dialog.findViewById((R.id.cancel));
        final TextView warning = dialog.findViewById(R.id.warning);
        range1.setHint(String.valueOf(prefs.getInt("range1_high_speed", Integer.parseInt("45"))));
        Log.i(logPrefix + " range1_high_speed", String.valueOf(prefs.getInt("range1_high_speed", Integer.parseInt("45"))));
        range2.setHint(String.valueOf(prefs.getInt("range2_high_speed", Integer.parseInt("113"))));
        Log.i(logPrefix + " range2_high_speed", String.valueOf(prefs.getInt("range2_high_speed", Integer.parseInt("113"))));
        range3.setHint(String.valueOf(prefs.getInt("range3_high_speed", Integer.parseInt("182"))));
        Log.i(logPrefix + " range3_high_speed", String.valueOf(prefs.getInt("range3_high_speed", Integer.parseInt("182"))));
        range4.setHint(String.valueOf(prefs.getInt("range4_high_speed", Integer.parseInt("250"))));
        Log.i(logPrefix + " range4_high_speed", String.valueOf(prefs.getInt("range4_high_speed", Integer.parseInt("250"))));
        range5.setHint(String.valueOf(prefs.getInt("range5_high_speed", Integer.parseInt("318"))));
        Log.i(logPrefix + " range5_high_speed", String.valueOf(prefs.getInt("range5_high_speed", Integer.parseInt("318"))));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(warning.getVisibility() == View.VISIBLE) {
                    warning.setVisibility(View.INVISIBLE);
                }
                if (range1 != null && range2 != null && range3 != null && range4 != null && range5 != null) {
                    if (!range1.getText().toString().isEmpty() && !range2.getText().toString().isEmpty()
                            && !range3.getText().toString().isEmpty() && !range4.getText().toString().isEmpty()
                            && !range5.getText().toString().isEmpty()) {
                        int r1 = Integer.parseInt(range1.getText().toString());
                        int r2 = Integer.parseInt(range2.getText().toString());
                        int r3 = Integer.parseInt(range3.getText().toString());
                        int r4 = Integer.parseInt(range4.getText().toString());
                        int r5 = Integer.parseInt(range5.getText().toString());
                        // Entering 45, 113, 182, 250, 250 fails at the last comparison, since 250
                        // < 250 is false. The dialog then shows the warning and keeps the old
                        // values.
                        if (r1 < r2 && r2 < r3 && r3 < r4 && r4 < r5) {
                            editor.putInt("range1_high_speed", r1);
                            Log.i(tag + " range1_high_speed", String.valueOf(r1));
                            editor.putInt("range2_high_speed", r2);
                            Log.i(tag + " range2_high_speed", String.valueOf(r2));
                            editor.putInt("range3_high_speed", r3);
                            Log.i(tag + " range3_high_speed", String.valueOf(r3));
                            editor.putInt("range4_high_speed", r4);
                            Log.i(tag + " range4_high_speed", String.valueOf(r4));
                            editor.putInt("range5_high_speed", r5);
                            Log.i(tag + " range5_high_speed", String.valueOf(r5));
                            // Saves all five high-speed thresholds in one commit, and only after
                            // the ordering check has passed.
                            editor.commit();
                            dialog.dismiss();
                        } else {
                            warning.setVisibility(View.VISIBLE);
                            range1.setText("");
                            range2.setText("");
                            range3.setText("");
                            range4.setText("");
                            range5.setText("");
                        }
                    }  else {
                        warning.setVisibility(View.VISIBLE);
                        range1.setText("");
                        range2.setText("");
                        range3.setText("");
                        range4.setText("");
                        range5.setText("");
                    }
                } else {
                    warning.setVisibility(View.VISIBLE);
                    range1.setText("");
                    range2.setText("");
                    range3.setText("");
                    range4.setText("");
                    range5.setText("");
                }
            }
        });
        // Cancel closes the dialog without touching the high-speed keys.
        cancel.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick (View view){
            dialog.dismiss();

        }
    }

    );
        dialog.show();
}

    /**
     * Same flow applied to the range*_low_speed keys, with fallback hints of 26, 65, 104, 143 and
     * 182. The low-speed mode, which is also the default travel mode, opens this dialog.
     */
    private void showLowSpeedRangeDialog(String mode) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.speedrange);

        final EditText range1 = dialog.findViewById(R.id.range1);
        range1.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range2 = dialog.findViewById(R.id.range2);
        range2.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range3 = dialog.findViewById(R.id.range3);
        range3.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range4 = dialog.findViewById(R.id.range4);
        range4.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText range5 = dialog.findViewById(R.id.range5);
        range5.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView speedRangeMode = dialog.findViewById(R.id.speed_range_mode);
        speedRangeMode.setText(getResources().getString(R.string.SelectedTrackingMode)+mode.toUpperCase());
        TextView ok = dialog.findViewById(R.id.ok);
        TextView cancel = dialog.findViewById((R.id.cancel));
        final TextView warning = dialog.findViewById(R.id.warning);
        range1.setHint(String.valueOf(prefs.getInt("range1_low_speed", Integer.parseInt("26"))));
        Log.i(logPrefix + " range1_low_speed", String.valueOf(prefs.getInt("range1_low_speed", Integer.parseInt("26"))));
        range2.setHint(String.valueOf(prefs.getInt("range2_low_speed", Integer.parseInt("65"))));
        Log.i(logPrefix + " range2_low_speed", String.valueOf(prefs.getInt("range2_low_speed", Integer.parseInt("65"))));
        range3.setHint(String.valueOf(prefs.getInt("range3_low_speed", Integer.parseInt("104"))));
        Log.i(logPrefix + " range3_low_speed", String.valueOf(prefs.getInt("range3_low_speed", Integer.parseInt("104"))));
        range4.setHint(String.valueOf(prefs.getInt("range4_low_speed", Integer.parseInt("143"))));
        Log.i(logPrefix + " range4_low_speed", String.valueOf(prefs.getInt("range4_low_speed", Integer.parseInt("143"))));
        range5.setHint(String.valueOf(prefs.getInt("range5_low_speed", Integer.parseInt("182"))));
        Log.i(logPrefix + " range5_low_speed", String.valueOf(prefs.getInt("range5_low_speed", Integer.parseInt("182"))));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(warning.getVisibility() == View.VISIBLE) {
                    warning.setVisibility(View.INVISIBLE);
                }
                if (range1 != null && range2 != null && range3 != null && range4 != null && range5 != null) {
                    if (!range1.getText().toString().isEmpty() && !range2.getText().toString().isEmpty()
                            && !range3.getText().toString().isEmpty() && !range4.getText().toString().isEmpty()
                            && !range5.getText().toString().isEmpty()) {
                        int r1 = Integer.parseInt(range1.getText().toString());
                        int r2 = Integer.parseInt(range2.getText().toString());
                        int r3 = Integer.parseInt(range3.getText().toString());
                        int r4 = Integer.parseInt(range4.getText().toString());
                        int r5 = Integer.parseInt(range5.getText().toString());
                        // With the defaults, 26 < 65 < 104 < 143 < 182 passes. Typing 26, 10, 104,
                        // 143, 182 fails at 26 < 10 and resets the fields.
                        if (r1 < r2 && r2 < r3 && r3 < r4 && r4 < r5) {
                            editor.putInt("range1_low_speed", r1);
                            Log.i(tag + " range1_low_speed", String.valueOf(r1));
                            editor.putInt("range2_low_speed", r2);
                            Log.i(tag + " range2_low_speed", String.valueOf(r2));
                            editor.putInt("range3_low_speed", r3);
                            Log.i(tag + " range3_low_speed", String.valueOf(r3));
                            editor.putInt("range4_low_speed", r4);
                            Log.i(tag + " range4_low_speed", String.valueOf(r4));
                            editor.putInt("range5_low_speed", r5);
                            Log.i(tag + " range5_low_speed", String.valueOf(r5));
                            // One commit stores all five low-speed thresholds at once.
                            editor.commit();
                            dialog.dismiss();
                        } else {
                            warning.setVisibility(View.VISIBLE);
                            range1.setText("");
                            range2.setText("");
                            range3.setText("");
                            range4.setText("");
                            range5.setText("");
                        }
                    } else {
                        warning.setVisibility(View.VISIBLE);
                        range1.setText("");
                        range2.setText("");
                        range3.setText("");
                        range4.setText("");
                        range5.setText("");
                    }
                } else {
                    warning.setVisibility(View.VISIBLE);
                    range1.setText("");
                    range2.setText("");
                    range3.setText("");
                    range4.setText("");
                    range5.setText("");
                }
            }
        });
        // Closes the dialog and keeps the stored low-speed thresholds.
        cancel.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick (View view){
            dialog.dismiss();

        }
    }

    );
        dialog.show();
    }

    /**
     * Reports this screen to Firebase Analytics under the name "Setting Screen" each time the
     * activity comes to the foreground, before handing on to the base class.
     */
    @Override
    public void onResume() {
        mFirebaseAnalytics.setCurrentScreen(this, "Setting Screen", setting.class.getClass().getSimpleName());
        super.onResume();
    }
}
