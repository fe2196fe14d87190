/*
 * Shows a recorded track as a hellocharts line chart of altitude and speed, beside a text summary
 * of start, end, average speed and distance. The caller passes every list and total to the
 * argument constructor. onCreateView then reads the "Settings" preferences, turns the two time
 * texts into a duration in minutes, wires the zoom toggle and detail button, and finally calls
 * buildChart, which needs both the preferences and that duration. Altitudes are rescaled into the
 * speed axis's range, and a formatter maps them back for the right-hand labels. Touching a chart
 * point moves the activity's map camera to the matching sample and opens its marker.
 */
package app.tempo;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.graph.GraphDetailFragment;

import com.velritia.trackassistant.GPStrackingprofiling.guide.FileChooser.Import_file_Maps_show_path;
import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import it.beppi.tristatetogglebutton_library.TriStateToggleButton;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class TempoChartFragment extends Fragment {
    private LineChartView chartView;
    private LineChartData chartData;
    Button detailButton;
    /**
     * Per-sample series; speeds.size() sets the sample count, so altitudes, latitudes, longitudes
     * and trackPoints are read at every index below it.
     */
    List<Float> distances,altitudes, speeds;
    List<Double> longitudes, latitudes;
    List<Marker> trackPoints;
    List<String> timestamps;
    TextView zoomTypeLabel;
    TriStateToggleButton zoomToggle;
    TextView trackingDetailView;
    String speedUnit, startTimeText, endTimeText;
    /**
     * Boxed totals that buildChart unboxes, so they must be non-null before the view is built;
     * maxElevation is also a divisor there.
     */
    Float maxElevation, maxDistance, elevationRange;
    /**
     * durationMinutes is not a constructor argument: it stays 0 until onCreateView parses the two
     * time texts.
     */
    double durationMinutes, averageSpeed, totalKm;
    NumberFormat numberFormat;
    /**
     * Assigned in onCreateView before buildChart reads the "measurement" flag from it.
     */
    SharedPreferences preferences;

    public TempoChartFragment() {
    }

    /**
     * Builds two series over a shared x axis, the filled altitude line first and the speed line
     * second; ValueTouchListener relies on that order through lineIndex.
     */
    private void buildChart() {
        float factor;
        // Maps altitude into chart units so that maxElevation lands on maxDistance, the top of the
        // viewport; e.g. maxDistance 100 and maxElevation 50 give a factor of 2.
        float distanceScaleFactor = maxDistance / maxElevation;
        float heightRangeScaleFactor = elevationRange * distanceScaleFactor;
        // Half the scaled elevation range, subtracted from every height to shift the line down;
        // with range 30 and factor 2 this is 30.
        float max = heightRangeScaleFactor / 2;
        // Sample count; each per-sample list is read at indices 0 up to one less than this.
        int trackingThreeSeconds = speeds.size();

        List<Line> lines = new ArrayList<Line>();
        List<PointValue> heightValues = new ArrayList<>();

        List x_values = new ArrayList();

        // x values: km when measurement is set, minutes otherwise
        if (preferences.getBoolean("measurement", false)) {
            factor = (float) totalKm;
            // Evenly spaced x positions from 0, stopping past the total or at one per sample; e.g.
            // 10 km and 4 samples step by 2.5, giving 0, 2.5, 5, 7.5. A total of 0 makes the step
            // 0, so every x is 0.
            for (float x = 0; x <= factor && x_values.size() < trackingThreeSeconds; x = x + (factor / trackingThreeSeconds)) {
                x_values.add(x);
            }
        } else {
            factor = (float) durationMinutes;
            // Same spacing over durationMinutes, which is still 0 when the time texts did not
            // parse.
            for (float x = 0; x <= factor && x_values.size() < trackingThreeSeconds; x = x + (factor / trackingThreeSeconds)) {
                x_values.add(x);
            }
        }

        // height data points
        for (int i = 0; i < trackingThreeSeconds; i++) {
            // Scaled and shifted altitude; with factor 2 and offset 30, an altitude of 40 is
            // plotted at 50.
            float height = (altitudes.get(i) * distanceScaleFactor) - max;
            heightValues.add(new PointValue((Float) x_values.get(i), height));
        }

        Line heightLine = new Line(heightValues);
        heightLine.setColor(getResources().getColor(R.color.Height));
        // Square lines draw steps between samples, radius 0 hides the point circles, and only this
        // height line is filled beneath.
        heightLine.setSquare(true)
                .setPointRadius(0);
        heightLine.setFilled(true);
        heightLine.setStrokeWidth(1);

        lines.add(heightLine);

        // speed data points
        List<PointValue> speedValues = new ArrayList<>();
        for (int i = 0; i < trackingThreeSeconds; i++) {
            // Speeds are plotted unscaled, so the left axis reads them directly.
            speedValues.add(new PointValue((Float) x_values.get(i), speeds.get(i)));
        }

        Line speedLine = new Line(speedValues);
        speedLine.setColor(getResources().getColor(R.color.Speed));
        speedLine.setSquare(true)
                .setPointRadius(0);
        speedLine.setStrokeWidth(3);

        lines.add(speedLine);

        // add lines from above List<Line> lines to the chart
        chartData = new LineChartData(lines);

        // get the label for the x values of the graph
        Axis axisX = new Axis();
        axisX.setName(getResources().getString(R.string.Time_mins));
       // The axis name follows the same "measurement" flag that chose km or minutes for the x
       // values.
       if (preferences.getBoolean("measurement", false)) {
           axisX.setName(getResources().getString(R.string.distace_Km));

        } else {
           axisX.setName(getResources().getString(R.string.Time_mins));

        }
        axisX.setTextColor(getResources().getColor(R.color.Stroke));
        axisX.setMaxLabelChars(4);
        axisX.setHasLines(true);
        axisX.setHasTiltedLabels(true);
        chartData.setAxisXBottom(axisX);

        // getting the label for the left y values of the graph
        Axis axisYLeft = new Axis()
                .setName(getResources().getString(R.string.Speed_gr)+speedUnit+"]")
                .setHasLines(true)
                .setMaxLabelChars(3)
                .setTextColor(getResources().getColor(R.color.Stroke))
                .setHasTiltedLabels(true);
        chartData.setAxisYLeft(axisYLeft);

        // getting the label for the right y values of the graph
        Axis axisYRight = new Axis()
                .setName(getResources().getString(R.string.Altitude_gr))
                .setMaxLabelChars(3)
                .setTextColor(getResources().getColor(R.color.Stroke))
                .setFormatter(new ScaledFormatter(distanceScaleFactor, max, 0))
                .setHasTiltedLabels(true);
        chartData.setAxisYRight(axisYRight);

        // Data goes in first so the view computes its maximum viewport from the points.
        chartView.setLineChartData(chartData);

        Viewport viewport = chartView.getMaximumViewport();
        // Keeps the computed left and right but fixes the top at maxDistance and the bottom at 0;
        // setting the current viewport too shows this full range before any zoom.
        viewport.set(viewport.left, maxDistance, viewport.right, 0);
        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(viewport);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // Recreated by the framework through the empty constructor, the fragment has no track and
        // shows nothing; the screen loads the track and adds a new chart.
        if (speeds == null)
            return null;
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tempo_chart, container, false);

        // English locale keeps a dot as decimal separator, with at most two fraction digits; e.g.
        // 12.3456 shows as 12.35.
        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        numberFormat.setMaximumFractionDigits(2);
        zoomToggle = view.findViewById(R.id.tstb_1);

        zoomTypeLabel = view.findViewById(R.id.zoom_type);
        // Locate the chart in the layout
        chartView = view.findViewById(R.id.chart);

        chartView.setOnValueTouchListener(new ValueTouchListener());

        trackingDetailView = view.findViewById(R.id.tracking_detail);
                String stdetail=startTimeText+"\n"+endTimeText+"\n"+
                numberFormat.format(averageSpeed)+" km/h"+"\n"+numberFormat.format(totalKm)+" km";

        trackingDetailView.setText(stdetail);
      // Needed by buildChart, which runs at the end of this method.
      preferences = getActivity().getSharedPreferences("Settings", 0);
        // hh is the 12-hour clock and a the AM/PM marker, so both time texts must follow this
        // pattern to parse.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy hh:mm:ss a");
        Date startDate;
        Date endDate;
        try {
            startDate = format.parse(startTimeText);
            endDate = format.parse(endTimeText);

            long difference = endDate.getTime() - startDate.getTime();

            // difference / 1000 is long division, dropping milliseconds before the conversion;
            // e.g. 1,845,500 ms gives 1845 s and 30.75 minutes.
            double differenceSeconds = difference / 1000;
            double differenceMins = differenceSeconds / 60.0;
            durationMinutes = differenceMins;
        } catch (ParseException e) {
            // On failure only the stack trace is printed, and durationMinutes keeps its earlier
            // value, 0 on a first build.
            e.printStackTrace();
        }
        // Set the type of pan/zoom interaction to use by default
        chartView.setZoomType(ZoomType.HORIZONTAL);

         zoomTypeLabel.setText(getResources().getString(R.string.Zoom));
        zoomToggle.setOnToggleChanged(
                new TriStateToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(TriStateToggleButton.ToggleStatus state, boolean toggled, int id) {
                        // mid allows vertical zoom only, off both directions, on horizontal only.
                        switch (state) {
                            case mid:
                                zoomTypeLabel.setText(getResources().getString(R.string.VerticalZoom));
                                chartView.setZoomType(ZoomType.VERTICAL);
                                break;
                            case off:
                                // off
                                zoomTypeLabel.setText(getResources().getString(R.string.Zoom));
                                chartView.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
                                break;
                            case on:
                                zoomTypeLabel.setText(getResources().getString(R.string.HorizantalZoom));
                                chartView.setZoomType(ZoomType.HORIZONTAL);
                                break;
                        }
                    }
                }
        );

        detailButton = view.findViewById(R.id.graph_detail);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds the detail fragment into the both_graph_detail container with a back-stack
                // entry, so Back removes it; it gets the same list references and the
                // durationMinutes current at click time.
                getFragmentManager().beginTransaction().add(R.id.both_graph_detail,
                        new GraphDetailFragment(distances, timestamps, longitudes, latitudes, speedUnit, speeds, altitudes, totalKm, durationMinutes) )
                        .addToBackStack(null).commit();
            }
        });

        // Runs last, after preferences and durationMinutes are set.
        buildChart();

        return view;
    }

    /**
     * Reacts to chart touches; lineIndex 0 is the height line and 1 the speed line, in the order
     * buildChart added them, and pointIndex is the sample index.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue pointValue) {

            if(lineIndex == 0) {


                // The cast throws unless getActivity() returns an Import_file_Maps_show_path. The map zooms
                // to level 22 on the sample.
                LatLng latLng = new LatLng(latitudes.get(pointIndex), longitudes.get(pointIndex));
                ((Import_file_Maps_show_path)getActivity()).mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, (float) 22));
                // Marker at the same sample index, so trackPoints must line up with the speed
                // samples.
                trackPoints.get(pointIndex).showInfoWindow();
            }

            if(lineIndex == 1) {


                // Same map move and marker as for the height line, since both lines share sample
                // indices.
                LatLng latLng = new LatLng(latitudes.get(pointIndex), longitudes.get(pointIndex));
                ((Import_file_Maps_show_path)getActivity()).mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, (float) 22));
                trackPoints.get(pointIndex).showInfoWindow();
            }
        }
        @Override
        public void onValueDeselected() {
            Log.i("Graph Value Deselect", "Value");
        }
    }

    /**
     * Right-axis label formatter that maps chart units back to altitudes through (value + offset)
     * / scale, inverting the plotting formula in buildChart.
     */
    private static class ScaledFormatter extends SimpleAxisValueFormatter {
        private float scale;
        private float offset;
        private int decimals;

        public ScaledFormatter(float scale, float offset, int decimals) {
            this.scale = scale;
            this.offset = offset;
            this.decimals = decimals;
        }

        @Override
        public int formatValueForAutoGeneratedAxis(char[] formattedValue, float value, int decimalDigits) {
            // Passes its own decimals instead of decimalDigits, so 0 gives whole-number labels;
            // e.g. a label at 50 with offset 30 and scale 2 reads 40.
            return super.formatValueForAutoGeneratedAxis(formattedValue, (value + offset) / scale, decimals);
        }
    }
    /**
     * Lint flags fragments with non-default constructors; this one carries the track data the
     * chart needs.
     */
    @SuppressLint("ValidFragment")
    public TempoChartFragment(List<Float> distances, List<String> timestamps, List<Marker> trackPlots, String speedUnit, List<Float> speeds, List<Float> altitudes, Float maxDistance, Float maxElevation, Float elevationRange, List<Double> longitudes, List<Double> latitudes, String startTimeText, String endTimeText, double averageSpeed, double totalKm) {

        // Stores references to the caller's lists, not copies, so later changes to those lists
        // show in the chart and the detail view.
        this.speedUnit = speedUnit;
        this.longitudes = longitudes;
        this.latitudes = latitudes;
        this.altitudes = altitudes;
        this.speeds = speeds;

        this.maxElevation = maxElevation;
        this.maxDistance = maxDistance;
        this.elevationRange = elevationRange;
        this.trackPoints = trackPlots;
        this.timestamps = timestamps;
        this.distances = distances;
        this.startTimeText = startTimeText;
        this.endTimeText = endTimeText;
        this.averageSpeed = averageSpeed;
        this.totalKm = totalKm;
    }
}
