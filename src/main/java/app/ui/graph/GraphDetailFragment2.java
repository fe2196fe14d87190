/*
 * Shows a recorded track as two line charts, speed and height, whose x axis spans either the total
 * distance or the total time, depending on the "measurement" setting. Both charts read points from
 * one shared values array, so each load method must run directly before its build method:
 * loadSpeedValues then buildSpeedChart, then loadHeightValues then buildHeightChart. Touching a
 * point on either chart looks up an address for that point off the UI thread and shows it with the
 * point's speed, altitude and time. Four arrow buttons and a three-state toggle set the zoom type
 * on both charts together, and the buttons also step the zoom level.
 */
package app.ui.graph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import lecho.lib.hellocharts.gesture.ZoomType;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;

import com.velritia.trackassistant.GPStrackingprofiling.guide.History.Maps_show_path;
import com.velritia.trackassistant.GPStrackingprofiling.guide.R;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;

import lecho.lib.hellocharts.util.ChartUtils;

import it.beppi.tristatetogglebutton_library.TriStateToggleButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

/**
 * Suppresses the lint check against fragments with non-default constructors, since the track
 * arrives through the constructor rather than through arguments.
 */
@SuppressLint("ValidFragment")
public class GraphDetailFragment2 extends Fragment {
    /**
     * Per-fix track data, read by one shared point index; the touch listeners assume all five
     * lists have at least as many entries as the chart has points.
     */
    List<String>  times;
    List<Double> latitudes;
    List<Double> longitudes;
    List<Float> speedValues;
    List<Float> heightValues;

    ImageView upButton ,downButton ,leftButton ,rightButton;

    String speedUnit;
    double totalDistance;

    double totalTime;

    TextView detailText  ,zoomTypeText;
    LineChartView speedChart, heightChart;
    private LineChartData speedData, heightData;
    TriStateToggleButton zoomToggle;


    /**
     * Holds one row of chart y values that is refilled by each load method, so its contents belong
     * to whichever chart was loaded last.
     */
    float[][] values;

    /**
     * With one line and one row, the loops in the load and build methods each run once, for row 0.
     */
    private int lineCount = 1;
    private int rowCount = 1;
    /**
     * Set by the load methods to the size of the list just copied; the following build method uses
     * it as the number of points to draw.
     */
    private int pointCount;

    private boolean cycleColors;
    private boolean showAxes = true;
    private boolean showAxisLabels = true;
    private boolean hasPoints = true;
    private boolean pointsFilled = true;
    private ValueShape pointShape = ValueShape.CIRCLE;

    private boolean hasLines = false;
    private boolean hasCubicCurves = false;
    private boolean hasArea = false;
    private boolean isSmooth = true;
    private boolean hasLabelsOnlyForSelected = false;


    SharedPreferences prefs;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * The framework recreates the fragment through this constructor, without its track.
     */
    public GraphDetailFragment2() {
    }

    /**
     * Keeps references to the given lists rather than copies, and sizes the values row by the
     * speed count, which both load methods then fill.
     */
    public GraphDetailFragment2(List<String> times, List<Double> latitudes, List<Double> longitudes, String speedUnit, List<Float> speedValues, List<Float> heightValues, double totalDistance, double totalTime) {

        this.heightValues=heightValues;
        this.speedValues=speedValues;
        this.speedUnit=speedUnit;
        this.longitudes=longitudes;
        this.latitudes=latitudes;
        this.times=times;
        values = new float[1][speedValues.size()];
        this.totalDistance = totalDistance;
        this.totalTime = totalTime;

    }


