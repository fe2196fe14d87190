/*
 * Turns a stream of location readings into stored track markers and broadcasts. processLocation is
 * called once per reading. The first reading always becomes a marker. Later ones are dropped
 * during long slow spells, written only once the interval has passed or the heading swings more
 * than 80 degrees, and otherwise logged as debug points. While speed and movement stay low, it
 * writes one break-start marker and stretches the interval through nextBreakInterval; on leaving
 * the break it writes a break-end marker linked to the start. After each marker, classifyMode
 * averages recent speeds into a code that sets the next interval, and every call depends on the
 * fields left by the previous one.
 */
package app.map.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.text.NumberFormat;
import java.util.Locale;

import tracker.storage.TrackDatabase;

public class LocationTracker {

    /**
     * Snapshot of the latest break reading, with its setters used as slots: speed holds the angle
     * text, accuracy the speed, altitude the distance, elapsed time the timestamp and heading the
     * altitude. The break-end insert reads them back in the same argument order as a regular
     * insert.
     */
    TrackPoint trackPoint;
    NumberFormat formatter;

    Context context;
    /**
     * Position of the last written marker; it is not updated for readings that are dropped, logged
     * as debug points or held in a break.
     */
    public Double currentLat = null, currentLng = null;
    /**
     * Position of the marker before the current one, used as the start point for angleText and
     * distanceKm.
     */
    public Double prevLat = null, prevLng = null;
    /**
     * lastAngleText holds the marker time in milliseconds as text; angleText holds the bearing
     * from the previous marker, which the next call parses back as a float for its angle check.
     */
    String lastSpeed = null, lastAngleText, altitudeFeet, angleText;
    double distanceKm;
    /**
     * Id from the latest insertPoint; during a break it keeps the break-start id that
     * insertWaitingTime later pairs with the break-end id.
     */
    long breakMarkerId;
    /**
     * Last processed reading, updated even when that reading is then skipped, so bearing measures
     * from it rather than from the last marker.
     */
    LatLng lastPoint;
    boolean first = true;
    /**
     * Minimum milliseconds between regular markers, reset from the mode code after each marker and
     * stretched by nextBreakInterval during a break.
     */
    long interval = 20000;
    int mode = 111;
    boolean breakStarted = false, angleChanged = false;

    /**
     * lastSlowTime starts at construction time rather than 0, so slow readings within two minutes
     * of construction are dropped; any later reading at 5 or more resets it to 0.
     */
    long lastMarkerTime = System.currentTimeMillis();
    long lastSlowTime = System.currentTimeMillis();
    String reason = "no reason";
    float bearing = 0;

    /**
     * slowing marks a slow spell that has outlasted the two-minute wait; skipNext bypasses the
     * break logic until a marker is next written.
     */
    boolean slowing = false;
    boolean skipNext = false;
    /**
     * Three-slot ring of recent speeds for classifyMode; count is the next slot to fill and the
     * three flags record which slots hold a value.
     */
    float[] speedArr = new float[3];
    int count = 0;
    boolean speedOne = false, speedTwo = false, speedThree = false;
    float prevSpeed = 0;
    /**
     * Current break wait in milliseconds; any value other than 20 s means a break is in progress.
     */
    long breakDuration = 20 * 1000;

    /**
     * Keeps the context for broadcasts and preferences, and creates the break snapshot and a
     * two-decimal English number formatter.
     */
    public LocationTracker(Context ctx) {
        context = ctx;
        trackPoint = new TrackPoint();
        formatter = NumberFormat.getInstance(Locale.ENGLISH);
        formatter.setMaximumFractionDigits(2);

    }

    public LocationTracker(Context ctx, boolean recreate) {

        context = ctx;
        trackPoint = new TrackPoint();
        formatter = NumberFormat.getInstance(Locale.ENGLISH);
        formatter.setMaximumFractionDigits(2);
    }


