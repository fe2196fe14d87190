/*
 * Shows a start dialog over the map activity that lets the user pick a travel mode and then start
 * tracking or leave. The mode is read from and written to the "Settings" preferences under "mode",
 * the same key the location tracker may overwrite with "high_speed". onCreate inflates the layout
 * and wires both buttons. It then stores a preference editor in a field and only then calls
 * initModeSelection, whose listener commits through that editor. Save stamps the activity with the
 * current time, asks it to schedule the track start and dismisses; cancel returns to the home
 * screen and finishes the activity.
 */
package app.map.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.HomeScreenActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

public class TrackingDialog extends Dialog {

    String logTag = "trackingDialog";
    SharedPreferences preferences;
    /**
     * Last mode read or chosen; the radio listener updates it alongside the stored preference.
     */
    String mode;
    MapsActivityForMaps activity;
    /**
     * Assigned in onCreate before initModeSelection; the radio listener writes through it.
     */
    Editor editor;

    /**
     * Keeps the map activity to reach its preferences, progress bar and fields, and to start
     * another screen or finish it.
     */
    public TrackingDialog(MapsActivityForMaps act) {
        super(act);
        activity = act;
    }

    /**
     * Needs the dialog layout inflated first. A missing key falls back to "low_speed", and a
     * stored value matching none of the six strings leaves every button unchecked.
     */
    public void initModeSelection() {

        RadioGroup radio = findViewById(R.id.radio);
        RadioButton cycle = findViewById(R.id.cycle);
        RadioButton walking = findViewById(R.id.walking);
        RadioButton low_driving = findViewById(R.id.low_driving);
        RadioButton high_driving = findViewById(R.id.high_driving);
        RadioButton airplain = findViewById(R.id.flying);
        RadioButton boat = findViewById(R.id.boat);

        preferences = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        mode = preferences.getString("mode", "low_speed");

        Log.i(logTag + " Driving mode", mode);

        if (mode.equals("walking")) {
            walking.setChecked(true);
        } else if (mode.equals("cycle")) {
            cycle.setChecked(true);
        } else if (mode.equals("low_speed")) {
            low_driving.setChecked(true);
        } else if (mode.equals("high_speed")) {
            high_driving.setChecked(true);
        } else if (mode.equals("flying")) {
            airplain.setChecked(true);
        } else if (mode.equals("boat")) {
            boat.setChecked(true);
        }

        // Installed after the initial setChecked, so restoring the stored choice does not write it
        // back. Each choice is committed at once; the boat button stores "boat", the string
        // matched above, while the field gets "boating".
        radio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.walking:
                        mode = "walking";
                        editor.putString("mode", "walking");
                        Log.i(logTag + " mode", "walking");
                        editor.commit();
                        break;
                    case R.id.cycle:
                        mode = "cycle";
                        editor.putString("mode", "cycle");
                        Log.i(logTag + " mode", "cycle");
                        editor.commit();
                        break;
                    case R.id.low_driving:
                        mode = "low_speed";
                        editor.putString("mode", "low_speed");
                        Log.i(logTag + " mode", "low_speed");
                        editor.commit();
                        break;
                    case R.id.high_driving:
                        mode = "high_speed";
                        editor.putString("mode", "high_speed");
                        Log.i(logTag + " mode", "high_speed");
                        editor.commit();
                        break;
                    case R.id.flying:
                        mode = "flying";
                        editor.putString("mode", "flying");
                        Log.i(logTag + " mode", "flying");
                        editor.commit();
                        break;
                    case R.id.boat:
                        mode = "boating";
                        editor.putString("mode", "boat");
                        Log.i(logTag + " mode", "boat");
                        editor.commit();
                        break;
                }

            }
        });


    }

    /**
     * requestWindowFeature has to run before setContentView, and the view lookups below need the
     * inflated layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Enter Your Track Name");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.template_dialog);
        // The back key cannot close the dialog; one of the two buttons has to.
        setCancelable(false);
        final Button save = findViewById(R.id.SaveNow);
        Button can = findViewById(R.id.can);

        can.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the home screen with backchk set, closes the dialog, then finishes the map
                // activity.
                Intent intent = new Intent(activity, HomeScreenActivity.class);
                intent.putExtra("backchk", true);
                activity.startActivity(intent);
                cancel();
                activity.finish();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The stored timestamp and the scheduled start come from two separate clock reads,
                // so they can differ by a few milliseconds.
                activity.trackTimestamp = System.currentTimeMillis() + "";

                activity.scheduleTrackStart(System.currentTimeMillis() + "");

                // Makes the activity's progress bar visible before the dialog closes.
                activity.progressBar.setVisibility(View.VISIBLE);

                if (activity.progressBar.getVisibility() == View.INVISIBLE) {
                    if (activity.currentLatitude == null || activity.currentLongitude == null) {
                        activity.progressBar.setVisibility(View.VISIBLE);
                    }
                    Log.i("Progress Bar", "Thread start");
                }

                dismiss();
            }
        });

        // Kept in a field because the radio listener installed by initModeSelection commits
        // through it.
        Editor ed = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor = ed;
        if (editor == null) {

            editor.putBoolean("ShowLatLong", false);
            editor.putBoolean("show_markers", false);
            editor.putBoolean("measurement", false);

            // Cycle, low speed, high speed and flying each get five increasing integer thresholds,
            // range1 to range5.
            editor.putInt("range1_cycle", 8);
            editor.putInt("range2_cycle", 20);
            editor.putInt("range3_cycle", 32);
            editor.putInt("range4_cycle", 44);
            editor.putInt("range5_cycle", 56);

            editor.putInt("range1_low_speed", 26);
            editor.putInt("range2_low_speed", 65);
            editor.putInt("range3_low_speed", 104);
            editor.putInt("range4_low_speed", 143);
            editor.putInt("range5_low_speed", 182);

            editor.putInt("range1_high_speed", 45);
            editor.putInt("range2_high_speed", 113);
            editor.putInt("range3_high_speed", 182);
            editor.putInt("range4_high_speed", 250);
            editor.putInt("range5_high_speed", 318);

            editor.putInt("range1_flying", 156);
            editor.putInt("range2_flying", 390);
            editor.putInt("range3_flying", 624);
            editor.putInt("range4_flying", 858);
            editor.putInt("range5_flying", 1092);

            editor.putString("loc_unit", "lat_long");
            // The default "low_speed" matches the fallback initModeSelection uses when the key is
            // missing.
            editor.putString("mode", "low_speed");
            editor.putString("speed_unit", "km/h");
            editor.putString("driving_mode", "rural");
            editor.putString("temp_unit", "celsius");
            editor.putString("elevation", "place_marker");
            editor.putString("language", "en");
            editor.commit();
        }
        // Runs last, once the layout and the editor field are both in place.
        initModeSelection();
    }


}
