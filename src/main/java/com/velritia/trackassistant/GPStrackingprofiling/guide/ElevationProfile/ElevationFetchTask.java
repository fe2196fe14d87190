/*
 * Downloads elevation JSON on a background thread and, back on the UI thread, parses it into the
 * activity's elevationValues and shows an elevation graph fragment. doInBackground stores the
 * fetch result code and fills responseBuffer through HttpFetcher. onPostExecute then calls
 * parseElevationResponse, which reads the "elevation" entry of each item in the "results" array.
 * On failure it dismisses the activity's progress dialog, shows an error dialog and sets
 * ElevationMapsActivity.elevationShown to false. On success it sets the flag true and hides the
 * coordinate entry layout.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.ElevationProfile;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;

import java.util.ArrayList;
import java.util.List;

import graph.ElevationGraphFragment;
import http.HttpFetcher;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

/**
 * Separate thread to fetch Elevation DATA (JSON Format)
 */

public class ElevationFetchTask extends AsyncTask<String, Void, Void> {
    ElevationMapsActivity activity;
    /**
     * If HttpFetcher.fetch throws, this keeps its default 0, so parsing still runs on whatever the
     * buffer holds; an empty buffer then fails in the JSONObject constructor and takes the JSON
     * error path.
     */
    int resultCode;
    /**
     * Written by HttpFetcher.fetch on the worker thread and read only in onPostExecute, after
     * doInBackground has returned.
     */
    StringBuffer responseBuffer = new StringBuffer();
    /**
     * Elevations parsed by this task; each value is also appended to activity.elevationValues,
     * which is the list handed to the graph.
     */
    public List<Float> elevations = new ArrayList<>();

    public ElevationFetchTask(ElevationMapsActivity activity) {
        this.activity = activity;
    }


    private boolean parseElevationResponse() {

        // Only a resultCode of 0 leads to parsing; any other value shows the "unable to fetch"
        // dialog instead. Returns false when an error dialog was shown.
        if (resultCode == 0) {
            String JSONData = responseBuffer.toString();
            JSONObject data = null;
            try {
                data = new JSONObject(JSONData);
                JSONArray elevationData = data.getJSONArray("results");
                String elevationVal;
                for (int i = 0; i < elevationData.length(); i++) {
                    // get returns the raw JSON value as an Object, so it is turned into text and
                    // then parsed with Float.valueOf; a non-numeric value throws
                    // NumberFormatException, which the JSONException catch does not take, so it
                    // reaches the general catch in onPostExecute.
                    elevationVal = String.valueOf(elevationData.getJSONObject(i).get("elevation"));
                    Log.i("elevation values at index" + i, elevationVal);
                    elevations.add(Float.valueOf(elevationVal));
                    // Appends to the activity's list and does not clear it, so entries parsed
                    // before a failure stay in the list.
                    activity.elevationValues.add(Float.valueOf(elevationVal));

                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }

                new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.VERTICAL)
                        .setTopColorRes(R.color.colorPrimary)
                        .setIcon(R.drawable.ic_info_outline_white_36dp)
                        .setTitle(activity.getResources().getString(R.string.Anerroroccur))
                        .setMessage(activity.getResources().getString(R.string.occuredwhilefetching))
                        .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Do Nothing
                            }
                        })
                        .setCancelable(false)
                        .show();
                // Each error path sets this static flag false; only the success path in
                // onPostExecute sets it true, after the graph fragment is committed.
                ElevationMapsActivity.elevationShown = false;
                return false;
            }

        } else {
            //Unable to connect to server
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }

            new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.VERTICAL)
                    .setTopColorRes(R.color.colorPrimary)
                    .setIcon(R.drawable.ic_info_outline_white_36dp)
                    .setTitle(activity.getResources().getString(R.string.Anerroroccur))
                    .setMessage(activity.getResources().getString(R.string.Unabletofetchtheelevation))
                    .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Do Nothing
                        }
                    })
                    .setCancelable(false)
                    .show();
            ElevationMapsActivity.elevationShown = false;
            return false;
        }
        return true;
    }

    @Override
    protected Void doInBackground(String... path) {
        try {
            Log.i("Download Elev BOOM", "Background Ready to download: " + path);
            // path[0] is the address to fetch; the returned code decides in parseElevationResponse
            // whether the body is parsed (0) or reported as a connection failure (any other
            // value).
            resultCode = HttpFetcher.fetch(path[0], responseBuffer);
        } catch (Exception e) {
            Log.i("BOOMBOOMTESTGPS", "Background Task: Fetch Data " + e.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // Parsing must come first, because the graph fragment below is built from
            // activity.elevationValues as filled by this call. After its error dialog no graph
            // is built.
            if (!parseElevationResponse()) {
                return;
            }
            // The graph is built from the activity's whole accumulated list plus
            // activity.distanceKm, and is kept in activity.helper so the catch below can test
            // whether it is visible.
            activity.helper = new ElevationGraphFragment(activity.distanceKm, activity.elevationValues);
            // replace swaps out whatever fragment the height_graph_fragment container held and
            // tags the new one GRAPH.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.height_graph_fragment, activity.helper, "GRAPH").commit();
            ElevationMapsActivity.elevationShown = true;
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.enterLatLongLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("exception general", e.toString());

            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();

            }

            new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.VERTICAL)
                    .setTopColorRes(R.color.colorPrimary)
                    .setIcon(R.drawable.ic_info_outline_white_36dp)
                    .setTitle(activity.getResources().getString(R.string.Anerroroccur))
                    .setMessage(activity.getResources().getString(R.string.occuredwhilefetching))
                    .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Do nothing
                        }
                    })
                    .setCancelable(false)
                    .show();
            // elevationShown stays true while a graph fragment held in helper is still visible, so
            // a failure late in the success path does not mark the graph as gone.
            if (!activity.helper.isVisible()) {
                ElevationMapsActivity.elevationShown = false;
            }

        }

    }
}
