/*
 * Holds one recorded track point as a plain bean. Coordinates, altitude, elevation, speed and
 * direction are kept as strings, alongside a long timestamp, a synced flag and a free-text note.
 * Every field has a getter and setter that store and return the value with no validation or
 * conversion.
 */
package app.map.util;

public class TrackRecord {
    /**
     * note alone starts as an empty string; every other string field stays null until its setter
     * runs.
     */
    private String trackId, latitude, longitude, altitude, elevation, speed, direction, note = "";
    private long timestamp;
    /**
     * Until set, synced is false and timestamp is 0.
     */
    private boolean synced;



    //getters
    public String getSpeed() {
        return speed;
    }

    public String getDirection() {
        return direction;
    }

    public String getElevation() {
        return elevation;
    }

    public String getNote() {
        return note;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getTrackId() {
        return trackId;
    }

    public boolean isSynced() {
        return synced;
    }

    //setters

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setElevation(String elevation) {
        this.elevation = elevation;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }
}
