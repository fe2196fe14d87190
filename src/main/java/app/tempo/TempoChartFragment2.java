/*
 * Shows one recorded track as two line charts in a fragment: speed and a rescaled altitude curve,
 * plotted either against evenly spaced time or distance steps or against the per-point distances
 * list. The constructor only stores the caller's lists, which must share one index per track
 * point: speeds, altitudes, distances, latitudes, longitudes and map markers. onCreateView
 * computes the trip duration and elapsed-time text, wires the zoom toggle, radio buttons and
 * detail button, then builds both charts. A touched chart point moves the host activity's map to
 * that point's position and opens its marker's info window, so the fragment must sit in a
 * Maps_show_path activity.
 */
package app.tempo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.graph.GraphDetailFragment2;

import com.velritia.trackassistant.GPStrackingprofiling.guide.History.Maps_show_path;
import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import it.beppi.tristatetogglebutton_library.TriStateToggleButton;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class TempoChartFragment2 extends Fragment {
    /**
     * Coordinate lists read by ValueTouchHandler at the touched point index, so they need at least
     * as many entries as speeds.
     */
    List<Double> longitudes, latitudes;
    String speedUnit;
    List<Float> altitudes, speeds, distances;
    /**
     * Chart scaling inputs: maxDistance over maxValue gives the altitude scale factor, and
     * maxDistance also becomes the top of both viewports.
     */
    Float maxValue,maxDistance,maxAltitude;
    List<String> labels;
    List<Marker> trackPoints;
    String startTime,endTime;
    /**
     * durationMinutes is left at 0 when either time string fails to parse, and it then sets the x
     * spacing of the time chart.
     */
    double averageSpeed, totalDistance,durationMinutes;
    long elapsedMillis;
    private LineChartData timeChartData;
    private LineChartView timeChart,distanceChart;
    private LineChartData distanceChartData;
    NumberFormat numberFormat;
    TextView trackingDetailText, zoomTypeText;
    Button graphDetailButton;
    RadioButton timeRadio,distanceRadio;
    TriStateToggleButton zoomToggle;
    SharedPreferences prefs;
    /**
     * Leaves every data field null; onCreateView tests speeds to detect this case.
     */
    public TempoChartFragment2(){

    }

    /*Constructor*/
    @SuppressLint("ValidFragment")
    public TempoChartFragment2(List<String> labels, List<Marker> trackPoints, String speedUnit,
                               List<Float> speeds, List<Float> altitudes, Float maxDistance,
                               Float maxValue, Float maxAltitude, List<Double> longitudes,
                               List<Double> latitudes, String startTime, String endTime,
                               double averageSpeed, List<Float> distances,
                               double totalDistance, long elapsedMillis,Maps_show_path ms) {
        // Keeps the caller's references rather than copies, so later changes to those lists show
        // up in charts built afterwards.
        this.speedUnit = speedUnit;
        this.longitudes = longitudes;
        this.latitudes = latitudes;
        this.altitudes = altitudes;
        this.speeds = speeds;
        this.maxValue = maxValue;
        this.maxDistance = maxDistance;
        this.maxAltitude = maxAltitude;
        this.trackPoints = trackPoints;
        this.labels = labels;
        this.startTime = startTime;
        this.endTime = endTime;
        this.averageSpeed = averageSpeed;
        this.distances = distances;
        this.totalDistance = totalDistance;
        this.elapsedMillis = elapsedMillis;

    }

    /*onCreateView*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Recreated by the framework through the empty constructor, the fragment has no track and
        // shows nothing; the screen loads the track and adds a new chart.
        if (speeds == null)
            return null;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_tempo_chart, container, false);
        /*Setup Number Format */
        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        // The English locale keeps '.' as the decimal mark in the summary text, whatever the
        // device locale is.
        numberFormat.setMaximumFractionDigits(2);
        //time chart
        timeChart = view.findViewById(R.id.chart);
        // Each chart gets its own handler instance, and all of them act the same way.
        timeChart.setOnValueTouchListener(new ValueTouchHandler());

        //Distance chart
        distanceChart = view.findViewById(R.id.distance_chart);
        distanceChart.setOnValueTouchListener(new ValueTouchHandler());
        distanceChart.setZoomType(ZoomType.HORIZONTAL);
        // The distance chart starts hidden; the radio buttons below switch between the two charts.
        distanceChart.setVisibility(View.GONE);
        //getPreference file
        prefs = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // Both time strings must match this pattern, day-month-two-digit-year with a 12-hour clock
        // and AM/PM marker, or parse throws and the duration stays 0.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy hh:mm:ss a");
        try {
            long startMillis = format.parse(startTime).getTime();
            // The division happens on longs before widening, so sub-second parts are dropped: a
            // gap of 90,999 ms gives 90 seconds, then 1.5 minutes.
            double differenceSeconds = (format.parse(endTime).getTime() - startMillis) / 1000L;

            durationMinutes = differenceSeconds/60;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        /*setting time chart with ZoomType Horizontal*/
        timeChart.setZoomType(ZoomType.HORIZONTAL);

        /*setting toggling button*/
        zoomToggle = view.findViewById(R.id.tstb_1);
        zoomTypeText = view.findViewById(R.id.zoom_type);
        zoomTypeText.setText(getResources().getString(R.string.Zoom));

        /*tristtate_toggle*/
        zoomToggle.setOnToggleChanged(new TriStateToggleButton.OnToggleChanged() {
            // Each of the three toggle states sets both the label and the zoom axes of the time
            // chart only; the distance chart keeps horizontal zoom.
            @Override
            public void onToggle(TriStateToggleButton.ToggleStatus toggleState, boolean booleanToggleStatus, int toggleIntValue) {
                switch (toggleState) {
                    case off:
                        zoomTypeText.setText(getResources().getString(R.string.Zoom));
                        timeChart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
                        break;
                    case mid:
                        zoomTypeText.setText(getResources().getString(R.string.VerticalZoom));
                        timeChart.setZoomType(ZoomType.VERTICAL);
                        break;
                    case on:
                        zoomTypeText.setText(getResources().getString(R.string.HorizantalZoom));
                        timeChart.setZoomType(ZoomType.HORIZONTAL);
                        break;
                    default:
                        break;
                }
            }
        });
        // Splits elapsedMillis into hours:minutes:seconds with no zero padding, e.g. 3,725,000 ms
        // gives 3725 s, then 5 s, 62 min, 1 h, shown as "1:2:5"; hours wrap at 24, so 25 hours
        // shows as 1.
        long elapsedSeconds = (elapsedMillis / 1000);
        long elapsedSecondss = elapsedSeconds % 60;
        long totalM = elapsedSeconds/60;
        long totalHr =  totalM/60;
        long totalMmod = totalM % 60;
        long totalHrmod = totalHr % 24;
        String finaltime = totalHrmod + (":") + totalMmod + (":") + elapsedSecondss;

        //Tracking Detail Text
        trackingDetailText = view.findViewById(R.id.tracking_detail);
        // Summary lines in order: start time, end time, elapsed time, average speed and total
        // distance, the last two with at most two decimals.
        trackingDetailText.setText(
                startTime + "\n"
                        + endTime + "\n"
                        + finaltime + "\n"
                        + numberFormat.format(averageSpeed) + " km/h" + "\n"
                        + numberFormat.format(totalDistance) + " km");

        //graphDetailButton (Detail)
        graphDetailButton = view.findViewById(R.id.graph_detail);
        graphDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces whatever is in the both_graph_detail container and adds the change to
                // the back stack, so Back brings this fragment back; totalM is the elapsed time in
                // whole minutes.
                getFragmentManager().beginTransaction()
                        .replace(R.id.both_graph_detail, new GraphDetailFragment2(labels,longitudes,latitudes,speedUnit ,speeds,altitudes,totalDistance,totalM))
                        .addToBackStack(null)
                        .commit();
            }
        });
        //Radio Button
        timeRadio = view.findViewById(R.id.chk_time);
        distanceRadio = view.findViewById(R.id.chk_distance);
        // Each radio listener shows one chart and hides the other on both check and uncheck, so
        // the visible chart always follows the latest change.
        timeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    timeChart.setVisibility(View.VISIBLE);
                    distanceChart.setVisibility(View.GONE);
                }else{
                    timeChart.setVisibility(View.GONE);
                    distanceChart.setVisibility(View.VISIBLE);
                }

            }
        });

        distanceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // When this button is checked the distance chart shows; when it is unchecked the
                // time chart shows.
                if (!isChecked){
                    timeChart.setVisibility(View.VISIBLE);
                    distanceChart.setVisibility(View.GONE);
                }else  {
                    timeChart.setVisibility(View.GONE);
                    distanceChart.setVisibility(View.VISIBLE);
                }

            }
        });

       // Must run after prefs and durationMinutes are set above, because the time chart reads both
       // to build its x values.
       setupTimeChart();
        setupDistanceChart();


        return view;
    }

    private void setupDistanceChart() {
        // Uses the distances list as x values directly, so it needs at least speeds.size()
        // entries.
        int numberOfPoints = speeds.size();
        float altWidth = maxDistance;
        float altHeight =  maxAltitude;
        // Maps altitude into the speed axis range: y = altitude × scale − midHeight, e.g.
        // maxDistance 40 and maxValue 20 give scale 2; maxAltitude 100 gives midHeight 100;
        // altitude 80 is drawn at 160 − 100 = 60.
        float scale = (float) altWidth / maxValue;
        float midHeight = (float) (altHeight * scale / 2.0f);
        //data point value for line chart
        List<PointValue> altitudePoints;
        List<Line> lines = new ArrayList<>();
        List<Float> x_Axis=null;
        x_Axis= distances;
        List<PointValue> values = new ArrayList<>();

        altitudePoints = new ArrayList<>();
        for (int j = 0; j < numberOfPoints; ++j) {
            float y = (altitudes.get(j) * scale) - midHeight;
            PointValue pointValue = new PointValue((x_Axis.get(j)),y);
            altitudePoints.add(pointValue);
        }
        // The altitude line is added first, so it is line index 0 and speed is index 1 in
        // ValueTouchHandler.
        Line altitudeLine = new Line(altitudePoints);
        altitudeLine.setColor(getResources().getColor(R.color.Height));
        altitudeLine.setFilled(true).setCubic(true);
        altitudeLine.setHasPoints(true);
        altitudeLine.setStrokeWidth(1);
        lines.add(altitudeLine);

        /*Adding Speed/Self points*/
        for (int j = 0; j < numberOfPoints; ++j) {
            PointValue pointValue = new PointValue(x_Axis.get(j), speeds.get(j));
            values.add(pointValue);
        }

        Line line = new Line(values);
        line.setColor(getResources().getColor(R.color.Speed));
        line.setFilled(true).setCubic(true);
        line.setStrokeWidth(3);
        lines.add(line);

        // Prepare data for chart. Use several allLines.
        distanceChartData = new LineChartData(lines);

        //----------------------------------------------------------------------//
        //Adding X-axis/Bottom lable
        Axis axisX = new Axis();
        axisX.setName(getResources().getString(R.string.distace_Km));
        axisX.setTextColor(getResources().getColor(R.color.Stroke));
        axisX.setMaxLabelChars(4);
        axisX.setHasLines(true);
        axisX.setHasTiltedLabels(true);
        distanceChartData.setAxisXBottom(axisX);

        Axis axisY = new Axis()
                .setName(getResources().getString(R.string.Speed_gr) + speedUnit + "]")
                .setHasLines(true).setMaxLabelChars(3)
                .setTextColor(getResources().getColor(R.color.Stroke))
                .setHasTiltedLabels(true);
        distanceChartData.setAxisYLeft(axisY);

        /*Adding altitude axis*/
        Axis axisYParallel = new Axis()
                .setName(getResources().getString(R.string.Altitude_gr))
                .setMaxLabelChars(3)
                .setTextColor(getResources().getColor(R.color.Stroke))
                .setFormatter(new ScaledFormatter(scale, midHeight, 0))
                .setHasTiltedLabels(true);
        distanceChartData.setAxisYRight(axisYParallel);
        distanceChart.setLineChartData(distanceChartData);

        //------------------------------------------------------------------------------//

        final Viewport viewports = distanceChart.getMaximumViewport();
        // Viewport.set takes left, top, right, bottom: the x range stays auto-computed while y
        // runs from 0 up to maxDistance.
        viewports.set(viewports.left, altWidth, viewports.right, 0);
        distanceChart.setMaximumViewport(viewports);
        // Setting the current viewport equal to the maximum one opens the chart fully zoomed out.
        distanceChart.setCurrentViewport(viewports);
    }

    private void setupTimeChart() {
        // Same altitude scaling and axis layout as setupDistanceChart; only the x values and their
        // axis name differ.
        int numberOfPoints = speeds.size();
        float altWidth = maxDistance;
        float altHeight =  maxAltitude;
        float scale = (float) altWidth / maxValue;
        float midHeight = (float) (altHeight * scale / 2.0f);
        //data point value for line chart
        List<PointValue> altitudePoints;
        List<Line> lines = new ArrayList<>();
        List<Float> x_Axis=null;
        // evenly spaced x values, at most one per point
        if (prefs.getBoolean("measurement", false)) {
            x_Axis = new ArrayList<>();
            // Step is total / point count and stops after numberOfPoints values, e.g.
            // totalDistance 10 with 4 points gives 0, 2.5, 5, 7.5, so the last point sits one step
            // short of the total; a total of 0 gives all x values 0.
            for (float i = 0f; i <= (float) totalDistance && x_Axis.size() < numberOfPoints; i = i + (float) totalDistance / numberOfPoints) {
                x_Axis.add(i);

            }
        } else {
            x_Axis = new ArrayList<>();
            for (float i = 0f; i <= (float) durationMinutes && x_Axis.size() < numberOfPoints; i = i + (float) durationMinutes / numberOfPoints) {
                x_Axis.add(i);
            }
        }
        /*----------Adding altitude points----------*/
        altitudePoints = new ArrayList<>();
        for (int j = 0; j < numberOfPoints; ++j) {
            float y = (altitudes.get(j) * scale) - midHeight;
            // Point j uses the j-th x value, so speeds, altitudes and x_Axis stay aligned by
            // index.
            PointValue pointValue = new PointValue((x_Axis.get(j)),y);
            altitudePoints.add(pointValue);
        }

        Line altitudeLine = new Line(altitudePoints);
        altitudeLine.setColor(getResources().getColor(R.color.Height));
        altitudeLine.setFilled(true).setCubic(true);
        altitudeLine.setHasPoints(true);
        altitudeLine.setStrokeWidth(1);
        lines.add(altitudeLine);
        /*-------------------------------------------------*/

        /*----------Adding Speed/Self points--------------*/
        List<PointValue> values = new ArrayList<>();
        for (int j = 0; j < numberOfPoints; ++j) {
            PointValue pointValue = new PointValue(x_Axis.get(j), speeds.get(j));
            values.add(pointValue);
        }

        Line line = new Line(values);
        line.setColor(getResources().getColor(R.color.Speed));
        line.setFilled(true).setCubic(true);
        line.setStrokeWidth(3);
        lines.add(line);/*-------------------------------------------------*/

        // Prepare data for chart. Use several allLines.
        timeChartData = new LineChartData(lines);

        //----------------------------------------------------------------------//
        /*Adding X-axis/bottom lable*/
        Axis axisX = new Axis();
        // The axis name follows the same setting that chose the x spacing above.
        if (prefs.getBoolean("measurement", false)) {
            axisX.setName(getResources().getString(R.string.distace_Km));
        } else {
            axisX.setName(getResources().getString(R.string.Time_mins));
        }
        axisX.setTextColor(getResources().getColor(R.color.Stroke));
        axisX.setMaxLabelChars(4);
        axisX.setHasLines(true);
        axisX.setHasTiltedLabels(true);
        timeChartData.setAxisXBottom(axisX);

        Axis axisY = new Axis()
                .setName(getResources().getString(R.string.Speed_gr) + speedUnit + "]")
                .setHasLines(true)
                .setMaxLabelChars(3)
                .setTextColor(getResources().getColor(R.color.Stroke))
                .setHasTiltedLabels(true);

        timeChartData.setAxisYLeft(axisY);

        /*Adding altitude axis*/
        Axis axisYParallel = new Axis()
                .setName(getResources().getString(R.string.Altitude_gr))
                .setMaxLabelChars(3)
                .setTextColor(getResources().getColor(R.color.Stroke))
                .setFormatter(new ScaledFormatter(scale, midHeight, 0))
                .setHasTiltedLabels(true);
        timeChartData.setAxisYRight(axisYParallel);
        timeChart.setLineChartData(timeChartData);

        //------------------------------------------------------------------------------//

        final Viewport viewport = timeChart.getMaximumViewport();
        // Matches the distance chart: y from 0 to maxDistance with the auto-computed x range.
        viewport.set(viewport.left, altWidth, viewport.right, 0);
        timeChart.setMaximumViewport(viewport);
        timeChart.setCurrentViewport(viewport);
    }

    /**
     * Receives touches from both charts; pointIndex is the index within the touched line, which
     * matches the track point index because each line has one point per track point in order.
     */
    private class ValueTouchHandler implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue pointValue) {

            if (lineIndex == 0) {
                LatLng markerLatLng= new LatLng(latitudes.get(pointIndex), longitudes.get(pointIndex));
                ((Maps_show_path) getActivity()).map.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLatLng,22));
                trackPoints.get(pointIndex).showInfoWindow();

            }
            if (lineIndex == 1) {
                LatLng markerLatLng= new LatLng(latitudes.get(pointIndex), longitudes.get(pointIndex));
                ((Maps_show_path) getActivity()).map.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLatLng,22));
                trackPoints.get(pointIndex).showInfoWindow();

            }
        }


        @Override
        public void onValueDeselected() {
            // Deselection only writes a log line; the map keeps its last camera position and info
            // window.
            Log.i("Graph Value Deselect", "Value");
        }
    }

    /**
     * Turns chart y values back into altitudes for the right axis labels, reversing the transform
     * used when the altitude points were built.
     */
    private static class ScaledFormatter extends SimpleAxisValueFormatter {

        private float scale;
        private float offset;
        private int decimalPlaces;

        public ScaledFormatter(float scale, float offset, int decimalPlaces) {
            this.scale = scale;
            this.offset = offset;
            this.decimalPlaces = decimalPlaces;
        }

        @Override
        public int formatValueForAutoGeneratedAxis(char[] formattedValue, float value, int valueLength) {
            // Inverse of y = altitude × scale − offset, e.g. with scale 2 and offset 100, a label
            // at y = 60 reads (60 + 100) / 2 = 80.
            value = (value + offset) / scale;
            // decimalPlaces fills the library's decimal-digit argument; both charts pass 0, so
            // altitude labels show whole numbers.
            return super.formatValueForAutoGeneratedAxis(formattedValue, value, decimalPlaces);
        }

    }
}
