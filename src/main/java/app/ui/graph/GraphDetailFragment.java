/*
 * Shows a recorded track's speed and altitude as two line charts, with x positions spread evenly
 * over the track's distance or duration depending on the saved "measurement" setting. The track
 * arrives as parallel lists through the constructor, and one point index addresses the same sample
 * in every list. onCreateView wires the zoom controls and touch listeners. It then fills the
 * shared values array from speeds and builds the speed chart, and refills it from heights and
 * builds the height chart. Touching a point on either chart shows that sample's speed, altitude
 * and time under a reverse-geocoded region name.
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

import com.velritia.trackassistant.GPStrackingprofiling.guide.FileChooser.Import_file_Maps_show_path;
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

@SuppressLint({"ValidFragment"})
public class GraphDetailFragment extends Fragment {
    TextView detailText;
    // One row per line, only row 0 here, sized from speeds in the constructor. It holds speeds
    // while the speed chart is built and heights afterwards, so heights must not outnumber speeds
    // or loadHeights runs past the row.
    float[][] values;
    TextView zoomLabel;
    SharedPreferences prefs;
    // Parallel per-sample lists: the touch listeners use one pointIndex into heights, speeds,
    // latitudes, longitudes and times alike.
    List<Float> heights;
    List<Float> speeds;
    List<Double> latitudes;
    List<Double> longitudes;
    List<String> times;
    List<Float> distances;
    String speedUnit;
    LineChartView speedChart;
    LineChartView heightChart;
    // Upper ends of the x axis in distance mode and in time mode; each also sets the step between
    // x positions.
    double maxKm, maxMinutes;
    ImageView upButton;
    ImageView downButton;
    ImageView leftButton;
    ImageView rightButton;

    TriStateToggleButton zoomToggle;

    private LineChartData speedData;
    private LineChartData heightData;

    // The charts draw numberOfLines lines and the loaders fill maxNumberOfLines rows; both are 1,
    // matching the single row of values.
    private int numberOfLines = 1;
    private int maxNumberOfLines = 1;

    // Style switches applied to every line and axis the setup methods build.
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasPoints = true;
    private boolean hasLines = true;
    private boolean isFilled = false;
    private boolean isCubic = false;
    private boolean hasLabels = false;

    private ValueShape pointShape = ValueShape.CIRCLE;
    private boolean useColorPalette = false;
    private boolean touchable = false;
    // Set by loadSpeeds and loadHeights and read by the setup methods, so each setup must run
    // right after the load for its own data.
    private int pointCount;

    // The framework recreates the fragment through this constructor, without its track.
    public GraphDetailFragment() {
    }

    // Keeps the caller's lists themselves, not copies.
    @SuppressLint("ValidFragment")
    public GraphDetailFragment(List<Float> distances, List<String> times,
                               List<Double> latitudes, List<Double> longitudes,
                               String speedUnit, List<Float> speeds,
                               List<Float> heights, double maxKm, double maxMinutes) {

        this.heights = heights;
        this.speeds = speeds;
        this.speedUnit = speedUnit;
        this.latitudes = latitudes;
        this.longitudes = longitudes;
        this.times = times;
        // The row length comes from speeds, before any data is loaded.
        values = new float[1][speeds.size()];
        this.distances = distances;
        this.maxKm = maxKm;
        this.maxMinutes = maxMinutes;

    }

    // Pairs each x position with values[i][j] for j below pointCount, so values must hold heights
    // when this runs. Both maxima must be zero or more, because a negative one leaves xarray empty
    // and the first get throws.
    private void setupHeightChart() {
        List<Line> heightlines = new ArrayList<Line>();
        for (int i = 0; i < numberOfLines; ++i) {
            List<Float> xarray = new ArrayList<>();


            if (prefs.getBoolean("measurement", false)) {
                // x positions step evenly from 0 to the maximum in pointCount steps, at most
                // pointCount of them. maxKm 10 and 4 points give 0, 2.5, 5, 7.5. A maximum of 0
                // gives a step of 0, and only the size check ends the loop.
                for (float z = 0; z <= (float) maxKm && xarray.size() < pointCount; z += ((float) maxKm / pointCount)) {
                    xarray.add(z);
                }
            } else {

                for (float z = 0; z <= (float) maxMinutes && xarray.size() < pointCount; z += ((float) maxMinutes / pointCount)) {

                    xarray.add(z);
                }
            }

            List<PointValue> heightvalues = new ArrayList<PointValue>();
            for (int j = 0; j < pointCount; ++j) {
                if (prefs.getBoolean("measurement", false)) {
                    heightvalues.add(new PointValue((float) (xarray.get(j)), values[i][j]));
                } else {
                    heightvalues.add(new PointValue((float) (xarray.get(j)), values[i][j]));
                }
            }

            // The line takes the height color plus the shared style switches.
            Line heightline = new Line(heightvalues);
            heightline.setColor(getResources().getColor(R.color.Height));
            heightline.setShape(pointShape);
            heightline.setCubic(isCubic);
            heightline.setFilled(isFilled);
            heightline.setHasLabels(hasLabels);
            heightline.setHasLines(hasLines);
            heightline.setHasPoints(hasPoints);
            heightline.setSquare(true);
            heightline.setHasLabelsOnlyForSelected(touchable);
            // With the palette on, line i takes color (i + 1) modulo the palette size, so the only
            // line, i = 0, gets the second palette color.
            if (useColorPalette) {
                heightline.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }
            heightlines.add(heightline);
        }

        heightData = new LineChartData(heightlines);

        // The x-axis name follows the same setting as the x positions, so the distance or time
        // label matches the plotted scale.
        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);
            if (hasAxesNames) {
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
        // The base value marks where a filled area starts. Negative infinity puts it at the bottom
        // of the chart, and it only shows when lines are filled.
        heightData.setBaseValue(Float.NEGATIVE_INFINITY);
        heightChart.setLineChartData(heightData);
    }

    // Copies heights into every row of values, replacing the speeds, and resets pointCount to
    // heights.size(). A null entry throws when unboxed.
    private void loadHeights() {
        pointCount = heights.size();
        for (int i = 0; i < maxNumberOfLines; ++i) {
            for (int j = 0; j < pointCount; ++j) {
                values[i][j] = ((float) heights.get(j));
            }
        }
    }

    // Builds the speed chart the same way as setupHeightChart, but with the speed color and speed
    // axis name, and it needs values to hold speeds.
    private void setupSpeedChart() {
        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numberOfLines; ++i) {
            List<Float> xarray = new ArrayList<>();

            if (prefs.getBoolean("measurement", false)) {
                for (float z = 0; z <= (float) maxKm && xarray.size() < pointCount; z += ((float) maxKm / pointCount)) {
                    xarray.add(z);
                }
            } else {
                for (float z = 0; z <= (float) maxMinutes && xarray.size() < pointCount; z += ((float) maxMinutes / pointCount)) {
                    xarray.add(z);
                }
            }

            // This local list hides the values field, which the loop below reaches as this.values.
            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < pointCount; ++j) {
                if (prefs.getBoolean("measurement", false)) {
                    values.add(new PointValue((float) (xarray.get(j)), this.values[i][j]));
                } else {
                    values.add(new PointValue((float) (xarray.get(j)), this.values[i][j]));
                }
            }

            Line line = new Line(values);
            line.setColor(getResources().getColor(R.color.Speed));
            line.setShape(pointShape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            line.setSquare(true);
            line.setHasLabelsOnlyForSelected(touchable);
            if (useColorPalette) {
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }
            lines.add(line);
        }

        speedData = new LineChartData(lines);
        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);
            if (hasAxesNames) {
                if (prefs.getBoolean("measurement", false)) {
                    axisX.setName(getResources().getString(R.string.distace_Km)).setTextColor(getResources().getColor(R.color.Speed));
                } else {
                    axisX.setName(getResources().getString(R.string.Time_mins)).setTextColor(getResources().getColor(R.color.Speed));
                }
                // The y name is the speed label, the unit and a closing bracket; with unit km/h it
                // ends in "km/h]".
                axisY.setName(getResources().getString(R.string.Speed_gr) + speedUnit + "]").setTextColor(getResources().getColor(R.color.Speed));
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

    // Copies speeds into every row and sets pointCount to speeds.size(), exactly the row length.
    private void loadSpeeds() {
        pointCount = speeds.size();

        for (int i = 0; i < maxNumberOfLines; ++i) {
            for (int j = 0; j < pointCount; ++j) {
                values[i][j] = ((float) speeds.get(j));
            }
        }
    }

    // The lookup may wait on the network, so it runs off the UI thread, and the detail text shows
    // the address with the values when it returns. Lookups run one after the other, so the last
    // point selected is shown last.
    private void showDetail(final int pointIndex, final String values) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return reverseGeocode(longitudes.get(pointIndex), latitudes.get(pointIndex));
            }

            @Override
            protected void onPostExecute(String address) {
                // The address comes first, and the values text, which starts with a newline,
                // follows beneath it.
                detailText.setText(address + values);
            }
        }.execute();
    }

    // Returns "state,country", with missing parts as empty strings. It returns the not-found text
    // when no address comes back, and an empty string if the lookup throws IOException. Only one
    // result is requested. It runs off the UI thread, so it takes the context from the detail
    // text, which keeps it after the fragment is detached.
    public String reverseGeocode(double Lat, double Long) {
        String address_str = "";
        Geocoder geocoder = new Geocoder(detailText.getContext());
        try {

            List<Address> addressList = geocoder.getFromLocation(Lat, Long, 1);
            if (addressList != null && addressList.size() > 0) {

                String city = addressList.get(0).getLocality() != null?addressList.get(0).getLocality():"";

                String state = addressList.get(0).getAdminArea() != null?addressList.get(0).getAdminArea():"";


                String country = addressList.get(0).getCountryName() != null? addressList.get(0).getCountryName():"";
                // Joins admin area and country with a comma: Ontario and Canada give
                // "Ontario,Canada", and a missing admin area gives ",Canada".
                address_str = state + "," + country;
            } else {
                address_str = detailText.getResources().getString(R.string.Addressnotfound);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address_str;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the framework, the fragment has no track and shows nothing; the screen
        // loads the track and draws its chart again.
        if (speeds == null)
            return null;
        // The host activity must be an Import_file_Maps_show_path or the casts below throw. Its
        // two map zoom buttons are hidden while the charts show.
        View view = inflater.inflate(R.layout.activity_graph_detail, container, false);
        ((Import_file_Maps_show_path) getActivity()).zoomOutButton.setVisibility(View.INVISIBLE);
        ((Import_file_Maps_show_path) getActivity()).zoomInButton.setVisibility(View.INVISIBLE);
        speedChart = view.findViewById(R.id.speed_chart);
        heightChart = view.findViewById(R.id.height_chart);
        // A touch on either chart opens the detail for the touched point index.
        speedChart.setOnValueTouchListener(new SpeedTouchListener());
        heightChart.setOnValueTouchListener(new HeightTouchListener());

        detailText = view.findViewById(R.id.detail_of_marker_click);
        // Stays hidden until the first point is selected.
        detailText.setVisibility(View.INVISIBLE);

        zoomToggle = view.findViewById(R.id.tstb_1);
        zoomLabel = view.findViewById(R.id.zoom_type);
        // prefs must be set here, before the setup calls below read the "measurement" flag from
        // it.
        prefs = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        zoomLabel.setText(getResources().getString(R.string.Zoom));
        // The three toggle states set the zoom type on both charts at once, so gestures act alike
        // on each: off zooms both axes, mid only the vertical, on only the horizontal.
        zoomToggle.setOnToggleChanged(new TriStateToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(TriStateToggleButton.ToggleStatus toggleStatus, boolean booleanToggleStatus, int toggleIntValue) {
                switch (toggleStatus) {
                    case off:
                        zoomLabel.setText(getResources().getString(R.string.Zoom));
                        heightChart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
                        speedChart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);

                        break;
                    case mid:
                        zoomLabel.setText(getResources().getString(R.string.VerticalZoom));
                        heightChart.setZoomType(ZoomType.VERTICAL);
                        speedChart.setZoomType(ZoomType.VERTICAL);

                        break;
                    case on:
                        zoomLabel.setText(getResources().getString(R.string.HorizantalZoom));
                        heightChart.setZoomType(ZoomType.HORIZONTAL);
                        speedChart.setZoomType(ZoomType.HORIZONTAL);

                        break;
                }
            }
        });

        // The arrow buttons set the zoom type before changing the level, because the level change
        // applies only along the current zoom type's axes. Up and down step the vertical zoom by
        // one around the center of the full data area, and right and left do the same
        // horizontally. From level 1, up gives level 2, showing half the vertical range. The zoom
        // type they set stays in force for later gestures.
        upButton = view.findViewById(R.id.up);
        downButton = view.findViewById(R.id.down);
        leftButton = view.findViewById(R.id.left);
        rightButton = view.findViewById(R.id.right);

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heightChart.setZoomType(ZoomType.VERTICAL);
                speedChart.setZoomType(ZoomType.VERTICAL);
                speedChart.setZoomLevel(speedChart.getMaximumViewport().centerX(), speedChart.getMaximumViewport().centerY(), speedChart.getZoomLevel() + 1.0f);
                heightChart.setZoomLevel(heightChart.getMaximumViewport().centerX(), heightChart.getMaximumViewport().centerY(), heightChart.getZoomLevel() + 1.0f);

            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heightChart.setZoomType(ZoomType.VERTICAL);
                speedChart.setZoomType(ZoomType.VERTICAL);
                speedChart.setZoomLevel(speedChart.getMaximumViewport().centerX(), speedChart.getMaximumViewport().centerY(), speedChart.getZoomLevel() - 1.0f);
                heightChart.setZoomLevel(heightChart.getMaximumViewport().centerX(), heightChart.getMaximumViewport().centerY(), heightChart.getZoomLevel() - 1.0f);

            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heightChart.setZoomType(ZoomType.HORIZONTAL);
                speedChart.setZoomType(ZoomType.HORIZONTAL);
                speedChart.setZoomLevel(speedChart.getMaximumViewport().centerX(), speedChart.getMaximumViewport().centerY(), speedChart.getZoomLevel() - 1.0f);
                heightChart.setZoomLevel(heightChart.getMaximumViewport().centerX(), heightChart.getMaximumViewport().centerY(), heightChart.getZoomLevel() - 1.0f);

            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heightChart.setZoomType(ZoomType.HORIZONTAL);
                speedChart.setZoomType(ZoomType.HORIZONTAL);
                speedChart.setZoomLevel(speedChart.getMaximumViewport().centerX(), speedChart.getMaximumViewport().centerY(), speedChart.getZoomLevel() + 1.0f);
                heightChart.setZoomLevel(heightChart.getMaximumViewport().centerX(), heightChart.getMaximumViewport().centerY(), heightChart.getZoomLevel() + 1.0f);

            }
        });

        // Order matters: values is loaded with speeds and drawn, then overwritten with heights and
        // drawn, and pointCount changes with each load.
        loadSpeeds();
        setupSpeedChart();
        loadHeights();
        setupHeightChart();


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Builds the detail for pointIndex. Every parallel list needs an entry at that index, or the
    // get throws.
    private class SpeedTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            detailText.setVisibility(View.VISIBLE);
            Log.i("Selection Latitude=", String.valueOf(latitudes.get(pointIndex)));
            Log.i("Selection Longitude=", String.valueOf(longitudes.get(pointIndex)));
            Log.i("Selection Speed=", String.valueOf(speeds.get(pointIndex)));
            Log.i("Selection Height=", String.valueOf(heights.get(pointIndex)));
            Log.i("Selection Time=", String.valueOf(times.get(pointIndex)));

            // Three lines under the address: with speed 12.5, altitude 340.0 and time 10:15 they
            // read the speed label then 12.5, the altitude label then 340.0, and the time label
            // then 10:15.
            final String values = "\n" +
                    getResources().getString(R.string.speed_col) + String.valueOf(speeds.get(pointIndex)) + "\n" +
                    getResources().getString(R.string.Altitude_col) + String.valueOf(heights.get(pointIndex)) + "\n" +
                    getResources().getString(R.string.Time_col) + times.get(pointIndex);
            // The text changes only when the background lookup returns.
            showDetail(pointIndex, values);
        }

        @Override
        public void onValueDeselected() {
            // Deselecting only logs, so the last detail stays on screen.
            Log.i("Graph Value Deselect", "Value");
        }
    }

    // Does the same as SpeedTouchListener, so a touch on the height chart shows the same detail
    // for that index.
    private class HeightTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            detailText.setVisibility(View.VISIBLE);
            Log.i("Selection Latitude=", String.valueOf(latitudes.get(pointIndex)));
            Log.i("Selection Longitude=", String.valueOf(longitudes.get(pointIndex)));
            Log.i("Selection Speed=", String.valueOf(speeds.get(pointIndex)));
            Log.i("Selection Height=", String.valueOf(heights.get(pointIndex)));
            Log.i("Selection Time=", String.valueOf(times.get(pointIndex)));

            final String values = "\n" +
                    getResources().getString(R.string.speed_col) + String.valueOf(speeds.get(pointIndex)) + "\n" +
                    getResources().getString(R.string.Altitude_col) + String.valueOf(heights.get(pointIndex)) + "\n" +
                    getResources().getString(R.string.Time_col) + times.get(pointIndex);
            showDetail(pointIndex, values);

        }

        @Override
        public void onValueDeselected() {
            Log.i("Graph Value Deselect", "Value");
        }
    }

}
