/*
 * A single static call does the whole request: it opens the connection, reads the status, copies
 * the body into the caller's buffer, and disconnects in finally on every path. Callers such as
 * RouteFetcher compare the result with 0 and then parse the buffer themselves.
 */
package http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET. Must run off the main thread.
 */
public class HttpFetcher {

    /**
     * Appends the body of the answer to out. Returns 0 when the server answered 200, its status
     * code when it answered anything else, and -1 when no answer could be read.
     */
    public static int fetch(String url, StringBuffer out) {
        HttpURLConnection urlConnection = null;
        try {
            // "|" (the Elevation API's point separator) is not a legal URI character: it is sent
            // escaped, which servers that check the request line accept too.
            urlConnection = (HttpURLConnection) new URL(url.replace("|", "%7C")).openConnection();
            urlConnection.connect();
            int status = urlConnection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // A non-200 answer returns before any body is read, so out is left as it was.
                return status;
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops the line breaks, so the body arrives as one joined line. Text
                // already in out stays in front of it.
                out.append(line);
            }
            br.close();
            return 0;
        } catch (IOException e) {
            Log.d("HttpFetcher", e.toString());
            return -1;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
