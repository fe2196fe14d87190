/*
 * Turns a list of route points into a request URL for the Maps Elevation web service and hands it
 * to ElevationFetchTask. All the work happens in onPostExecute on the UI thread, because
 * doInBackground does nothing. An empty list shows a retry dialog, more than two points are joined
 * into one locations string, and one or two points fall back to the activity's point1 and point2.
 * The API key goes into the URL but is cut off before every log line.
 */
package elevation;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.velritia.trackassistant.GPStrackingprofiling.guide.ElevationProfile.ElevationFetchTask;
import com.velritia.trackassistant.GPStrackingprofiling.guide.ElevationProfile.ElevationMapsActivity;
import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import config.ApiKeys;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

class ElevationResultTask extends AsyncTask<Void, Void, Void> {
    ElevationMapsActivity activity;
    public List<LatLng> points;

    public ElevationResultTask(ElevationMapsActivity activity, List<LatLng> points) {
        this.activity = activity;
        this.points = points;
    }

    /**
     * Joins the service base, the elevation JSON path, the locations parameter and a key built
     * from three parts; the key comes last so withoutKey can cut at "&key=" and keep the rest
     * readable in the log.
     */
    private String buildElevationUrl(String locations) {
        String url = ApiKeys.mapsApiBase() + "/maps/api/elevation/json?"
                + "locations="
                + locations
                + "&key="
                + ApiKeys.keyPart1
                + ApiKeys.keyPart2
                + ApiKeys.keyPart3;
        Log.i("final Url is", withoutKey(url));
        return url;
    }

    // Drops the API key so that it does not end up in the log.
    private static String withoutKey(String url) {
        // With no "&key=" in the string, lastIndexOf returns -1 and the URL is returned unchanged.
        int keyIndex = url.lastIndexOf("&key=");
        return keyIndex < 0 ? url : url.substring(0, keyIndex);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // With an empty list, only a retry dialog is shown and no request is made; its OK listener
        // does nothing.
        if (points.size() == 0) {
            LovelyStandardDialog dlg = new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.VERTICAL);
            dlg.setTopColorRes(R.color.colorPrimary)
                    .setButtonsColorRes(R.color.colorAccent)
                    .setIcon(R.drawable.ic_info_outline_white_36dp)
                    .setTitle(activity.getResources().getString(R.string.Try_again))
                    .setMessage(activity.getResources().getString(R.string.profilebetweentwomarkers))
                    .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        } else if (points.size() > 2) {
            // This starts as null, but the first loop pass assigns it, so later passes never join
            // onto null; e.g. (1.5,2.0) then (3.0,4.0) gives "1.5,2.0|3.0,4.0".
            String locations = null;
            Log.i("elevation", "have points" + points.size());
            for (int i = 0; i < points.size(); i++) {

                LatLng l = points.get(i);
                if (i == 0) {
                    locations = String.valueOf(l.latitude) + "," + String.valueOf(l.longitude);
                } else {
                    locations = locations + "|" + String.valueOf(l.latitude) + "," + String.valueOf(l.longitude);
                }
            }
            String inparameter = buildElevationUrl(locations);
            AsyncTask<String, Void, Void> elevationTask = new ElevationFetchTask(activity);
            Log.i("elevation parameters", "final URL :" + withoutKey(inparameter));
            elevationTask.execute(inparameter);
        } else {
            Log.i("elevation", "no points" + points.size());
            // A list of one or two points is ignored here; the two markers held on the activity
            // form the request instead.
            String locations = String.valueOf(activity.point1.latitude) + ","
                    + String.valueOf(activity.point1.longitude) + "|"
                    + String.valueOf(activity.point2.latitude) + ","
                    + String.valueOf(activity.point2.longitude);
            String inparameter = buildElevationUrl(locations);
            AsyncTask<String, Void, Void> elevationTask = new ElevationFetchTask(activity);
            Log.i("elevation parameters", withoutKey(inparameter));
            elevationTask.execute(inparameter);

        }
    }

}
