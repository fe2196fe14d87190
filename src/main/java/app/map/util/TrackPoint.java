/*
 * Mutable holder for one location sample: coordinates, accuracy, speed, timestamps, altitude,
 * heading and provider name, read and written through plain getters and setters that neither check
 * nor convert the values.
 */
package app.map.util;

public class TrackPoint {
    /**
     * Coordinates are stored as given; nothing here limits them to valid latitude or longitude
     * ranges.
     */
    private double latitude;
    private double longitude;
    private float accuracy ;
    private float speed ;
    private long timestamp ;
    private long elapsedTime ;
    private double altitude ;
    private double heading ;
    private String provider ;


    /**
     * Starts every number at zero and provider at an empty string rather than null; timestamp is
     * not set here and keeps Java's default of 0.
     */
    public TrackPoint() {
        this.latitude = 0;
        this.longitude = 0;
        this.accuracy = (float) 0.0;
        this.speed =(float) 0.0;
        this.elapsedTime = 0;
        this.altitude = 0;
        this.heading = 0;
        this.provider = "";
    }

    public float getSpeed() {
        return speed;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getHeading() {
        return heading;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getProvider() {
        return provider;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A null provider is stored as it is, replacing the constructor's empty default.
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
}
