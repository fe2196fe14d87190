/*
 * Works in two stages. fetch starts a worker thread that downloads with HttpFetcher, parses the
 * JSON and decodes every step polyline of the first route, then posts the points and the first
 * leg's texts to draw through runOnUiThread. draw must run on the UI thread because it adds map
 * objects and changes views. The markers sit at the first and last decoded points, while the
 * camera frames the RouteRequest's saved origin and destination. Each call adds new map objects
 * and leaves earlier ones in place.
 */
package directions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import config.DirectionsJsonParser;
import http.HttpFetcher;
import route.RouteRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a saved Directions route again and draws it, as UrlFetchTask and RouteDrawTask do for
 * a new search: the first route as a blue line, its distance and duration in the route image
 * (R.id.imageview), a marker at each end (walking or driving icon by the saved travel mode), the
 * start titled with the saved temperature or else the start name, the end with the end name, and
 * the camera on the saved origin and destination. The download and
 * the parsing run on their own thread and the drawing on the UI thread. A failed download or an
 * answer without a route draws nothing.
 */
public class RouteFetcher {
    /**
     * context inflates the bubble layout; activity supplies the switch to the UI thread and the
     * route image view.
     */
    private final Context context;
    private final Activity activity;
    private final GoogleMap map;
    private final RouteRequest request;

    public RouteFetcher(Context context, Activity activity, GoogleMap map, RouteRequest request) {
        this.context = context;
        this.activity = activity;
        this.map = map;
        this.request = request;
    }

    /**
     * Returns at once; the drawing happens later, on the UI thread, once the worker thread has
     * finished its part.
     */
    public void fetch(final String url) {
        new Thread(() -> {
            try {
                StringBuffer body = new StringBuffer();
                // Any non-zero result stops here without drawing: a status other than 200, or -1
                // when no answer could be read, which HttpFetcher has already logged.
                if (HttpFetcher.fetch(url, body) != 0) {
                    return;
                }
                // HttpFetcher joined the lines without line breaks, which does not matter to the
                // JSON parser.
                JSONObject answer = new JSONObject(body.toString());
                JSONArray routes = answer.getJSONArray("routes");
                // An empty routes array is how the answer reports that no route was found; the
                // status text is logged to show why.
                if (routes.length() == 0) {
                    Log.d("RouteFetcher", "no route in " + answer.optString("status"));
                    return;
                }
                JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");
                final List<LatLng> points = new ArrayList<>();
                // The steps of every leg go into one point list, while distance and duration come
                // from the first leg only.
                for (int i = 0; i < legs.length(); i++) {
                    JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
                    for (int j = 0; j < steps.length(); j++) {
                        points.addAll(DirectionsJsonParser.decodePolyline(steps.getJSONObject(j).getJSONObject("polyline").getString("points")));
                    }
                }
                // draw reads points.get(0) and the last point, so an answer whose polylines decode
                // to nothing must stop here.
                if (points.isEmpty()) {
                    return;
                }
                JSONObject first = legs.getJSONObject(0);
                final String distance = first.getJSONObject("distance").getString("text");
                final String duration = first.getJSONObject("duration").getString("text");
                // The values are final locals so that the posted lambda can capture them.
                activity.runOnUiThread(() -> draw(points, distance, duration));
            } catch (Exception e) {
                // This also catches the JSONException of a missing key. Nothing has been drawn
                // before draw runs, so a failure leaves the map as it was.
                Log.d("RouteFetcher", e.toString());
            }
        }).start();
    }

    private void draw(List<LatLng> points, String distance, String duration) {
        PolylineOptions polyline = new PolylineOptions();
        polyline.addAll(points);
        polyline.width(6);
        polyline.color(Color.BLUE);
        map.addPolyline(polyline);

        // The bubble layout is never attached: it is measured, laid out and drawn into a bitmap.
        LinearLayout bubble = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.distance_marker_layout, null);
        ((TextView) bubble.findViewById(R.id.positionDistance)).setText(distance);
        ((TextView) bubble.findViewById(R.id.duration)).setText(duration);
        // UNSPECIFIED lets the bubble take its natural size, and layout then applies that size.
        // Without both steps the measured width and height stay 0, and createBitmap needs both to
        // be positive.
        bubble.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bubble.layout(0, 0, bubble.getMeasuredWidth(), bubble.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(bubble.getMeasuredWidth(), bubble.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        bubble.draw(new Canvas(bitmap));
        // The bubble bitmap goes to the screen's image view, not to a map marker.
        ImageView routeImage = activity.findViewById(R.id.imageview);
        routeImage.setImageBitmap(bitmap);
        routeImage.setVisibility(View.VISIBLE);

        // Any mode other than exactly "mode=walking", null included, gets the driving icon.
        int icon = "mode=walking".equals(request.getMode()) ? R.drawable.walking : R.drawable.driving;
        // getTemperature must not return null, because isEmpty is called on it directly.
        String from = request.getTemperature().isEmpty() ? request.getFrom() : request.getTemperature();
        map.addMarker(new MarkerOptions().position(points.get(0)).title(from).icon(BitmapDescriptorFactory.fromResource(icon)));
        // Only the end marker opens its info window at the start.
        map.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).title(request.getTo())
                .icon(BitmapDescriptorFactory.fromResource(icon))).showInfoWindow();
        LatLngBounds bounds = new LatLngBounds.Builder().include(request.getOrigin()).include(request.getDestination()).build();
        // The padding is 100 pixels and the animation lasts 2000 ms, with no callback.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100), 2000, null);
    }
}
