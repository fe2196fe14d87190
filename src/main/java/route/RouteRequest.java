/*
 * Holds one route query, with a getter and a setter for each field and no checks; every field
 * starts as null.
 */
package route;

import com.google.android.gms.maps.model.LatLng;

/**
 * A saved route query: travel mode (e.g. "mode=driving"), origin and destination, the
 * temperature text and the start and end names shown with the route.
 */
public class RouteRequest {

    /**
     * mode keeps the whole query text, key included, and temperature is display text, not a
     * number.
     */
    private String mode, temperature, from, to;
    /**
     * Map coordinates of the two ends; from and to hold only their display names.
     */
    private LatLng origin, destination;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public LatLng getOrigin() {
        return origin;
    }

    public void setOrigin(LatLng origin) {
        this.origin = origin;
    }

    public LatLng getDestination() {
        return destination;
    }

    public void setDestination(LatLng destination) {
        this.destination = destination;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