    /**
     * Turns the height values left in row 0 by loadHeightValues into a single line and installs
     * it, with axes, on the height chart; prefs and heightChart must already be set.
     */
    private void buildHeightChart() {
        List<Line> lines = new ArrayList<Line>();

        for (int i = 0; i < lineCount; ++i) {

            List<PointValue> values_y = new ArrayList<PointValue>();
            List<Float> values_x = new ArrayList<>();
            // x values spread evenly from 0 to the total distance or the total time, as on the
            // speed chart
            double total = prefs.getBoolean("measurement", false) ? totalDistance : totalTime;
            float decrease=(float)total/speedValues.size();
            // The step uses the speed count, while the loop below reads pointCount height points.
            // The size check caps the list at pointCount + 1 values. For example, a total of 10
            // and 5 points gives a step of 2 and the values 0, 2, 4, 6, 8, 10. A zero total
            // gives a step of 0, and only the size check ends the loop.
            for (float value = 0; value <=(float) total && values_x.size() <= pointCount; value+=decrease ) {
                values_x.add(value);
            }

            // Each point pairs the j-th x value with the j-th height, so this loop needs at least
            // pointCount x values.
            for (int j = 0; j < pointCount; ++j) {
                // Both branches add the same point; the distance or time choice is already made in
                // the x values.
                if (prefs.getBoolean("measurement", false)) {
                    values_y.add(new PointValue(values_x.get(j), values[i][j]));
                }

                else{
                    values_y.add(new PointValue(values_x.get(j), values[i][j]));

                }
            }

            // With the current field values, the line is drawn with connecting lines and circle
            // points, without a cubic curve, area fill or value labels.
            Line line = new Line(values_y);
            line.setColor(getResources().getColor(R.color.Height));

            line.setShape(pointShape);

            line.setCubic(hasArea);
            line.setFilled(hasLines);
            line.setHasLabels(hasCubicCurves);
            line.setHasLines(isSmooth);
            line.setHasPoints(hasPoints);
            line.setSquare(pointsFilled);
            line.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);


            // cycleColors is never set, so it stays false and points keep the line color.
            if (cycleColors) {
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }

            lines.add(line);
        }

        heightData = new LineChartData(lines);

        // The x axis is named for distance or time to match how the x values were spread, and the
        // y axis draws grid lines; all axis text uses the height color.
        if (showAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);

            if (showAxisLabels) {
                if (prefs.getBoolean("measurement", false)) {
                    axisX.setName(getResources().getString(R.string.distace_Km)).setTextColor(getResources().getColor(R.color.Height));
                } else {
                    axisX.setName(getResources().getString(R.string.Time_mins)).setTextColor(getResources().getColor(R.color.Height));

                }

                axisY.setName(getResources().getString(R.string.Altitude_gr)).setTextColor(getResources().getColor(R.color.Height));
            }

