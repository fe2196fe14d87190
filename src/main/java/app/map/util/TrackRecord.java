package app.map.util;

/**
 * Holder for one recorded point of a track, plus a flag for whether it has been synced. Location,
 * speed and direction are kept as strings.
 */
public class TrackRecord {
    /**
     * Only note starts as an empty string. The other strings stay null until set, and timestamp
     * and synced start as 0 and false.
     */
    private String trackId, latitude, longitude, altitude, elevation, speed, direction, note = "";
    private long timestamp;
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

    // the history list's text, in the slots TrackDatabase.getAllTracks and fillTrackDetails fill

    /** The track name, its start time in milliseconds. */
    public String getTime() {
        return trackId;
    }

    /** The track's start date. */
    public String getTrackDate() {
        return altitude;
    }

    /** The first point's time, "hh:mm a". */
    public String getStartTime() {
        return latitude;
    }

    /** The last point's time, "hh:mm a". */
    public String getEndTime() {
        return direction;
    }

    /** The last point's date. */
    public String getTrackDateClosed() {
        return elevation;
    }

    /** Whether the start and end addresses were looked up. */
    public boolean hasPoints() {
        return synced;
    }

    /** The first point's address. */
    public String getStartPoint() {
        return longitude;
    }

    /** The last point's address. */
    public String getEndPoint() {
        return speed;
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
