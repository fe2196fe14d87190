/*
 * Requests the current weather of one city over HTTP through HttpFetcher and parses the reply into
 * a JSONObject. Any failure gives null, so callers check only for null.
 */
package app.weather;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.net.URLEncoder;

import http.HttpFetcher;

/**
 * The current weather of a city from the weather API, as the JSON it answers: "name",
 * "sys" (country, sunrise, sunset), "weather"[0] (description, id), "main" (temp in °C,
 * humidity, pressure) and "dt". The base address is the system property weather.api.base.
 * It blocks, so it must not run on the main thread.
 */
public class WeatherFetcher {

    /**
     * Returns null when the request fails or the API does not answer 200.
     */
    public static JSONObject fetch(Context context, String city) {
        try {
            // Setting the property weather.api.base redirects the request; without it, the
            // OpenWeatherMap address is used.
            String base = System.getProperty("weather.api.base", "https://api.openweathermap.org");
            StringBuffer json = new StringBuffer();
            // The city is URL-encoded so that spaces survive in the query; units=metric asks for
            // Celsius.
            int answer = HttpFetcher.fetch(base + "/data/2.5/weather?q=" + URLEncoder.encode(city, "UTF-8") + "&units=metric", json);
            // Any result other than 0 is logged with the city and treated as failure.
            if (answer != 0) {
                Log.d("WeatherFetcher", "answer " + answer + " for " + city);
                return null;
            }
            return new JSONObject(json.toString());
        } catch (Exception e) {
            Log.d("WeatherFetcher", e.toString());
            return null;
        }
    }
}
