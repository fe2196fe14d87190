/*
 * Loads a track file named by the launching Intent, parses it with GpxParser and draws its
 * markers, start and end points and connecting segments on the activity's map, then attaches a
 * chart fragment. Parsing and all per-marker work run in doInBackground on a worker thread; every
 * map call is posted to the UI thread with runOnUiThread. Almost all results are written into
 * fields of the owning Import_file_Maps_show_path activity, which this task treats as shared
 * state. The task's own fields carry the first and last points and their titles so that distance
 * and average speed can be computed after the marker loop. onPostExecute then shows or hides the
 * activity's button row depending on how many markers ended up on the map.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.FileChooser;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import app.tempo.TempoChartFragment;
import parser.GpxParser;

/**
 * Runs with no parameters, progress or result; everything it produces goes into the activity or
 * onto its map.
 */
public class GpxFileLoadTask extends AsyncTask<Void, Void, Void>
    {

        /**
         * Owning activity whose fields receive the parsed data, thresholds, markers and chart; it
         * must already have sharedPrefs, mapController, unitConverter and its lists set up before
         * execute is called.
         */
        Import_file_Maps_show_path activity;
        /**
         * Position of the most recent marker that took the start branch, and of the last marker;
         * endPoint stays null unless the file has at least two markers.
         */
        LatLng startPoint=null;
        LatLng endPoint=null;
        /**
         * Marker titles for the start and end points, later parsed as timestamps for the average
         * speed.
         */
        String startTitle;
        String endTitle;
        /**
         * Straight great-circle distance in kilometres between startPoint and endPoint, not a sum
         * along the path.
         */
        double totalDistance;
        /**
         * Kilometres per hour from totalDistance and the time between the two titles; stays 0.0 if
         * either title fails to parse.
         */
        double averageSpeed;
        GpxFileLoadTask(Import_file_Maps_show_path a)
        {
            this.activity = a;
        }

        @Override
        protected Void doInBackground(Void... params)
        {

            // The file to load arrives as the "filechooser_filename" extra of the Intent that
            // started the activity.
            Intent intent = activity.getIntent();
            String filename_filrchooser = intent.getStringExtra("filechooser_filename");
            try
            {
                // activity.fileName receives the file's contents returned by readFileContents, and
                // that text is what parseDocument reads next.
                activity.fileName = activity.readFileContents(filename_filrchooser);
                Log.i("File Read", activity.fileName);

                activity.settingsStore = new GpxParser();
                activity.gpxDocument = activity.settingsStore.parseDocument(activity.fileName);
                Log.i("File Data", String.valueOf(activity.gpxDocument));
                // Only the first "timestamp" element is read; its File, Mode and SpeedUnit
                // children hold the settings used below.
                Element settings = (Element) activity.gpxDocument.getElementsByTagName("timestamp").item(0);
                Log.i("File generated from", activity.settingsStore.getValue(settings, "File"));
                // The Mode value picks which set of five speed thresholds is loaded into
                // zoomThreshold1..5.
                activity.startLatLong = activity.settingsStore.getValue(settings, "Mode");
                Log.i("File Data Mode", activity.startLatLong);
                // Each mode reads its five thresholds from shared preferences, falling back to the
                // listed defaults; for a mode not matched here, the thresholds keep whatever
                // values the activity already had.
                if (activity.startLatLong.equals("walking") || activity.startLatLong.equals("cycle"))
                {
                    // Integer.parseInt("8") is just the default 8; the walking/cycle defaults rise
                    // in steps of 12 from 8 up to 56.
                    activity.zoomThreshold1 = activity.sharedPrefs.getInt("range1_cycle", Integer.parseInt("8"));
                    Log.i("Prefrence range1_cycle", String.valueOf(activity.zoomThreshold1));
                    activity.zoomThreshold2 = activity.sharedPrefs.getInt("range2_cycle", Integer.parseInt("20"));
                    Log.i("Prefrence range2_cycle", String.valueOf(activity.zoomThreshold2));
                    activity.zoomThreshold3 = activity.sharedPrefs.getInt("range3_cycle", Integer.parseInt("32"));
                    Log.i("Prefrence range3_cycle", String.valueOf(activity.zoomThreshold3));
                    activity.zoomThreshold4 = activity.sharedPrefs.getInt("range4_cycle", Integer.parseInt("44"));
                    Log.i("Prefrence range4_cycle", String.valueOf(activity.zoomThreshold4));
                    activity.zoomThreshold5 = activity.sharedPrefs.getInt("range5_cycle", Integer.parseInt("56"));
                    Log.i("Prefrence range5_cycle", String.valueOf(activity.zoomThreshold5));
                } else if (activity.startLatLong.equals("low_speed"))
                {
                    activity.zoomThreshold1 = activity.sharedPrefs.getInt("range1_low_speed", Integer.parseInt("26"));
                    activity.zoomThreshold2 = activity.sharedPrefs.getInt("range2_low_speed", Integer.parseInt("65"));
                    activity.zoomThreshold3 = activity.sharedPrefs.getInt("range3_low_speed", Integer.parseInt("104"));
                    activity.zoomThreshold4 = activity.sharedPrefs.getInt("range4_low_speed", Integer.parseInt("143"));
                    activity.zoomThreshold5 = activity.sharedPrefs.getInt("range5_low_speed", Integer.parseInt("182"));
                } else if (activity.startLatLong.equals("high_speed"))
                {
                    activity.zoomThreshold1 = activity.sharedPrefs.getInt("range1_high_speed", Integer.parseInt("45"));
                    activity.zoomThreshold2 = activity.sharedPrefs.getInt("range2_high_speed", Integer.parseInt("113"));
                    activity.zoomThreshold3 = activity.sharedPrefs.getInt("range3_high_speed", Integer.parseInt("182"));
                    activity.zoomThreshold4 = activity.sharedPrefs.getInt("range4_high_speed", Integer.parseInt("250"));
                    activity.zoomThreshold5 = activity.sharedPrefs.getInt("range5_high_speed", Integer.parseInt("318"));
                } else if (activity.startLatLong.equals("flying") || activity.startLatLong.equals("boat"))
                {
                    activity.zoomThreshold1 = activity.sharedPrefs.getInt("range1_flying", Integer.parseInt("156"));
                    Log.i("Prefrence range1_flying", String.valueOf(activity.zoomThreshold1));
                    activity.zoomThreshold2 = activity.sharedPrefs.getInt("range2_flying", Integer.parseInt("390"));
                    Log.i("Prefrence range2_flying", String.valueOf(activity.zoomThreshold2));
                    activity.zoomThreshold3 = activity.sharedPrefs.getInt("range3_flying", Integer.parseInt("624"));
                    Log.i("Prefrence range3_flying", String.valueOf(activity.zoomThreshold3));
                    activity.zoomThreshold4 = activity.sharedPrefs.getInt("range4_flying", Integer.parseInt("858"));
                    Log.i("Prefrence range4_flying", String.valueOf(activity.zoomThreshold4));
                    activity.zoomThreshold5 = activity.sharedPrefs.getInt("range5_flying", Integer.parseInt("1092"));
                    Log.i("Prefrence range5_flying", String.valueOf(activity.zoomThreshold5));
                }
                // endLatLong holds the SpeedUnit setting, which is logged and passed to the chart
                // fragment as its unit.
                activity.endLatLong = activity.settingsStore.getValue(settings, "SpeedUnit");
                Log.i("speed unit", activity.endLatLong);
                activity.markerNodes = activity.gpxDocument.getElementsByTagName("marker");
                activity.gpxTrackNodes = activity.gpxDocument.getElementsByTagName("TRACK");
                // startIndex is half the number of TRACK elements, and segmentCount subtracts
                // startIndex + 1 from the marker count; for example 6 TRACK elements and 10
                // markers give startIndex 3 and segmentCount 6.
                activity.startIndex = activity.gpxTrackNodes.getLength() / 2;
                Log.i("Track Lenght", String.valueOf(activity.startIndex));
                activity.pointCount = activity.markerNodes.getLength();
                activity.segmentCount = activity.pointCount - (activity.startIndex + 1);
                Log.i("Track Lenght Marker", String.valueOf(activity.pointCount));
                // Sized to the marker count because exactly one LatLng is appended per marker.
                activity.pathPoints = new ArrayList<>(activity.markerNodes.getLength());

                Random r = new Random();
                int randomNumber = r.nextInt(50) + 1;
                Location locationA = new Location("point A");
                Location locationB = new Location("point B");
                // Loop through nodes
                for (int pointIndex = 0; pointIndex < activity.markerNodes.getLength(); pointIndex++)
                {
                    // Each marker element is handled in document order, and several steps depend
                    // on pointIndex, such as seeding at index 0, reading the previous marker and
                    // the end marker on the last index.
                    Element markerData = (Element) activity.markerNodes.item(pointIndex);
                    String latitude = activity.settingsStore.getValue(markerData, "latitude");
                    // The latitude text is appended to cumulativeDistances and the longitude text
                    // to latitudes; both lists go to the chart fragment in that order.
                    activity.cumulativeDistances.add(Double.valueOf(latitude));
                    String longitude = activity.settingsStore.getValue(markerData, "longitude");
                    activity.latitudes.add(Double.valueOf(longitude));
                    String title = activity.settingsStore.getValue(markerData, "title");
                    Log.i("Filetitle is", title);
                    // The title must hold at least three space-separated words; for a title whose
                    // words are a date, 02:15:30 and PM, rawLines gets "02:15:30 PM".
                    String[] time_array = title.split(" ");
                    activity.rawLines.add(time_array[1] + " " + time_array[2]);
                    String[] time_split = time_array[1].split(":");
                    Log.i("Filetitle to add", time_split[0] + time_split[1] + time_split[2]);
                    // The hour, minute and second digits are joined and read as a number, so
                    // 02:15:30 becomes 21530.0 in elevationValues.
                    activity.elevationValues.add( Float.parseFloat(String.valueOf(time_split[0] + time_split[1] + time_split[2])));
                    activity.settingsStore.getValue(markerData, "id");
                    String trackPoint = activity.settingsStore.getValue(markerData, "TRACK");
                    String positionInRanges = activity.settingsStore.getValue(markerData, "position");
                    String speedValue = activity.settingsStore.getValue(markerData, "speed");
                    String heightValue = activity.settingsStore.getValue(markerData, "height");
                    // Speed and height feed the graph lists only when both are present, so
                    // altitudes and distances stay index-aligned with markers only if every
                    // earlier marker had both values.
                    if (speedValue != null && heightValue != null)
                    {
                        Log.i("Graph speed", speedValue);
                        Log.i("Graph speed Ext", speedValue);
                        activity.altitudes.add(Float.valueOf(speedValue));
                        if (pointIndex == 0)
                        {
                            activity.minAltitude = Float.valueOf(speedValue);
                            // Height text must contain "ft" with exactly one character before it;
                            // "120.5 ft" gives indexOf 6 and substring(0, 5), which is "120.5".
                            activity.maxAltitude = Float.valueOf(heightValue.substring(0, heightValue.indexOf("ft") - 1));
                            activity.totalAscent=Float.valueOf(heightValue.substring(0, heightValue.indexOf("ft") - 1));
                        } else
                        {
                            // From the second point on, minAltitude keeps the largest speed seen,
                            // maxAltitude the largest height and totalAscent the smallest height.
                            if (Float.valueOf(speedValue) > activity.minAltitude)
                                activity.minAltitude = Float.valueOf(speedValue);
                            if (Float.valueOf(heightValue.substring(0, heightValue.indexOf("ft") - 1)) > activity.maxAltitude)
                                activity.maxAltitude = Float.valueOf(heightValue.substring(0, heightValue.indexOf("ft") - 1));
                            if (Float.valueOf(heightValue.substring(0, heightValue.indexOf("ft") - 1)) < activity.totalAscent)
                                activity.totalAscent = Float.valueOf(heightValue.substring(0, heightValue.indexOf("ft") - 1));
                        }
                        Log.i("Graph speed list", String.valueOf(activity.altitudes.get(pointIndex)));

                        Log.i("Graph height", heightValue);
                        Log.i("Graph height Ext", heightValue.substring(0, heightValue.indexOf("ft") - 1));
                        activity.distances.add(Float.valueOf(heightValue.substring(0, heightValue.indexOf("ft") - 1)));
                        Log.i("Graph Height list", String.valueOf(activity.distances.get(pointIndex)));
                        // Set on the last marker here, but the start or end branch further down
                        // may overwrite it for the same marker.
                        if (pointIndex == activity.markerNodes.getLength() - 1)
                            activity.buttonsVisible=Boolean.TRUE;
                    }
                    // The value read from the longitude tag is the LatLng's first argument and the
                    // latitude tag value its second; every LatLng built in this loop follows the
                    // same order.
                    final LatLng current_position = new LatLng(Double.parseDouble(longitude), Double.parseDouble(latitude));
                    activity.pathPoints.add(current_position);
                    Log.i("File Lat " + pointIndex, latitude);
                    Log.i("File long " + pointIndex, longitude);
                    Log.i("File title " + pointIndex, title);
                    // trackLoaded is set only when a TRACK value is longer than 6 characters and
                    // contains the "[[{lng=" list form.
                    if (trackPoint != null && trackPoint.contains("[[{lng=") && trackPoint.length() > 6)
                    {
                        String extractedTrack = trackPoint.substring(2, trackPoint.length() - 2);
                        Log.i("Track " + pointIndex, trackPoint);
                        Log.i("Extrated route " + pointIndex, extractedTrack);
                        String[] subtracks = extractedTrack.split(Pattern.quote("}"));
                        for (int n = 0; n < subtracks.length; n++)
                        {
                            Log.i("HashMap before filter" + n, subtracks[n]);
                            if (subtracks[n].contains(", {"))
                            {
                                subtracks[n] = subtracks[n].substring(2, subtracks[n].length());
                                subtracks[n] = subtracks[n] + "}";
                            } else
                                subtracks[n] = subtracks[n] + "}";
                            Log.i("HashMap after filter" + n, subtracks[n]);
                        }
                        activity.trackLoaded=Boolean.TRUE;
                    }
                    Log.i("Random number", " value is :" + randomNumber);
                    Log.i("Random number", " value is :" + randomNumber);
                    // Index 0 and any marker whose position is "first" take the start branch
                    // below; every other marker is treated as a continuation of the previous one.
                    if (!positionInRanges.equals("first") && pointIndex != 0)
                    {
                        activity.buttonsVisible=Boolean.TRUE;
                        Log.i("index is", String.valueOf(pointIndex));
                        Log.i("Value of position is ", positionInRanges);
                        // The previous marker's title becomes the "TimeIn" text of a stop marker.
                        final Element prevprev = (Element) activity.markerNodes.item(pointIndex - 1);
                        String title_prev = activity.settingsStore.getValue(prevprev, "title");
                        // maxLatitude and maxLongitude hold the current point, and minLatitude and
                        // minLongitude still hold the previous point, so the polyline below joins
                        // the two.
                        activity.maxLatitude = Double.parseDouble(latitude);
                        activity.maxLongitude = Double.parseDouble(longitude);
                        final LatLng prevCurrent = new LatLng(Double.parseDouble(longitude), Double.parseDouble(latitude));
                        // Each continuation point recentres the map at zoom 16 before its marker
                        // and segment are drawn.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(prevCurrent, 16.0f));
                            }
                        });
                        if (positionInRanges.equals("in 100 meters"))
                        {
                            Log.i("MARKER FOR" + pointIndex, "in 100 meters");
                            // A stop marker joins the previous title as TimeIn with this title as
                            // TimeOut, and uses the stop drawable instead of a speed colour.
                            final MarkerOptions markerOptions = new MarkerOptions()
                                    .position(prevCurrent)
                                    .icon(BitmapDescriptorFactory.fromResource(com.velritia.trackassistant.GPStrackingprofiling.guide.R.drawable.stop))
                                    .title("TimeIn " + title_prev)
                                    .snippet("TimeOut " +title);
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    activity.markers.add(activity.mapController.addMarker(markerOptions));
                                }
                            });
                        } else if (positionInRanges.equals("out 100 meters"))
                        {
                            // Other positions, such as "out 100 meters", get a title that may
                            // include the coordinates formatted according to latLongUnit.
                            Log.i("MARKER FOR" + pointIndex, "out 100 meters");
                            final MarkerOptions markerOptions = new MarkerOptions()
                                    .position(prevCurrent)
                                    .title(title);
                            if (activity.showLatLong)
                            {
                                // An unrecognised latLongUnit leaves the plain title set when the
                                // options were built.
                                if(activity.latLongUnit.equals("lat_long"))
                                {
                                    markerOptions.title(title+"("+longitude+","+latitude+")");
                                }
                               else if(activity.latLongUnit.equals("dms"))
                                {
                                    markerOptions.title(title+"("+activity.unitConverter.toDms(Double.parseDouble(longitude),Double.parseDouble(latitude))+")");

                                }
                               else if(activity.latLongUnit.equals("utm"))
                                {
                                    markerOptions.title(title+"("+activity.unitConverter.toUtm(Double.parseDouble(longitude),Double.parseDouble(latitude))+")");

                                }

                                else if(activity.latLongUnit.equals("mgrs"))
                                {
                                    markerOptions.title(title+"("+activity.unitConverter.toMgrs(Double.parseDouble(longitude),Double.parseDouble(latitude))+")");

                                }
                            }
                            else
                            {
                                markerOptions.title(title);
                            }
                            // Speed picks the marker hue from the mode's thresholds; with the
                            // walking defaults a speed of 15 is above 8 and at most 20, so it gets
                            // hue 120 (green).
                            if (Float.valueOf(speedValue) >= 0f && Float.valueOf(speedValue) <= activity.zoomThreshold1)
                                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(30.0f));
                            else if (Float.valueOf(speedValue) > activity.zoomThreshold1 && Float.valueOf(speedValue) <= activity.zoomThreshold2)
                                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(120.0f));
                            else if (Float.valueOf(speedValue) > activity.zoomThreshold2 && Float.valueOf(speedValue) <= activity.zoomThreshold3)
                                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(240.0f));
                            else if (Float.valueOf(speedValue) > activity.zoomThreshold3 && Float.valueOf(speedValue) <= activity.zoomThreshold4)
                                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(270.0f));
                            else if (Float.valueOf(speedValue) > activity.zoomThreshold4 && Float.valueOf(speedValue) <= activity.zoomThreshold5)
                                if (Float.valueOf(speedValue) > activity.zoomThreshold5)
                                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    activity.markers.add(activity.mapController.addMarker(markerOptions));

                                }
                            });
                        }
                        // One two-point segment per continuation marker is drawn, rather than a
                        // single polyline for the whole path.
                        final LatLng northeast = new LatLng(activity.maxLongitude, activity.maxLatitude);
                        final LatLng southwest = new LatLng(activity.minLongitude, activity.minLatitude);
                        final PolylineOptions mapPolyline = new PolylineOptions()
                                .add(southwest, northeast)
                                .width(10f)
                                .color(activity.getResources().getColor(com.velritia.trackassistant.GPStrackingprofiling.guide.R.color.Blue_Lotus));
                        // After each segment the camera jumps to the previous point and animates
                        // to zoom 11, which replaces the zoom-16 move above.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.mapController.addPolyline(mapPolyline);
                                activity.mapController.moveCamera(CameraUpdateFactory.newLatLng(southwest));
                                activity.mapController.animateCamera(CameraUpdateFactory.zoomTo((float) 11));
                            }
                        });
                        // The current point becomes the previous point for the next iteration's
                        // segment.
                        activity.minLatitude=activity.maxLatitude;
                        activity.minLongitude=activity.maxLongitude;
                    }
                    else
                    {
                        // Start branch: startPoint and startTitle are overwritten by every marker
                        // that reaches here, so the last "first" marker in the file wins.
                        final LatLng start_position = new LatLng(Double.parseDouble(longitude), Double.parseDouble(latitude));
                        startPoint=start_position;
                        startTitle=title;
                        final MarkerOptions markerOptions = new MarkerOptions()
                                .position(start_position);
                        if (activity.showLatLong)
                        {
                            Log.i("show","lat_long");
                            if(activity.latLongUnit.equals("lat_long"))
                            {
                                markerOptions.title("Starting position "+title+"("+longitude+","+latitude+")");
                            }
                            else if(activity.latLongUnit.equals("dms"))
                            {
                                markerOptions.title("Starting position "+title+"("+activity.unitConverter.toDms(Double.parseDouble(longitude),Double.parseDouble(latitude))+")");

                            }
                            else if(activity.latLongUnit.equals("utm"))
                            {
                                markerOptions.title("Starting position "+title+"("+activity.unitConverter.toUtm(Double.parseDouble(longitude),Double.parseDouble(latitude))+")");

                            }

                            else if(activity.latLongUnit.equals("mgrs"))
                            {
                                markerOptions.title("Starting position "+title+"("+activity.unitConverter.toMgrs(Double.parseDouble(longitude),Double.parseDouble(latitude))+")");

                            }
                        }
                        else
                        {
                            markerOptions.title("Starting position "+title);
                        }
                        // Same speed-to-hue buckets as continuation markers.
                        if (Float.valueOf(speedValue) >= 0f && Float.valueOf(speedValue) <= activity.zoomThreshold1)
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(30.0f));
                        else if (Float.valueOf(speedValue) > activity.zoomThreshold1 && Float.valueOf(speedValue) <= activity.zoomThreshold2)
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(120.0f));
                        else if (Float.valueOf(speedValue) > activity.zoomThreshold2 && Float.valueOf(speedValue) <= activity.zoomThreshold3)
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(240.0f));
                        else if (Float.valueOf(speedValue) > activity.zoomThreshold3 && Float.valueOf(speedValue) <= activity.zoomThreshold4)
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(270.0f));
                        else if (Float.valueOf(speedValue) > activity.zoomThreshold4 && Float.valueOf(speedValue) <= activity.zoomThreshold5)
                            if (Float.valueOf(speedValue) > activity.zoomThreshold5)
                                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.markers.add(activity.mapController.addMarker(markerOptions));
                                activity.mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(start_position, 16.0f));
                            }
                        });
                        // Seeds the previous point so the next continuation marker draws its
                        // segment from this start point.
                        activity.minLatitude = Double.parseDouble(latitude);
                        activity.minLongitude = Double.parseDouble(longitude);
                        // Cleared here, so a start marker resets the flag and a later continuation
                        // or end marker must set it again.
                        activity.buttonsVisible = Boolean.FALSE;

                    }

                    // The end marker is added only on the last marker and only when there are at
                    // least two markers; otherwise endPoint stays null.
                    if (pointIndex == activity.markerNodes.getLength() - 1&&activity.markerNodes.getLength()>1)
                    {
                        // The last marker gets this end marker in addition to whichever marker its
                        // branch above already added.
                        activity.buttonsVisible=Boolean.TRUE;
                        final LatLng end_position = new LatLng(Double.parseDouble(longitude), Double.parseDouble(latitude));
                        endPoint = end_position;
                        endTitle=title;
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(end_position);

                        // This first title is always replaced by the branch below; the snippet
                        // keeps the raw title.
                        markerOptions.title("Last Position");
                        markerOptions.snippet(title);
                        if (activity.showLatLong)
                        {
                            if(activity.latLongUnit.equals("lat_long"))
                            {
                                markerOptions.title("Last Position"+title+"("+longitude+","+latitude+")");
                            }
                            else if(activity.latLongUnit.equals("dms"))
                            {
                                markerOptions.title("Last Position"+title+"("+activity.unitConverter.toDms(Double.parseDouble(longitude),Double.parseDouble(latitude))+")");

                            }
                            else if(activity.latLongUnit.equals("utm"))
                            {
                                markerOptions.title("Last Position"+title+"("+activity.unitConverter.toUtm(Double.parseDouble(longitude),Double.parseDouble(latitude))+")");

                            }

                            else if(activity.latLongUnit.equals("mgrs"))
                            {
                                markerOptions.title("Last Position"+title+"("+activity.unitConverter.toMgrs(Double.parseDouble(longitude),Double.parseDouble(latitude))+")");

                            }
                        }
                        else
                        {
                            markerOptions.title("Last Position"+title);
                        }
                        if (Float.valueOf(speedValue) >= 0f && Float.valueOf(speedValue) <= activity.zoomThreshold1)
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(30.0f));
                        else if (Float.valueOf(speedValue) > activity.zoomThreshold1 && Float.valueOf(speedValue) <= activity.zoomThreshold2)
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(120.0f));
                        else if (Float.valueOf(speedValue) > activity.zoomThreshold2 && Float.valueOf(speedValue) <= activity.zoomThreshold3)
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(240.0f));
                        else if (Float.valueOf(speedValue) > activity.zoomThreshold3 && Float.valueOf(speedValue) <= activity.zoomThreshold4)
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(270.0f));
                        else if (Float.valueOf(speedValue) > activity.zoomThreshold4 && Float.valueOf(speedValue) <= activity.zoomThreshold5)
                            if (Float.valueOf(speedValue) > activity.zoomThreshold5)
                                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0f));

                        // The anonymous Runnable can only capture an effectively final variable,
                        // so the options are copied into one.
                        final MarkerOptions finalMarkerOptions = markerOptions;
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.markers.add(activity.mapController.addMarker(finalMarkerOptions));
                                activity.mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(end_position, 16.0f));
                            }
                        });
                    }
                }

                // After the loop this flag is false only when there was at most one marker; then
                // no distance, speed or chart is produced.
                if (!activity.buttonsVisible)
                    return null;

                // Only the first and last points are used, so a loop-shaped track returns a short
                // distance.
                totalDistance = haversineDistance(startPoint, endPoint);


                // Parse the timestamps
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy hh:mm:ss a");
                // Titles are parsed with a 12-hour clock plus AM/PM marker, so they must match
                // "dd-MM-yy hh:mm:ss a" exactly or ParseException is thrown.
                try {
                    Date startDate = format.parse(startTitle);
                    Date endDate = format.parse(endTitle);
                    // Integer division drops sub-second parts; the difference is negative if the
                    // end title is earlier than the start.
                    long differenceInMillis = endDate.getTime() - startDate.getTime();
                    long timeDifferenceInSeconds = differenceInMillis / 1000; // Convert milliseconds to seconds

                    // Calculate average speed in km/h
                    double timeDifferenceInHours =(double) timeDifferenceInSeconds / 3600.0; // Convert seconds to hours
                    // For example, 111.19 km over 7200 s is 2.0 h and gives about 55.6 km/h; equal
                    // timestamps give a zero divisor and the result becomes infinity, or NaN when
                    // the distance is also 0.
                    averageSpeed = totalDistance / timeDifferenceInHours;
                } catch (ParseException e) {
                    // On parse failure averageSpeed keeps its previous value, 0.0 on a fresh task,
                    // and the chart is still built.
                    e.printStackTrace();
                }

                Log.i("Graph Speed size", String.valueOf(activity.altitudes.size()));
                Log.i("Graph Height size", String.valueOf(activity.distances.size()));
                Log.i("Speed unit", activity.endLatLong);
                // The per-marker lists and the summary values are handed to a new
                // TempoChartFragment stored in mapOverlayHelper.
                activity.mapOverlayHelper= new TempoChartFragment(activity.elevationValues, activity.rawLines, activity.markers,activity.endLatLong,activity.altitudes,activity.distances,activity.minAltitude,activity.maxAltitude,activity.totalAscent,activity.cumulativeDistances,activity.latitudes,startTitle,endTitle,(float) averageSpeed,(float) totalDistance);
                // Show the chart fragment in the graph container
                activity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.graph_fragment, activity.mapOverlayHelper)
                        .addToBackStack(null)
                        .commit();
                return null;
            }
            catch (IOException ex )
            {
                // Only read and XML syntax errors land here; number, index and null errors from malformed markers
                // leave doInBackground uncaught.
                ex.printStackTrace();
                Log.i("onMap Ready", "Problem in reading File");
                Log.i("onMap Ready", "Problem in reading File"+ex.toString());
            }
           // Reached only after an IOException; the activity keeps whatever fields were filled
           // before the failure.
           return null;
        }
        /**
         * Haversine great-circle distance on a sphere of radius 6371 km, using each LatLng's
         * latitude and longitude fields as they were built in the loop.
         */
        double haversineDistance(LatLng start, LatLng end) {
            final int earthRadiusKm = 6371;

            double latDistance = toRadians(end.latitude - start.latitude);
            double lonDistance = toRadians(end.longitude - start.longitude);

            // a is the squared half-chord length; for two points one degree apart on the same
            // meridian, latDistance is about 0.017453 rad and a is about 0.0000762.
            double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                    + Math.cos(toRadians(start.latitude)) * Math.cos(toRadians(end.latitude))
                    * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
            // c is the central angle in radians, about 0.017453 in that example, which gives about
            // 111.19 km.
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            return earthRadiusKm * c; // Distance in kilometers
        }
        /**
         * Multiplies by pi/180, so 180 degrees becomes pi and 1 degree about 0.017453.
         */
        double toRadians(double degrees) {
            return degrees * (Math.PI / 180);
        }
        /**
         * Runs on the UI thread after doInBackground; because the marker runnables were posted to
         * the main thread's queue before this callback, markers already holds every marker added.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Show the buttons only when more than one marker was added
            if (activity.markers.size()>1) {
                // runOnUiThread runs the Runnable at once here, since onPostExecute is already on
                // the UI thread; the buttons appear only when at least two markers were added.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.buttonLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
            else{
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.buttonLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
