/*
 * Turns a parsed Directions answer into flat per-route lists of string maps, and decodes encoded
 * polylines into points. parse calls decodePolyline once per step, and RouteFetcher calls
 * decodePolyline directly. Distance, duration and point entries share one map type, so readers
 * tell them apart by their keys and positions.
 */
package config;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Directions web service answer into one list per route. Entry 0 of a route holds
 * "distance" and entry 1 "duration" (the texts of its first leg; the app asks for no waypoints, so
 * there is one leg), then one entry with "lat" and "lng" per point of the step polylines, in order.
 */
public class DirectionsJsonParser {

    /**
     * An answer without routes (for example a status other than OK) gives an empty list.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        // A missing key or a wrong type ends the whole parse. Routes already finished stay in the
        // result, but the route being read is dropped, because it is added only after all its legs
        // have been read.
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<>();
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONObject jLeg = jLegs.getJSONObject(j);
                    // Only the first leg supplies distance and duration, which keeps them at
                    // positions 0 and 1; any later legs add points only.
                    if (j == 0) {
                        HashMap<String, String> distance = new HashMap<>();
                        distance.put("distance", jLeg.getJSONObject("distance").getString("text"));
                        path.add(distance);
                        HashMap<String, String> duration = new HashMap<>();
                        duration.put("duration", jLeg.getJSONObject("duration").getString("text"));
                        path.add(duration);
                    }
                    JSONArray jSteps = jLeg.getJSONArray("steps");
                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        for (LatLng point : decodePolyline(polyline)) {
                            HashMap<String, String> hm = new HashMap<>();
                            // Coordinates are kept as Double.toString text, so readers must turn
                            // them back into numbers.
                            hm.put("lat", Double.toString(point.latitude));
                            hm.put("lng", Double.toString(point.longitude));
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;
    }

    /**
     * Decodes an encoded polyline: per point, the latitude and longitude changes in 1e-5 degrees,
     * each zig-zag signed and written in 5-bit chunks offset by 63.
     */
    public static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        // lat and lng build up across points: each value read is a change from the previous point,
        // and the first point's change is counted from 0,0.
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Subtracting 63 gives one chunk. Its low five bits are data, placed lowest chunk
                // first, and bit 0x20 set means another chunk follows. A string that ends in the
                // middle of a value runs charAt past the end and throws; an empty string gives an
                // empty list.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Zig-zag sign: an odd result is negative. A result of 3 gives ~(3 >> 1) = ~1 = -2,
            // and a result of 4 gives 4 >> 1 = 2.
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            // Dividing by 1E5 turns the running units back into degrees, so a running lat of
            // 3850000 becomes 38.5.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