    /**
     * Stores the speed in the next ring slot and averages only filled slots, so the first two
     * calls average one and two values and later calls average the last three. Example: speeds 60,
     * 90, 120 give averages 60, 75, 90 and codes 111, 111, 444. Below 50 the code is 222, unless
     * the average fell under half of the previous one (40 then 15 is 37.5 percent), which keeps
     * 111.
     */
    public int classifyMode(float averageSpeedInKm) {

        float average = 0;

        switch (count) {
            case 0:
                speedArr[0] = averageSpeedInKm;
                speedOne = true;
                count = 1;
                break;

            case 1:
                speedArr[1] = averageSpeedInKm;
                speedTwo = true;
                count = 2;
                break;

            case 2:
                speedArr[2] = averageSpeedInKm;
                speedThree = true;
                count = 0;
                break;
        }

        if (speedOne && !speedTwo && !speedThree)
            average = speedArr[0];
        else if (speedOne && speedTwo && !speedThree)
            average = (speedArr[0] + speedArr[1]) / 2;
        else if (speedOne && speedTwo && speedThree)
            average = (speedArr[0] + speedArr[1] + speedArr[2]) / 3;


        int newMode = 111;


        if (average >= 100) {
            newMode = 333;
        } else if (average >= 80 && average < 100) {
            newMode = 444;
        } else if (average >= 50 && average < 80) {
            newMode = 111;
        } else if (average < 50 && !((average * 100 / prevSpeed) < 50)) {
            newMode = 222;
        }

        prevSpeed = average;

        return newMode;
    }

    /**
     * Sends the bearing alone on its own action; broadCastLoc calls it after each location
     * broadcast.
     */
    public void broadcastAngle(double angle) {

        Intent intent = new Intent("location_angle_update");
        intent.putExtra("angle", angle);
        context.sendBroadcast(intent);
    }

