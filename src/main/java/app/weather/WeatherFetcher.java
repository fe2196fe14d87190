package app.weather;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
        HttpURLConnection connection = null;
        try {
            String base = System.getProperty("weather.api.base", "https://api.openweathermap.org");
            URL url = new URL(base + "/data/2.5/weather?q=" + URLEncoder.encode(city, "UTF-8") + "&units=metric");
            connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("WeatherFetcher", "answer " + connection.getResponseCode() + " for " + city);
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line).append("\n");
            }
            reader.close();
            return new JSONObject(json.toString());
        } catch (Exception e) {
            Log.d("WeatherFetcher", e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
