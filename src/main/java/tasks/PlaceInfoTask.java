/*
 * Both ends run on the main thread. onPreExecute opens a progress dialog and stores it in a field
 * of the activity. onPostExecute calls fetchPlace and then closes that same dialog.
 */
package tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.velritia.trackassistant.GPStrackingprofiling.guide.Activities.Compass;
import com.velritia.trackassistant.GPStrackingprofiling.guide.R;

/**
 * Looks up the picture of the place chosen on the compass screen: shows the screen's progress
 * dialog, then asks the Places client through Compass.fetchPlace, which shows the first photo of
 * the place or a no-picture note.
 */
public class PlaceInfoTask extends AsyncTask<Void, Void, Void> {
    Compass activity;
    String placeName;
    String placeId;

    public PlaceInfoTask(Compass activity, String placeName, String placeId) {
        this.activity = activity;
        this.placeName = placeName;
        this.placeId = placeId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Replaces whatever dialog the field held before; onPostExecute reads the same field back
        // to dismiss this one.
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage(activity.getResources().getString(R.string.Searching) + "...");
        activity.progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Does no work, so onPostExecute follows straight after onPreExecute.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        activity.fetchPlace(placeId, placeName);
        // Dismissed only while it is still showing, because it may already have been closed, for
        // example by the user cancelling it.
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
