/*
 * A value holder filled once by its constructor and read through getters, for example by
 * PlaceListAdapter; it has no setters, so an instance never changes after it is built.
 */
package config;

/**
 * One row of the place result list: a place's name and address, and its coordinates as the text
 * they were read from.
 */
public class NearbyPlaceResult {
    private String name;
    private String address;
    /**
     * The coordinates stay text, so a caller that needs numbers must parse them itself and deal
     * with text that is not a number.
     */
    private String latitude;
    private String longitude;

    public NearbyPlaceResult(String name, String address, String latitude, String longitude) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
