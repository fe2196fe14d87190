/*
 * Holds the constants and the lookup that the web requests build their addresses from. mapsApiBase
 * falls back to its built-in default only while the property is unset, so clearing the property
 * brings the default back on the next call.
 */
package config;

/**
 * The Google API key in three parts, joined where a web request or the Places SDK needs it. No key
 * ships with the app: the parts are empty. mapsApiBase is the base address of the Google web APIs
 * (Directions, Elevation, Places search), read from the system property "maps.api.base".
 */
public class ApiKeys {
    public static final String keyPart1 = "";
    public static final String keyPart2 = "";
    public static final String keyPart3 = "";

    /**
     * Read on every call, so a value set while the app runs applies to the next request.
     */
    public static String mapsApiBase() {
        return System.getProperty("maps.api.base", "https://maps.googleapis.com");
    }
}
