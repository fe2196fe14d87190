/*
 * Downloads a URL's body on a worker thread and passes it to a RouteDrawTask for parsing and
 * drawing. onPostExecute dismisses the activity's progressDialog first, so that dialog must exist
 * before this task runs. The second task is started even when the download failed.
 */
package app.routing;

import android.os.AsyncTask;
import android.util.Log;

import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlFetchTask extends AsyncTask<String, Void, String> {
    MapsActivityForMaps activity;
    public UrlFetchTask(MapsActivityForMaps activityForMaps){
        this.activity=activityForMaps;
    }
    @Override
    protected String doInBackground(String... params) {
        String data = "";
        try {
            data = downloadUrl(params[0]);
            Log.d("Background Task data", data.toString());
        } catch (Exception e) {
            Log.d("Background Task", e.toString());
        }
        return data;
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        activity.progressDialog.dismiss();
        RouteDrawTask parserTask = new RouteDrawTask(activity);
        System.out.println("Display Route"+result);
        // Invokes the thread for parsing the JSON data
        parserTask.execute(result);
    }
    private String downloadUrl(String strUrl) throws IOException{
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            Log.i("recievied URl", strUrl);
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            // readLine strips line terminators and nothing adds them back, so a multi-line body
            // becomes one line, which does not affect JSON parsing.
            while( ( line = br.readLine()) != null){
                sb.append(line);
            }

            data = sb.toString();

            Log.d("downloadUrl", data.toString());
            br.close();

        }catch(Exception e){
            Log.d("Exception", e.toString());
        }finally{
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }
}