    /**
     * Early returns drop the reading, log it as a debug point, or hold it as part of a break. The
     * mode sent by broadCastLoc is the previous marker's code, because classifyMode runs after the
     * broadcast.
     */
    public void processLocation(boolean isBroadCast, int trackId, double currentLat, double currentLng, String cSpeed, Location currentLocation, TrackDatabase tracker) {

        reason = "no reason";

        // The first reading uses itself as both previous and current point, so angleText and
        // distanceKm come out 0, and it skips the break checks.
        if (first) {
            prevLat = currentLat;
            prevLng = currentLng;

            this.lastPoint = new LatLng(currentLat, currentLng);
            reason = "first marker";
            bearing = 0;

        } else {

            // getSpeed is in metres per second. A slow reading after a fast one starts the
            // two-minute timer and is still processed. Slow readings inside that window are
            // dropped. After the window, the first slow reading starts a slow spell and later ones
            // are dropped.
            if (currentLocation.getSpeed() < 5) {//slow speed

                if (lastSlowTime == 0) {
                    lastSlowTime = System.currentTimeMillis();

                } else if (System.currentTimeMillis() - lastSlowTime < 2 * 60 * 1000) {

                    return;
                } else if (slowing) {
                    return;
                } else if (!slowing) {

                    slowing = true;
                    skipNext = true;

                }
            } else {

                slowing = false;
                lastSlowTime = 0;

            }

            //Get angle between two marker(latLng1,latLng2)
            bearing = bearingBetween(lastPoint.latitude, lastPoint.longitude, currentLat, currentLng);

            lastPoint = new LatLng(currentLat, currentLng);

            // Takes the last marker's position before this.currentLat is overwritten below.
            prevLat = this.currentLat;
            prevLng = this.currentLng;

            //check angle change
            if (System.currentTimeMillis() - lastMarkerTime < interval) {

                // Within the interval, only a swing of more than 80 degrees from the last marker's
                // angle forces a marker. Example: last angle 170 and bearing -100 (read as 260)
                // differ by 90.
                float prev = Float.parseFloat(angleText);
                double diff = (double) angleDifference(prev, bearing);

                if (diff > 80) {
                    angleChanged = true;

                    reason = "angle change by " + String.format("%.3f", diff);
                } else {

                    // A rejected reading is kept as a debug point, with both angles and their
                    // difference in the note.
                    tracker.insertDebugPoint(trackId, "" + currentLat, "" + currentLng, cSpeed, "",
                            "" + System.currentTimeMillis(), "" + bearing, "", "getCurrentPoint Angle " + bearing + "\nPrev Angle " + prev + "\nDifference " + diff);
                    return;
                }
            } else {

                reason = "regular marker after " + (interval / 1000) + " sec";
            }
        }

        // From here the reading becomes a marker, unless the break logic below holds it.
        lastMarkerTime = System.currentTimeMillis();

        this.currentLat = currentLat;
        this.currentLng = currentLng;
        this.lastSpeed = cSpeed;
        lastAngleText = "" + System.currentTimeMillis();
        altitudeFeet = toFeet(currentLocation.getAltitude()) + "";
        angleText = "" + bearingBetween(prevLat, prevLng, this.currentLat, this.currentLng);

        Location prevPoint = new Location("");
        prevPoint.setLatitude(prevLat);
        prevPoint.setLongitude(prevLng);
        // distanceTo returns metres, so this is kilometres from the previous marker.
        distanceKm = currentLocation.distanceTo(prevPoint) * 0.001;

        //==============Break Logic==========
        if (!first && !skipNext) {
            // A break reading has a reported speed under 5 and lies less than 30 m from the
            // previous marker.
            if (Float.parseFloat(lastSpeed) < 5 && distanceKm < 0.03) {
                interval = nextBreakInterval();

                trackPoint.setLatitude(currentLat);
                trackPoint.setLongitude(currentLng);
                trackPoint.setSpeed(Float.parseFloat(angleText));
                trackPoint.setAccuracy(Float.parseFloat(lastSpeed));
                trackPoint.setAltitude(distanceKm);
                trackPoint.setElapsedTime(Long.parseLong(lastAngleText));
                trackPoint.setHeading(Double.parseDouble(altitudeFeet));

                // Only the first reading of a break writes a marker, broadcast with speed "0";
                // later ones refresh the snapshot and lengthen the interval.
                if (!breakStarted) {
                    breakStarted = true;

                    broadCastLoc(isBroadCast, currentLat, currentLng, "0", lastAngleText, altitudeFeet, angleText, mode);

                    reason += "\n Break time start";
                    breakMarkerId = tracker.insertPoint(trackId, currentLat + "", currentLng + "", lastSpeed, altitudeFeet, lastAngleText, angleText, distanceKm + "", reason);

                }
                return;
            } else if (breakDuration != 20 * 1000 && !angleChanged) {
                breakDuration = 20 * 1000;
                breakStarted = false;

                reason += "\n Break time just over";
                long id = tracker.insertPoint(trackId, trackPoint.getLatitude() + "", trackPoint.getLongitude() + "",
                        trackPoint.getAccuracy() + "", trackPoint.getHeading() + "", trackPoint.getElapsedTime() + "",
                        trackPoint.getSpeed() + "", trackPoint.getAltitude() + "", reason);

                tracker.insertWaitingTime(trackId, breakMarkerId, id);
            }
        }

        skipNext = false;

        breakMarkerId = tracker.insertPoint(trackId, currentLat + "", currentLng + "", lastSpeed, altitudeFeet, lastAngleText, angleText, distanceKm + "", reason);

        broadCastLoc(isBroadCast, currentLat, currentLng, lastSpeed, lastAngleText, altitudeFeet, angleText, mode);

        mode = classifyMode(Float.parseFloat(lastSpeed));

        // Interval for the next marker by code: 111 and 222 give 20 s, 444 gives 30 s, and 333
        // gives 60 s. This replaces any break-stretched value.
        switch (mode) {
            case 111:
                interval = 20 * 1000;
                break;
            case 222:
                interval = 20 * 1000;
                break;
            case 333:
                interval = 1 * 60 * 1000;
                break;
            case 444:
                interval = 30 * 1000;
                break;

        }

        // Cleared only after a marker is written, so a flag set by a reading that became a break
        // carries into the next call.
        angleChanged = false;
        first = false;

    }

