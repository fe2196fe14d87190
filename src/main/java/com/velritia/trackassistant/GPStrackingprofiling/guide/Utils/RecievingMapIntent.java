/*
 * Activity that opens a map for an incoming link and marks the point the link names. onCreate
 * loads the layout and asks the map fragment for its map. onMapReady then stores the map and
 * parses coordinates, an optional time and an optional name out of the link's data string. It
 * drops a marker with an open info window there and flies the camera to it. Afterwards it adds a
 * marker for every place saved in TrackDatabase, which needs mapController to be set already.
 * Malformed coordinates or a malformed time in the link make the parsing throw.
 */
package com.velritia.trackassistant.GPStrackingprofiling.guide.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.map.util.MapHelper;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import places.SavedPlace;

import tracker.storage.TrackDatabase;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.MarkerOptions;

public class RecievingMapIntent extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set in onMapReady, and addPlacesMarkers depends on it, so that method is only called after
     * the assignment.
     */
    GoogleMap mapController;

    private void addPlacesMarkers() {
            TrackDatabase db = new TrackDatabase(this);
            List<SavedPlace> places = db.getAllPlaces();
            for (int i = 0; i < places.size(); i++) {
                MarkerOptions markerOptions = new MarkerOptions();
                Log.d("Places=>", "Address " + places.get(i).getAddress());
                Log.d("Places=>", "Catagory " + places.get(i).getCategory());
                Log.d("Places=>", "Location " + places.get(i).getLocation());
                Log.d("Places=>", "Name " + places.get(i).getName());
                Log.d("Places=>", "ID " + places.get(i).getId());
                Log.d("Places=>", "--------------------------------------");
                markerOptions.title(places.get(i).getName());
                markerOptions.snippet(places.get(i).getAddress());
                // Location Related
                String loc = places.get(i).getLocation();
                // The coordinates are the text between the first "(" and the first ")", split on
                // the comma: "(12.5,77.25)" gives latitude 12.5 and longitude 77.25. A location
                // without a closing bracket throws here.
                String latLong = loc.substring(loc.indexOf("(") + 1, loc.indexOf(")"));
                String[] latlongArray = latLong.split(",");


                markerOptions.position(new LatLng(Double.parseDouble(latlongArray[0]), Double.parseDouble(latlongArray[1])));
                // Places without their own picture get a category icon from MapHelper instead.
                Bitmap pic = places.get(i).getIcon();
                if (pic != null) {
                    // The icon size is picked from the screen density: 4 or more gives 120, 3 or
                    // more gives 72, 2 or more gives 60, 1.5 or more gives 30, 1 or more gives 18,
                    // and anything lower gives 50. A density of 2.75 therefore yields a 60×60
                    // icon. Each case masks the place's picture with the marker_mask drawable
                    // before scaling.
                    float px = this.getResources().getDisplayMetrics().density;
                    if (px >= 4)
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(MapHelper.maskBitmap(pic, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", this.getPackageName()))), 120, 120, true)));
                    else if (px >= 3)
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(MapHelper.maskBitmap(pic, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", this.getPackageName()))), 72, 72, true)));
                    else if (px >= 2)
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(MapHelper.maskBitmap(pic, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", this.getPackageName()))), 60, 60, true)));
                    else if (px >= 1.5)
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(MapHelper.maskBitmap(pic, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", this.getPackageName()))), 30, 30, true)));
                    else if (px >= 1)
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(MapHelper.maskBitmap(pic, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", this.getPackageName()))), 18, 18, true)));
                    else
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(MapHelper.maskBitmap(pic, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", this.getPackageName()))), 50, 50, true)));
                } else
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MapHelper.toBitmap(this.getResources().getDrawable(MapHelper.getMarkerIconRes(places.get(i).getCategory())))));
                mapController.addMarker(markerOptions);
            }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapController = googleMap;
        // The link arrives as the intent's data URI, and its whole text is parsed by plain index
        // searches.
        String urlReceiving = getIntent().getDataString();
        Log.d("urlReceiving ", urlReceiving);
        // The link must contain "maps?q=", and 7 is the length of "maps?q=". The coordinates end
        // at "/@", else at the next '&', else at the end. For "…maps?q=12.5,77.25/@…" or
        // "…maps?q=12.5,77.25" the result is latitude 12.5 and longitude 77.25.
        int latLngEnd = urlReceiving.indexOf("/@");
        if (latLngEnd < 0)
            latLngEnd = urlReceiving.indexOf("&") < 0 ? urlReceiving.length() : urlReceiving.indexOf("&");
        String latLngString = urlReceiving.substring(urlReceiving.indexOf("maps?q=") + 7, latLngEnd);
        Log.d("urlReceiving ", "LatLngString " + latLngString);
        String[] latlong = latLngString.split(",");
        // A missing comma or a non-numeric part throws here and ends onMapReady before any marker
        // is drawn.
        double latitude = Double.parseDouble(latlong[0]);
        double longitude = Double.parseDouble(latlong[1]);
        String dateTime = "Not Defined";
        if (urlReceiving.contains("&time=")) {
            // 6 is the length of "&time=". The value runs to the next '&' (the app's links put
            // "&name=" there), else to the end, and is read as milliseconds since the epoch.
            int timeEnd = urlReceiving.indexOf("&", urlReceiving.indexOf("&time=") + 6);
            String unixTime = urlReceiving.substring(urlReceiving.indexOf("&time=") + 6, timeEnd < 0 ? urlReceiving.length() : timeEnd);
            // The date part follows the device's chosen date pattern; when that setting is empty,
            // the locale's medium date format is used.
            String dateFormat = android.provider.Settings.System.getString(this.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            java.text.DateFormat toUnixTime;
            if (TextUtils.isEmpty(dateFormat))
                toUnixTime = DateFormat.getMediumDateFormat(getApplicationContext());
            else
                toUnixTime = new SimpleDateFormat(dateFormat);
            String issueDate = toUnixTime.format(new Date(Long.parseLong(unixTime)));
            // The time uses a 12-hour clock with an AM/PM marker, so dateTime reads like "hh:mm a
            // (date)" and becomes the marker's snippet.
            String issueTime = new SimpleDateFormat("hh:mm a").format(new Date(Long.parseLong(unixTime)));
            dateTime = issueTime + " (" + issueDate + ")";
        }
        String placeName = "Unknown";
        if (urlReceiving.contains("&name="))
            placeName = urlReceiving.substring(urlReceiving.indexOf("&name=") + 6).replace("_", " ");
           // showInfoWindow opens the title and snippet right away, without a tap.
           mapController.addMarker(new MarkerOptions().title(placeName).position(new LatLng(latitude, longitude)).snippet(dateTime)).showInfoWindow();
        // Zoom level 15, animated over 1500 ms; the null means no callback when the animation
        // ends.
        mapController.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15f), 1500, null);
        addPlacesMarkers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recieving_map_intent);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady on this activity.
        mapFragment.getMapAsync(this);
    }
}
