/*
 * Turns a directions JSON string into a route drawn on the activity's map. doInBackground runs on
 * a worker thread and hands the parsed JSON to DirectionsJsonParser, which returns a list of
 * routes, each a list of string maps. onPostExecute runs on the UI thread and draws only the last
 * route as a blue polyline. It adds start and end markers for walking or driving mode, shows a
 * distance and duration badge in the activity's image view, and fits the camera to the activity's
 * stored start and end coordinates. The task reads and writes fields of MapsActivityForMaps
 * directly, so those fields must be set before the task runs.
 */
package app.routing;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import config.DirectionsJsonParser;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class RouteDrawTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

    MapsActivityForMaps activityForMaps;
    /**
     * Both strings are set from each route's first two entries, so after the loop they hold the
     * last route's values, or stay empty when there are no routes.
     */
    String duration = "";
    String distance = "";

    public RouteDrawTask(MapsActivityForMaps activityForMaps) {
        this.activityForMaps = activityForMaps;
    }

    @Override
    protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

        JSONObject jObject;
        // Stays null if anything throws before parse returns, and onPostExecute treats null like
        // an empty result.
        List<List<HashMap<String, String>>> routes = null;

        try {
            jObject = new JSONObject(jsonData[0]);
            Log.d("ParserTask", jsonData[0].toString());
            DirectionsJsonParser parser = new DirectionsJsonParser();
            Log.d("ParserTask", parser.toString());

            // Starts parsing data
            routes = parser.parse(jObject);
            Log.d("ParserTask", "Executing routes");
            Log.d("Route ParserTask", routes.toString());

        } catch (Exception e) {
            Log.d("ParserTask", e.toString());
            e.printStackTrace();
        }
        return routes;
    }


    @Override
    protected void onPostExecute(List<List<HashMap<String, String>>> routes) {

        // Both variables are reassigned for every route, so after the loop they describe only the
        // last route, and polyline stays null exactly when routes is empty.
        ArrayList<LatLng> points = null;
        PolylineOptions polyline = null;

        // Parsing failed: treat it as no route found
        if (routes == null) {
            routes = new ArrayList<>();
        }

        // Shows the dialog and carries on; with no routes the loop does nothing and the final else
        // branch only logs.
        if (routes.size()== 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityForMaps, R.style.AppCompatAlertDialogStyle);
            builder.setMessage("No route found, please try again.")
                    .setCancelable(true);
            AlertDialog alertDialog=builder.create();
            alertDialog.show();

        }

        // Traversing through all the routes
        for (int i = 0; i < routes.size(); i++) {
            points = new ArrayList<>();
            polyline = new PolylineOptions();

            List<HashMap<String, String>> path = routes.get(i);
            // Visiting all points of the route
            for (int j = 0; j < path.size(); j++) {
                HashMap<String, String> point = path.get(j);
                if (j == 0) {
                    distance = point.get("distance");// Getting distance from the list
                    continue;
                } else if (j == 1) { // Getting duration from the list
                    duration = point.get("duration");
                    continue;
                }
                // Double.parseDouble throws NumberFormatException on a malformed value and
                // NullPointerException when a lat or lng key is missing, and nothing here catches
                // either.
                double lat = Double.parseDouble(point.get("lat"));
                double lng = Double.parseDouble(point.get("lng"));
                LatLng position = new LatLng(lat, lng);
                points.add(position);
            }

            // Adding all the points in the route to LineOptions
            polyline.addAll(points);
            polyline.width(6);
            polyline.color(Color.BLUE);
            Log.d("onPostExecute", "onPostExecute lineoptions decoded");

        }

        if (polyline != null) {
            // Drawing the last route's polyline in the Google Map
            Bitmap resultBitmap;
            // The layout is never attached to a window. It gets its texts, is measured with
            // UNSPECIFIED specs to get its natural size, laid out, and then captured from the
            // drawing cache as a bitmap.
            LinearLayout linearLayout = (LinearLayout) activityForMaps.getLayoutInflater().inflate(R.layout.distance_marker_layout, null);
            linearLayout.setDrawingCacheEnabled(true);
            TextView durationtext = linearLayout.findViewById(R.id.positionDistance);
            // The view with id positionDistance gets the distance text, and the view with id
            // duration gets the duration text.
            durationtext.setText(distance);

            TextView distancetext = linearLayout.findViewById(R.id.duration);
            distancetext.setText(duration);
            distancetext.setGravity(1);
            durationtext.setGravity(1);
            linearLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                            .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            linearLayout.layout(0, 0, linearLayout.getMeasuredWidth(),
                    linearLayout.getMeasuredHeight());
            linearLayout.buildDrawingCache(true);
            resultBitmap = Bitmap.createBitmap(linearLayout.getDrawingCache());
            linearLayout.setDrawingCacheEnabled(false);
            activityForMaps.imageView.setImageBitmap(resultBitmap);
            activityForMaps.imageView.setVisibility(View.VISIBLE);
            activityForMaps.googleMap.addPolyline(polyline);

            // Markers are added only for these two exact mode strings; any other travelMode draws
            // the line without markers. The start marker's title uses temperature when it is set
            // and falls back to startAddressText.
            if (activityForMaps.travelMode.equals("mode=walking")){
                System.out.println("Mode I was here "+activityForMaps.travelMode);
                if(activityForMaps.temperature!=null){
                    // Here and in the driving branch, the calls to points.get need the last route
                    // to have at least one coordinate after its distance and duration entries;
                    // otherwise they throw IndexOutOfBoundsException.
                    activityForMaps.googleMap.addMarker(new MarkerOptions().position(points.get(0)).title(activityForMaps.temperature).icon(BitmapDescriptorFactory.fromResource(R.drawable.walking)));
                }else{
                    activityForMaps.googleMap.addMarker(new MarkerOptions().position(points.get(0)).title(activityForMaps.startAddressText).icon(BitmapDescriptorFactory.fromResource(R.drawable.walking)));
                }
                // showInfoWindow opens only the end marker's title, so endAddress is shown without
                // a tap.
                activityForMaps.googleMap.addMarker(new MarkerOptions().position(points.get(points.size()-1)).title(activityForMaps.endAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.walking))).showInfoWindow();
            }else if (activityForMaps.travelMode.equals("mode=driving")){
                System.out.println("Mode I was here "+activityForMaps.travelMode);
                if(activityForMaps.temperature!=null){
                    activityForMaps.googleMap.addMarker(new MarkerOptions().position(points.get(0)).title(activityForMaps.temperature).icon(BitmapDescriptorFactory.fromResource(R.drawable.driving)));
                }else{
                    activityForMaps.googleMap.addMarker(new MarkerOptions().position(points.get(0)).title(activityForMaps.startAddressText).icon(BitmapDescriptorFactory.fromResource(R.drawable.driving)));
                }
                activityForMaps.googleMap.addMarker(new MarkerOptions().position(points.get(points.size()-1)).title(activityForMaps.endAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.driving))).showInfoWindow();
            }
            activityForMaps.googleMap.getUiSettings().setCompassEnabled(true);
            // The bounds come from the activity's stored start and end coordinates, not from the
            // drawn points, so the camera frames those two spots even if the route runs outside
            // them.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(activityForMaps.routeStartLat, activityForMaps.routeStartLng));
            builder.include(new LatLng(activityForMaps.routeEndLat, activityForMaps.routeEndLng));
            LatLngBounds bounds = builder.build();
            // Animates over 2000 milliseconds with 100 pixels of padding around the bounds and no
            // completion callback.
            activityForMaps.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,100),2000,null);
            activityForMaps.navigationLayout.setVisibility(View.GONE);
            activityForMaps.flagUnused = true;
        } else {
            Log.d("onPostExecute", "without Polylines drawn");
        }
    }
}