    /**
     * Each call during a break lengthens the wait: 20 s steps to 40, then 60, 80 and 100 s, where
     * it stays.
     */
    public long nextBreakInterval() {

        // A value outside the four steps also becomes 100 s.
        if (breakDuration == 20 * 1000)
            breakDuration = 40 * 1000;
        else if (breakDuration == 40 * 1000)
            breakDuration = 60 * 1000;
        else if (breakDuration == 60 * 1000)
            breakDuration = 80 * 1000;
        else if (breakDuration == 80 * 1000)
            breakDuration = 100 * 1000;
        else
            breakDuration = 100 * 1000;

        return breakDuration;
    }

    /**
     * Does nothing when isBroadCast is false, including the preference write. A speed string above
     * 200 sets changemode and commits "high_speed" to the Settings key "mode", which the tracking
     * dialog reads. The angle broadcast uses the bearing field, not the angleText argument.
     */
    void broadCastLoc(boolean isBroadCast, double currentLat, double currentLng, String cSpeed, String lastAngleText, String altitudeFeet, String angleText, int mode) {

        if (!isBroadCast) return;

        Intent intent = new Intent("location_update_new");
        intent.putExtra("longi", currentLng);
        intent.putExtra("lati", currentLat);
        intent.putExtra("speed", cSpeed);
        intent.putExtra("elevation", altitudeFeet);
        intent.putExtra("time", lastAngleText);
        intent.putExtra("direction", angleText);
        intent.putExtra("mode", mode);

        if (Double.parseDouble(cSpeed) > 200) {
            intent.putExtra("changemode", true);
            context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("mode", "high_speed").commit();
        } else {
            intent.putExtra("changemode", false);
        }
        context.sendBroadcast(intent);
        broadcastAngle(bearing);
    }

    /**
     * Returns the initial great-circle bearing in degrees, from -180 to 180, with 0 as north;
     * equal points give 0 because atan2(0, 0) is 0.
     */
    public float bearingBetween(double startLatitude, double startLongitude,
                                double endLatitude, double endLongitude) {

        double lat1 = Math.toRadians(startLatitude);
        double lat2 = Math.toRadians(endLatitude);
        double deltaLat = Math.toRadians(endLatitude - startLatitude);
        double deltaLon = Math.toRadians(endLongitude - startLongitude);

        // haversine term of the distance between the two points
        double halfLat = deltaLat / 2;
        double halfLon = deltaLon / 2;
        double haversine = Math.sin(halfLat) * Math.sin(halfLat)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(halfLon) * Math.sin(halfLon);
        // angular distance, computed but not used
        Math.atan2(Math.sqrt(haversine), Math.sqrt(1 - haversine));

        // initial bearing from start to end in degrees
        return (float) Math.toDegrees(Math.atan2(Math.sin(deltaLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2)
                        - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLon)));
    }

    /**
     * Maps both angles into 0 to 360 and folds their gap to at most 180. Example: 10 and -10
     * become 10 and 350, a gap of 340, giving 20.
     */
    public double angleDifference(double a1, double a2) {
        if (a1 < 0)
            a1 = 360 + a1;
        if (a2 < 0)
            a2 = 360 + a2;

        double diff = a1 - a2;
        if (diff < 0)
            diff = -diff;

        if (diff > 180)
            diff = 360 - diff;

        return diff;
    }

    /**
     * Converts metres to feet, rounded to two decimals: 100 m gives 328.1.
     */
    public double toFeet(double altitude) {
        return (double) (Math.round((double) altitude * 3.281 * 100)) / 100;

    }
}
