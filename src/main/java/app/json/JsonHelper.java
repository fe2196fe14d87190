/*
 * Wraps one reused Gson instance that converts objects to JSON text and back by reflection.
 */
package app.json;

import com.google.gson.Gson;

/**
 * Objects to JSON text and back, through Gson. fromJson gives null for empty text.
 */
public class JsonHelper {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