            heightData.setAxisXBottom(axisX);
            heightData.setAxisYLeft(axisY);
        } else {
            heightData.setAxisXBottom(null);
            heightData.setAxisYLeft(null);
        }
        heightData.setBaseValue(Float.NEGATIVE_INFINITY);
        heightChart.setLineChartData(heightData);
    }

    /**
     * Copies the heights into row 0, overwriting the speeds left there, so it must run only after
     * buildSpeedChart has used them.
     */
    private void loadHeightValues() {
        pointCount=heightValues.size();

        for (int i = 0; i < rowCount; ++i) {
            for (int j = 0; j < pointCount; ++j) {
                values[i][j] = heightValues.get(j);
            }
        }
    }

    /**
     * Builds the speed line from row 0 as filled by loadSpeedValues, using the same x spacing as
     * the height chart but dividing by pointCount.
     */
    private void buildSpeedChart() {

        List<Line> lines = new ArrayList<Line>();

        for (int i = 0; i < lineCount; ++i) {

            List<PointValue> values_y = new ArrayList<PointValue>();
            List<Float> x_axis = new ArrayList<>();
            // x values spread evenly over the total distance or the total time
            if (prefs.getBoolean("measurement", false)) {

                // For example, a total distance of 3 with 3 points gives a step of 1 and the x
                // values 0, 1, 2, 3; the size check stops at pointCount + 1 values. With zero
                // points the step is infinite or NaN, only the value 0 is added, and the line ends
                // up empty.
                float increase=(float)totalDistance/pointCount;
                for (float value = 0; value <= (float) totalDistance && x_axis.size() <= pointCount; value+=increase ) {
                    x_axis.add(value);
                }
            }
            else{
                // The time branch follows the same rule as the distance branch, using totalTime as
                // the upper limit.
                float increase=(float)totalTime/pointCount;
                for (float value = 0; value <= (float) totalTime && x_axis.size() <= pointCount; value+=increase ) {
                    x_axis.add(value);
                }

            }


            // Both branches add the same point; only the x values differ between the two settings.
            for (int j = 0; j < pointCount; ++j) {
                if (prefs.getBoolean("measurement", false)) {
                    values_y.add(new PointValue(x_axis.get(j), values[i][j]));
                }

                else{
                    values_y.add(new PointValue(x_axis.get(j), values[i][j]));

                }            }

            Line line = new Line(values_y);
            line.setColor(getResources().getColor(R.color.Speed));

            line.setShape(pointShape);

            line.setCubic(hasArea);
            line.setFilled(hasLines);
            line.setHasLabels(hasCubicCurves);
            line.setHasLines(isSmooth);
            line.setHasPoints(hasPoints);
            line.setSquare(pointsFilled);
            line.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);


            if (cycleColors) {
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }

            lines.add(line);
        }

        speedData = new LineChartData(lines);

        if (showAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);

            if (showAxisLabels) {
                if (prefs.getBoolean("measurement", false)) {
                    axisX.setName(getResources().getString(R.string.distace_Km)).setTextColor(getResources().getColor(R.color.Speed));

                } else {
                    axisX.setName(getResources().getString(R.string.Time_mins)).setTextColor(getResources().getColor(R.color.Speed));

                }
                // The y axis name is the speed label followed by the unit and a closing bracket.
                axisY.setName(getResources().getString(R.string.Speed_gr)+speedUnit +"]").setTextColor(getResources().getColor(R.color.Speed));

            }

            speedData.setAxisXBottom(axisX);
            speedData.setAxisYLeft(axisY);
        } else {
            speedData.setAxisXBottom(null);
            speedData.setAxisYLeft(null);
        }
        speedData.setBaseValue(Float.NEGATIVE_INFINITY);
        speedChart.setLineChartData(speedData);
    }

    /**
     * Must run before buildSpeedChart, because it sets pointCount and fills row 0 with the speeds
     * that the build reads.
     */
    private void loadSpeedValues() {
        pointCount=speedValues.size();
        for (int i = 0; i < rowCount; ++i) {
            for (int j = 0; j < pointCount; ++j) {
                values[i][j] = speedValues.get(j);
            }
        }

    }

    // The lookup may wait on the network, so it runs off the UI thread, and the detail text shows
    // the address with the values when it returns. Lookups run one after the other, so the last
    // point selected is shown last.
    private void showDetail(final int pointIndex, final String values) {
        // onPostExecute runs on the UI thread, so the text can be set there while the lookup stays
        // in doInBackground.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Coordinates are read at the selected point index, the same index used for the
                // values text.
                return getAddress(longitudes.get(pointIndex), latitudes.get(pointIndex));
            }

            @Override
            protected void onPostExecute(String address) {
                detailText.setText(address+values);
            }
        }.execute();
    }

    // Returns "admin area,country" for the given location. It runs off the UI thread, so it takes
    // the context from the detail text, which keeps it after the fragment is detached.
    public String getAddress (double lat, double lng){


        // Stays empty if the geocoder throws, so the detail text then shows only the values.
        String ret = "";
        Geocoder geocoder = new Geocoder(detailText.getContext());
        try {
            // Asks for at most one result and reads only the first one.
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses != null && addresses.size() > 0) {
                String city="";
                if(addresses.get(0).getLocality()!=null){
                    city= addresses.get(0).getLocality();
                }
                String state="";
                if(addresses.get(0).getAdminArea()!=null){

                    state=addresses.get(0).getAdminArea();
                }
                String coutry="";
                if(addresses.get(0).getCountryName()!=null){
                    coutry=addresses.get(0).getCountryName();
                }
                // A missing part becomes empty, so an address without an admin area still yields a
                // leading comma before the country name.
                ret = state+","+coutry;
            }
            else{
                // An empty or null result list shows the localized not-found message in place of
                // an address.
                ret=detailText.getResources().getString(R.string.Addressnotfound);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Recreated by the framework, the fragment has no track and shows nothing; the screen
        // loads the track and draws its chart again.
        if (speedValues == null)
            return null;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the host must be a Maps_show_path, whose map views are hidden so the
        // charts are not covered.
        View rootView = inflater.inflate
                (R.layout.activity_graph_detail, container, false);

        ((Maps_show_path) getActivity()).mapControlsView.setVisibility(View.INVISIBLE);
        ((Maps_show_path) getActivity()).mapInfoView.setVisibility(View.INVISIBLE);
        ((Maps_show_path) getActivity()).mapActionsView.setVisibility(View.INVISIBLE);

        speedChart = rootView.findViewById(R.id.speed_chart);
        heightChart = rootView.findViewById(R.id.height_chart);
        speedChart.setOnValueTouchListener(new SpeedChartTouchListener());
        heightChart.setOnValueTouchListener(new HeightChartTouchListener());

        zoomToggle = rootView.findViewById(R.id.tstb_1);
        zoomTypeText= rootView.findViewById(R.id.zoom_type);
        // Preferences must be loaded before the build methods, because both read the "measurement"
        // flag from them.
        prefs =  getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // The speed chart is loaded and built first, then the height chart, because both share the
        // values array.
        loadSpeedValues();
        buildSpeedChart();
        detailText= rootView.findViewById(R.id.detail_of_marker_click);
        // Hidden until a point is selected, when the touch listeners make it visible.
        detailText.setVisibility(View.INVISIBLE);
        loadHeightValues();
        buildHeightChart();


        upButton= rootView.findViewById(R.id.up);
        downButton= rootView.findViewById(R.id.down);
        leftButton= rootView.findViewById(R.id.left);
        rightButton= rootView.findViewById(R.id.right);

        // Up zooms in vertically by one level, centered on the middle of each chart's full
        // viewport; the zoom type it sets also applies to later pinch gestures.
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightChart.setZoomType(ZoomType.VERTICAL);
                speedChart.setZoomType(ZoomType.VERTICAL);
                speedChart.setZoomLevel(speedChart.getMaximumViewport().centerX(),
                        speedChart.getMaximumViewport().centerY(),
                        speedChart.getZoomLevel() + 1);
                heightChart.setZoomLevel(heightChart.getMaximumViewport().centerX(),
                        heightChart.getMaximumViewport().centerY(),
                        heightChart.getZoomLevel() + 1);
            }
        });
        // Down zooms out vertically by one level from the same center.
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightChart.setZoomType(ZoomType.VERTICAL);
                speedChart.setZoomType(ZoomType.VERTICAL);
                speedChart.setZoomLevel(speedChart.getMaximumViewport().centerX(),
                        speedChart.getMaximumViewport().centerY(),
                        speedChart.getZoomLevel() - 1);
                heightChart.setZoomLevel(heightChart.getMaximumViewport().centerX(),
                        heightChart.getMaximumViewport().centerY(),
                        heightChart.getZoomLevel() - 1);
            }
        });
        // Left zooms out horizontally by one level, centered on each chart's full viewport.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightChart.setZoomType(ZoomType.HORIZONTAL);
                speedChart.setZoomType(ZoomType.HORIZONTAL);
                speedChart.setZoomLevel(speedChart.getMaximumViewport().centerX(),
                        speedChart.getMaximumViewport().centerY(),
                        speedChart.getZoomLevel() - 1);
                heightChart.setZoomLevel(heightChart.getMaximumViewport().centerX(),
                        heightChart.getMaximumViewport().centerY(),
                        heightChart.getZoomLevel() - 1);
            }
        });
        // Right zooms in horizontally by one level; like the other buttons, it leaves the toggle
        // and its label unchanged.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightChart.setZoomType(ZoomType.HORIZONTAL);
                speedChart.setZoomType(ZoomType.HORIZONTAL);
                speedChart.setZoomLevel(speedChart.getMaximumViewport().centerX(),
                        speedChart.getMaximumViewport().centerY(),
                        speedChart.getZoomLevel() + 1);
                heightChart.setZoomLevel(heightChart.getMaximumViewport().centerX(),
                        heightChart.getMaximumViewport().centerY(),
                        heightChart.getZoomLevel() + 1);
            }
        });



        zoomTypeText.setText(getResources().getString(R.string.Zoom));
        // The toggle only sets which directions gestures may zoom: off allows both, mid allows
        // vertical only, and on allows horizontal only, each applied to both charts.
        zoomToggle.setOnToggleChanged(new TriStateToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(TriStateToggleButton.ToggleStatus toggleStatus, boolean booleanToggleStatus, int toggleIntValue) {
                switch (toggleStatus) {
                    case off:
                        zoomTypeText.setText(getResources().getString(R.string.Zoom));
                        heightChart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
                        speedChart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
                        break;
                    case mid:
                        zoomTypeText.setText(getResources().getString(R.string.VerticalZoom));

                        heightChart.setZoomType(ZoomType.VERTICAL);
                        speedChart.setZoomType(ZoomType.VERTICAL);
                        break;
                    case on:
                        zoomTypeText.setText(getResources().getString(R.string.HorizantalZoom));
                        heightChart.setZoomType(ZoomType.HORIZONTAL);
                        speedChart.setZoomType(ZoomType.HORIZONTAL);
                        break;
                }
            }
        });

        return  rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }



    /**
     * Handles a touch on the speed chart; pointIndex indexes every track list directly, because
     * each x value at index j came from the j-th fix.
     */
    private class SpeedChartTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            detailText.setVisibility(View.VISIBLE);

            Log.i("Selection Latitude=", String.valueOf(latitudes.get(pointIndex)));
            Log.i("Selection Longitude=", String.valueOf(longitudes.get(pointIndex)));
            Log.i("Selection Speed=", String.valueOf(speedValues.get(pointIndex)));
            Log.i("Selection Height=", String.valueOf(heightValues.get(pointIndex)));
            Log.i("Selection Time=", String.valueOf(times.get(pointIndex)));
            // Builds speed with its unit, altitude and time on separate lines; showDetail puts the
            // address in front of them.
            final String values = "\n"+getResources().getString(R.string.speed_col) + String.valueOf(speedValues.get(pointIndex))+" "+speedUnit+"\n"+getResources().getString(R.string.Altitude_col)+String.valueOf(heightValues.get(pointIndex)) + "\n"+getResources().getString(R.string.Time_col)+times.get(pointIndex);
            // Each selection starts a new lookup, and the text updates only when that lookup
            // finishes.
            showDetail(pointIndex, values);

        }



        @Override
        public void onValueDeselected() {
            Log.i("Graph Value Deselect","Value");

        }
    }


    /**
     * Handles a touch on the height chart the same way, so selecting the same index on either
     * chart shows the same details.
     */
    private class HeightChartTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            detailText.setVisibility(View.VISIBLE);

            Log.i("Selection Latitude=", String.valueOf(latitudes.get(pointIndex)));
            Log.i("Selection Longitude=", String.valueOf(longitudes.get(pointIndex)));
            Log.i("Selection Speed=", String.valueOf(speedValues.get(pointIndex)));
            Log.i("Selection Height=", String.valueOf(heightValues.get(pointIndex)));
            Log.i("Selection Time=", String.valueOf(times.get(pointIndex)));
            // Same text as for the speed chart, since both charts index the same track fixes.
            final String values = "\n"+getResources().getString(R.string.speed_col) + String.valueOf(speedValues.get(pointIndex))+" "+speedUnit+"\n"+getResources().getString(R.string.Altitude_col)+String.valueOf(heightValues.get(pointIndex))+"\n"+getResources().getString(R.string.Time_col)+times.get(pointIndex);
            showDetail(pointIndex, values);
        }



        @Override
        public void onValueDeselected() {
            Log.i("Graph Value Deselect","Value");

        }
    }
}
