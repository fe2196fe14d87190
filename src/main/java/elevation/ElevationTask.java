/*
 * Samples a straight route between two map positions off the UI thread and passes the samples on
 * for an elevation lookup. onPreExecute shows a progress dialog on the activity, doInBackground
 * fills the shared points list through computeRoutePoints and destinationPoint, and onPostExecute
 * starts ElevationResultTask with that list. The list ends up holding the start, 62 stepped points
 * and the end, 64 entries in all.
 */
package elevation;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.velritia.trackassistant.GPStrackingprofiling.guide.ElevationProfile.ElevationMapsActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ElevationTask extends AsyncTask<Void, Void, Void> {
    ElevationMapsActivity activity;
    LatLng start;
    LatLng end;
    /**
     * Each destinationPoint call appends to this list, so the order of the calls is the order
     * along the route.
     */
    List<LatLng> points = new ArrayList<LatLng>();

    public ElevationTask(ElevationMapsActivity activity, LatLng start, LatLng end) {
        this.activity = activity;
        this.start = start;
        this.end = end;
    }

    void computeRoutePoints(double lat1, double lon1, double lat2, double lon2) {
        double lat1r = Math.toRadians(lat1);
        double lat2r = Math.toRadians(lat2);

        double r = 6371000; // metres

        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine: c is the central angle in radians and d the surface distance in metres; e.g.
        // two points one degree of latitude apart on one meridian give d ≈ 6371000 × π/180 ≈
        // 111195 m.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = r * c;

        // initial bearing from the start to the end point
        double y = Math.sin(dLon) * Math.cos(lat2r);
        double x = Math.cos(lat1r) * Math.sin(lat2r) -
                Math.sin(lat1r) * Math.cos(lat2r) * Math.cos(dLon);
        // atan2 gives the bearing in radians in (-π, π], clockwise from north; it is turned into
        // degrees here and back into radians for each step.
        double brng = Math.atan2(y, x);
        brng = Math.toDegrees(brng);
        points.add(this.start);
        LatLng points1 = null;
        // 62 intermediate points, each d/64 further along the bearing than the previous one
        for (int i = 0; i < 62; i++) {
            if (i == 0) {
                points1 = destinationPoint(Math.toRadians(lat1), Math.toRadians(lon1), (d/64), Math.toRadians(brng));
            } else {
                // Each step starts from the previous result, so in the example above every point
                // lies about 1737 m (111195 / 64) past the one before, on a fixed bearing.
                points1 = destinationPoint(Math.toRadians(points1.latitude), Math.toRadians(points1.longitude), (d/64), Math.toRadians(brng));
            }
        }
        points.add(this.end);
    }

    // Rhumb-line destination from a point given in radians; the result is also added to points.
    LatLng destinationPoint(double lat, double lon, double distance, double bearing) {
        double radius = 6371000; // earth radius in m
        double dr = distance / radius;
        double lat2 = lat + dr * Math.cos(bearing);

        double dPhi = Math.log(Math.tan(lat2 / 2 + Math.PI / 4) / Math.tan(lat / 2 + Math.PI / 4));
        // q relates the change in latitude to the change in stretched latitude; for an east-west
        // step dPhi is near zero, so cos(lat) is used to avoid dividing by zero.
        double q = (Math.abs(dPhi) > 10e-12) ? dr * Math.cos(bearing) / dPhi : Math.cos(lat);

        double lon2 = lon + dr * Math.sin(bearing) / q;

        if (Math.abs(lat2) > Math.PI / 2) {
            // A latitude past a pole is folded back, e.g. π/2 + 0.1 becomes π/2 − 0.1.
            lat2 = (lat2 > 0) ? Math.PI - lat2 : -Math.PI - lat2;
        }

        // Brings longitude into [-180, 180): 190 gives (730 % 360) − 180 = −170.
        lon2 = (Math.toDegrees(lon2) + 540) % 360 - 180;
        LatLng destpoints = new LatLng(Math.toDegrees(lat2), lon2);
        points.add(destpoints);
        return destpoints;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        computeRoutePoints(start.latitude, start.longitude, end.latitude,end.longitude);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        new ElevationResultTask(activity, points).execute();
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog = ProgressDialog.show(activity,
                activity.getResources().getString(R.string.GettingElevation), "");
        activity.progressDialog.setMessage(activity.getResources().getString(R.string.Gettingelevation));
        activity.progressDialog.show();
        super.onPreExecute();
    }
}
