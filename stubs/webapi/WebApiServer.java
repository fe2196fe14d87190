/*
 * Stand-in for the web APIs the app asks over HTTP, which can't be had here: Google's Directions
 * (/maps/api/directions/json) and Elevation (/maps/api/elevation/json) services, and the weather
 * API (/data/2.5/weather). A JDK HTTP server on a loopback port (chosen by the system) that works
 * out each answer from the request, in the JSON fields the app reads:
 * - Directions: one straight leg from origin to destination ("lat,lng" each), cut into four steps,
 *   with the haversine distance and a duration at a fixed speed per travel mode (driving 50 km/h,
 *   bicycling 16, transit 30, walking 5; driving when no mode is given); the step polylines are
 *   encoded polylines (1e-5 degrees, zig-zag signed, 5-bit groups offset by 63).
 * - Elevation: for "locations" (lat,lng|lat,lng…) or "path" with "samples" (that many points evenly
 *   spaced along the path), the height of each point from a fixed terrain formula (see height).
 * - Weather: for "q" (a city, optionally "city,CC"), values derived from the city's name: the
 *   name, the country code (CC, or the city's first two letters), temperature, humidity, pressure
 *   and one condition, sunrise and sunset today, and the time of the answer.
 * Apps and tests point the settings maps.api.base and weather.api.base at base().
 */
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebApiServer {

    private static final double EARTH_RADIUS = 6371000; // metres
    private static final int STEPS = 4;
    private static final String[][] CONDITIONS = {{"800", "clear sky"}, {"801", "few clouds"},
            {"804", "overcast clouds"}, {"500", "light rain"}, {"300", "light intensity drizzle"},
            {"211", "thunderstorm"}, {"600", "light snow"}, {"741", "fog"}};

    private final HttpServer server;

    private WebApiServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on a free loopback port. */
    public static WebApiServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        WebApiServer api = new WebApiServer(server);
        server.createContext("/maps/api/directions/json", exchange -> api.answer(exchange, api::directions));
        server.createContext("/maps/api/elevation/json", exchange -> api.answer(exchange, api::elevation));
        server.createContext("/data/2.5/weather", exchange -> api.answer(exchange, api::weather));
        server.start();
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base address, e.g. "http://127.0.0.1:40123". */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The terrain: metres above sea level at a point, rolling hills a few km across. */
    public static double height(double lat, double lng) {
        return 300 + 150 * Math.sin(Math.toRadians(lat) * 300) + 100 * Math.cos(Math.toRadians(lng) * 300);
    }

    private interface Api {
        /** Fills the answer and returns the HTTP status. */
        int answer(Map<String, String> query, JSONObject out) throws JSONException;
    }

    private void answer(HttpExchange exchange, Api api) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        JSONObject out = new JSONObject();
        int status;
        try {
            status = api.answer(query, out);
        } catch (JSONException | RuntimeException e) {
            status = 500;
            out = new JSONObject();
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(body);
        }
    }

    private int directions(Map<String, String> query, JSONObject out) throws JSONException {
        // Only "lat,lng" pairs are read, so an address or place name makes the request invalid
        // here, while the Directions service geocodes it.
        double[] origin = point(query.get("origin"));
        double[] destination = point(query.get("destination"));
        String mode = query.containsKey("mode") ? query.get("mode") : "driving";
        double kmh = "driving".equals(mode) ? 50 : "bicycling".equals(mode) ? 16
                : "transit".equals(mode) ? 30 : "walking".equals(mode) ? 5 : 0;
        out.put("routes", new JSONArray());
        if (origin == null || destination == null || kmh == 0) {
            out.put("status", "INVALID_REQUEST");
            // This answers with HTTP 400, whereas the Directions service sends INVALID_REQUEST in
            // the body with HTTP 200.
            return 400;
        }
        String travelMode = mode.toUpperCase(Locale.US);
        JSONArray steps = new JSONArray();
        List<double[]> all = new ArrayList<>();
        for (int i = 0; i < STEPS; i++) {
            double[] from = between(origin, destination, (double) i / STEPS);
            double[] to = between(origin, destination, (double) (i + 1) / STEPS);
            List<double[]> ends = new ArrayList<>();
            ends.add(from);
            ends.add(to);
            all.add(from);
            double metres = distance(from, to);
            steps.put(new JSONObject().put("distance", distanceText(metres)).put("duration", durationText(metres, kmh))
                    .put("start_location", location(from)).put("end_location", location(to))
                    .put("polyline", new JSONObject().put("points", encode(ends))).put("travel_mode", travelMode));
        }
        all.add(destination);
        double metres = distance(origin, destination);
        JSONObject leg = new JSONObject().put("distance", distanceText(metres)).put("duration", durationText(metres, kmh))
                .put("start_address", query.get("origin")).put("end_address", query.get("destination"))
                .put("start_location", location(origin)).put("end_location", location(destination)).put("steps", steps);
        JSONObject bounds = new JSONObject()
                .put("northeast", location(new double[]{Math.max(origin[0], destination[0]), Math.max(origin[1], destination[1])}))
                .put("southwest", location(new double[]{Math.min(origin[0], destination[0]), Math.min(origin[1], destination[1])}));
        out.getJSONArray("routes").put(new JSONObject().put("summary", "").put("bounds", bounds)
                .put("legs", new JSONArray().put(leg)).put("overview_polyline", new JSONObject().put("points", encode(all))));
        out.put("status", "OK");
        return 200;
    }

    private int elevation(Map<String, String> query, JSONObject out) throws JSONException {
        List<double[]> points = new ArrayList<>();
        JSONArray results = new JSONArray();
        out.put("results", results);
        boolean valid;
        if (query.containsKey("locations")) {
            valid = points(query.get("locations"), points);
        } else {
            List<double[]> path = new ArrayList<>();
            int samples = query.containsKey("samples") && query.get("samples").matches("\\d+")
                    ? Integer.parseInt(query.get("samples")) : 0;
            valid = points(query.get("path"), path) && path.size() >= 2 && samples >= 2;
            if (valid) {
                sample(path, samples, points);
            }
        }
        if (!valid) {
            out.put("status", "INVALID_REQUEST");
            // This answers with HTTP 400, whereas the Elevation service sends INVALID_REQUEST in
            // the body with HTTP 200.
            return 400;
        }
        for (double[] point : points) {
            // The resolution is always 30 here, whereas the Elevation service reports the
            // resolution of the data each point was taken from.
            results.put(new JSONObject().put("elevation", height(point[0], point[1]))
                    .put("location", location(point)).put("resolution", 30.0));
        }
        out.put("status", "OK");
        return 200;
    }

    private int weather(Map<String, String> query, JSONObject out) throws JSONException {
        String q = query.get("q");
        if (q == null || q.trim().isEmpty()) {
            out.put("cod", "400").put("message", "Nothing to geocode");
            return 400;
        }
        String[] parts = q.split(",");
        // Any name gets values here, whereas the weather API answers 404 "city not found" for a
        // name it does not know.
        String city = parts[0].trim();
        String country = parts.length > 1 ? parts[1].trim().toUpperCase(Locale.US)
                : city.substring(0, Math.min(2, city.length())).toUpperCase(Locale.US);
        int seed = 0;
        for (int i = 0; i < city.length(); i++) {
            seed = (seed * 31 + Character.toLowerCase(city.charAt(i))) % 100003;
        }
        String[] condition = CONDITIONS[seed % CONDITIONS.length];
        long now = System.currentTimeMillis() / 1000;
        long sunrise = now - now % 86400 + 5 * 3600 + seed % 7200;
        out.put("name", city);
        out.put("sys", new JSONObject().put("country", country).put("sunrise", sunrise).put("sunset", sunrise + 12 * 3600 + seed % 3600));
        out.put("weather", new JSONArray().put(new JSONObject().put("id", Integer.parseInt(condition[0])).put("main", condition[1])
                .put("description", condition[1])));
        // A units parameter is ignored here, whereas the weather API gives Kelvin by default and
        // gives Celsius or Fahrenheit when units asks for them.
        out.put("main", new JSONObject().put("temp", (seed % 400 - 50) / 10.0).put("humidity", 30 + seed % 70)
                .put("pressure", 980 + seed % 50));
        out.put("dt", now);
        out.put("cod", 200);
        return 200;
    }

    /** "lat,lng" as two numbers, or null. */
    private static double[] point(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Adds each point of "lat,lng|lat,lng…"; false when one is not a point. */
    private static boolean points(String text, List<double[]> out) {
        if (text == null) {
            return false;
        }
        for (String part : text.split("\\|")) {
            double[] point = point(part);
            if (point == null) {
                return false;
            }
            out.add(point);
        }
        return true;
    }

    /** Count points evenly spaced along the path, its first and last point included. */
    private static void sample(List<double[]> path, int count, List<double[]> out) {
        double total = 0;
        for (int i = 1; i < path.size(); i++) {
            total += distance(path.get(i - 1), path.get(i));
        }
        int segment = 1;
        double before = 0;
        for (int k = 0; k < count; k++) {
            double wanted = total * k / (count - 1);
            double length = distance(path.get(segment - 1), path.get(segment));
            while (segment < path.size() - 1 && before + length < wanted) {
                before += length;
                segment++;
                length = distance(path.get(segment - 1), path.get(segment));
            }
            out.add(between(path.get(segment - 1), path.get(segment), length == 0 ? 0 : Math.min(1, (wanted - before) / length)));
        }
    }

    /** The point the given share of the way from a to b on the straight line between them. */
    private static double[] between(double[] a, double[] b, double share) {
        return new double[]{a[0] + (b[0] - a[0]) * share, a[1] + (b[1] - a[1]) * share};
    }

    /** Haversine distance in metres. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static JSONObject location(double[] point) throws JSONException {
        return new JSONObject().put("lat", point[0]).put("lng", point[1]);
    }

    /** As the Directions service writes it: "850 m", "12.3 km", "143 km". */
    private static JSONObject distanceText(double metres) throws JSONException {
        long value = Math.round(metres);
        // The text is always metric here, whereas the Directions service honours a units parameter
        // and can answer in miles and feet.
        String text = value < 1000 ? value + " m"
                : value < 100000 ? String.format(Locale.US, "%.1f km", value / 1000.0) : Math.round(value / 1000.0) + " km";
        return new JSONObject().put("text", text).put("value", value);
    }

    /** As the Directions service writes it: "1 min", "25 mins", "1 hour 5 mins", "2 days 3 hours". */
    private static JSONObject durationText(double metres, double kmh) throws JSONException {
        long seconds = Math.round(metres / (kmh / 3.6));
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long days = minutes / 1440, hours = minutes / 60 % 24;
        String text = days > 0 ? plural(days, "day") + (hours > 0 ? " " + plural(hours, "hour") : "")
                : hours > 0 ? plural(hours, "hour") + (minutes % 60 > 0 ? " " + plural(minutes % 60, "min") : "")
                : plural(minutes, "min");
        return new JSONObject().put("text", text).put("value", seconds);
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s");
    }

    /** Encoded polyline of the points. */
    private static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long delta, StringBuilder out) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
