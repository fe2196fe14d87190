/*
 * Builds a hellocharts line chart in code when the fragment makes its view. The constructor only
 * stores the distance and the elevations, and onCreateView turns each elevation into a point: x is
 * its share of the distance, y is its height in feet. The result is a single filled, smoothed line
 * on a white chart 200 dp high that zooms horizontally only, with named axes.
 */
package graph;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Height profile between two points: the elevations (metres, evenly spaced along the line from the
 * first point to the second) drawn in feet against the distance in km.
 */
public class ElevationGraphFragment extends Fragment {
    /**
     * The total length in km that the x values span.
     */
    float distanceKm;
    /**
     * Heights in metres, in order from the first point to the second. The list is held as given,
     * so changes made to it before the view is created show in the chart.
     */
    List<Float> elevations;

    public ElevationGraphFragment(float distanceKm, List<Float> elevations) {
        this.distanceKm = distanceKm;
        this.elevations = elevations;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LineChartView chart = new LineChartView(getActivity());
        // 200 dp turned into pixels: at a density of 2.0 the chart is 400 pixels high.
        int height = (int) (200 * getResources().getDisplayMetrics().density);
        chart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        chart.setBackgroundColor(Color.WHITE);
        chart.setZoomType(ZoomType.HORIZONTAL);

        List<PointValue> values = new ArrayList<>();
        // With n values the step is distanceKm / (n - 1), so the first value sits at 0 km and the
        // last at distanceKm.
        float step = elevations.size() > 1 ? distanceKm / (elevations.size() - 1) : 0;
        // For example, 5 values over 2 km give a step of 0.5, so x runs 0, 0.5, 1, 1.5, 2, and 100
        // m plots as 328.1 ft. A single value gets step 0 and plots at 0 km, and an empty list
        // plots nothing, so the division never meets zero.
        for (int i = 0; i < elevations.size(); i++) {
            // 3.281 ft per metre, as MapHelper.toFeet.
            values.add(new PointValue(i * step, elevations.get(i) * 3.281f));
        }
        Line line = new Line(values);
        line.setColor(getResources().getColor(R.color.Height));
        line.setFilled(true).setCubic(true);
        line.setHasPoints(false);
        line.setStrokeWidth(2);
        List<Line> lines = new ArrayList<>();
        lines.add(line);

        LineChartData data = new LineChartData(lines);
        // Both axes get a name and grid lines; their tick values are left to the library.
        Axis axisX = new Axis();
        axisX.setName(getResources().getString(R.string.distace_Km));
        axisX.setTextColor(getResources().getColor(R.color.Stroke));
        axisX.setHasLines(true);
        data.setAxisXBottom(axisX);
        Axis axisY = new Axis();
        axisY.setName(getResources().getString(R.string.Altitude_gr));
        axisY.setTextColor(getResources().getColor(R.color.Stroke));
        axisY.setHasLines(true);
        data.setAxisYLeft(axisY);
        chart.setLineChartData(data);
        return chart;
    }
}
