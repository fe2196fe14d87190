/*
 * Map-screen helpers: static utilities turn drawables and resources into bitmaps, pick marker
 * icons, mask images, compute bearings, and check connectivity or geocode addresses for any
 * Context. Instance methods work through the MapsActivityForMaps given to the constructor.
 * updateLocationMarker is the main live path: it turns two successive positions into a bearing,
 * asks getSpeedIcon for an icon coloured by speed relative to the activity's speedMode, and
 * replaces the activity's current marker on its map. The instance methods read and write the
 * activity's fields directly (isPaused, currentMarker, googleMap, speedMode), so the activity and
 * its map must be set up before they are called.
 */
package app.map.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.util.Log;

import com.velritia.trackassistant.GPStrackingprofiling.guide.R;
import com.velritia.trackassistant.GPStrackingprofiling.guide.StartTracking.MapsActivityForMaps;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import config.ApiKeys;
import maptype.MapType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.weather.WeatherFetcher;

import org.json.JSONObject;

public class MapHelper {

    /**
     * Supplies the Context for resources, preferences, geocoding and connectivity, and the map
     * state (googleMap, currentMarker, isPaused, speedMode) that the instance methods read and
     * change.
     */
    MapsActivityForMaps activity;

    public MapHelper(MapsActivityForMaps activity) {
        this.activity = activity;
    }

    /**
     * Builds a new list on each call with three entries at fixed indexes 0, 1 and 2: normal,
     * satellite and terrain, in that order.
     */
    public static List<MapType> getMapTypes() {
        List<MapType> list = new ArrayList<>();
        list.add(0, new MapType("Normal Map"));
        list.add(1, new MapType("Satellite Map"));
        list.add(2, new MapType("Terrain Map"));
        return list;
    }
    /**
     * Returns true if either the Wi-Fi or the mobile network reports connected. Both flags start
     * false, and any exception, such as a null NetworkInfo for a missing network type, is logged
     * and leaves them as last set: if Wi-Fi was read as connected before the mobile lookup threw,
     * the result is still true.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean networkConWifi = false;
        boolean networkConMob = false;
        try{
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkConWifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            networkConMob = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        }catch (Exception e){
            Log.e("connectivity",e.toString());
        }
        if(networkConWifi==true) {
            return true;
        }
        //check mobile network connection
        if(networkConMob==true) {
            return true;
        }
        return false;
    }
    /**
     * Reverse-geocodes one point on the calling thread, asking for at most one result. A found
     * address becomes feature, locality, admin area and country joined by commas, with any null
     * part left empty; for example, a missing locality gives "feature,,area,country". No result
     * gives the localized Addressnotfound string, and an IOException is printed and leaves the
     * empty string.
     */
    public static String lookupAddress( final double fromLatitude,
                                        final double fromLongitude,Context context)   {

        String address ="";
        Geocoder geocoder = new Geocoder(context);
            try{
                List<android.location.Address> addresses = geocoder.getFromLocation(fromLatitude, fromLongitude, 1);

                if(addresses!=null&&addresses.size()>0) {
                    String addressLine="";
                    String locality="";
                    String adminArea = "";
                    String countryname = "";
                    String pincode="";
                    String featureName="";
                    if(addresses.get(0).getAddressLine(0)!=null)
                    {
                        addressLine=addresses.get(0).getAddressLine(0);
                    }
                    if(addresses.get(0).getLocality()!=null)
                    {
                        locality=addresses.get(0).getLocality();
                    }
                    if(addresses.get(0).getAdminArea()!=null)
                    {
                        adminArea=addresses.get(0).getAdminArea();
                    }
                    if(addresses.get(0).getCountryName()!=null)
                    {
                        countryname=addresses.get(0).getCountryName();
                    }
                    if(addresses.get(0).getPostalCode()!=null)
                    {
                        pincode=addresses.get(0).getPostalCode();
                    }
                    if(addresses.get(0).getFeatureName()!=null)
                    {
                        featureName=addresses.get(0).getFeatureName();
                    }
                    address = featureName+","+locality+","+adminArea+","+countryname;

                }
                else{
                    String notfound=context.getResources().getString(R.string.Addressnotfound);
                    address = notfound;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();

            }

        return address;
    }
    /**
     * Returns the drawable's own bitmap without copying when it is a BitmapDrawable that holds
     * one, so drawing on the result changes the drawable. Otherwise it renders the drawable into a
     * new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap  toBitmap(Drawable drawable)
    {
        // Conversion of Drawable to Bitmap
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            if (bmpDrawable.getBitmap() != null) {
                return bmpDrawable.getBitmap();
            }
        }

        Bitmap bitmap;

        // setting default size for Image
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        // Set Canvas and provide Bitmap on wchich image is drawn
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into whatever bounds it last had;
        // here they cover the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
    /**
     * Renders a resource drawable at its intrinsic size. Unlike toBitmap it has no fallback, so a
     * drawable with no intrinsic width or height makes createBitmap throw.
     */
    public static Bitmap getBitmapFromResource(int drawableId, Context context){
        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(drawableId);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * Initial great-circle bearing from the begin point to the end point, in degrees from -180 to
     * 180, measured clockwise from north. Example: from (0, 0) to (0, 1), dLongW is positive, y =
     * sin(dLongW) and x = 0, so atan2 gives 90, due east; the reverse trip gives -90.
     */
    public static float getBearing(double begin_lat, double begin_lon, double end_lat, double end_lon) {
        double lat1 = Math.toRadians(begin_lat);
        double lat2 = Math.toRadians(end_lat);

// Initialize variables
        double dLat = 0;
        double dLongW = 0;
        double a = 0;
        double c = 0;
        double y = 0;
        double x = 0;
        double bearing = 0;

// Central angle between the points
        dLat = Math.toRadians(end_lat - begin_lat);
        dLongW = Math.toRadians(end_lon - begin_lon);
        a = (Math.sin(dLat / 2) * Math.sin(dLat / 2)) + Math.cos(lat1) * Math.cos(lat2) * (Math.sin(dLongW / 2) * Math.sin(dLongW / 2));
        c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

// Direction for initial bearing
        y = Math.sin(dLongW) * Math.cos(lat2);
        x = (Math.cos(lat1) * Math.sin(lat2)) - (Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLongW));
        bearing = Math.atan2(y, x);

// Initial bearing in degrees
        float rotationAngle = (float) Math.toDegrees(bearing);
        return rotationAngle;
    }
    /**
     * Maps a place type to a marker drawable by exact, case-sensitive match; any other string
     * falls back to markerhd, and a null type throws. Some types share an icon: school and
     * university, and book_store and shopping_mall.
     */
    public static int getMarkerIconRes(String type) {
        int markerId = R.drawable.markerhd;
        if (type.equals("restaurant")) {
            markerId = R.drawable.resthd;
        } else if (type.equals("school")) {
            markerId = R.drawable.schoolhd;
        } else if (type.equals("hospital")) {
            markerId = R.drawable.ic_hospitalhd;
        } else if (type.equals("bank")) {
            markerId = R.drawable.bankhd;
        } else if (type.equals("atm")) {
            markerId = R.drawable.atmhd;
        } else if (type.equals("airport")) {
            markerId = R.drawable.airporthd;
        } else if (type.equals("mosque")) {
            markerId = R.drawable.mosquehd;
        } else if (type.equals("movie_theater")) {
            markerId = R.drawable.cinemahd;
        } else if (type.equals("book_store")) {
            markerId = R.drawable.shoppingmallhd;
        } else if (type.equals("park")) {
            markerId = R.drawable.parkhd;
        } else if (type.equals("parking")) {
            markerId = R.drawable.parkinghd;
        } else if (type.equals("police")) {
            markerId = R.drawable.policestationhd;
        } else if (type.equals("post_office")) {
            markerId = R.drawable.postofficehd;
        } else if (type.equals("shopping_mall")) {
            markerId = R.drawable.shoppingmallhd;
        } else if (type.equals("university")) {
            markerId = R.drawable.schoolhd;
        } else if (type.equals("gym")) {
            markerId = R.drawable.gymhd;
        } else if (type.equals("gas_station")) {
            markerId = R.drawable.gashd;
        } else if (type.equals("embassy")) {
            markerId = R.drawable.embassyhd;
        } else if (type.equals("cemetery")) {
            markerId = R.drawable.graveyardhd;
        } else if (type.equals("pharmacy")) {
            markerId = R.drawable.pharmacyhd;
        } else if (type.equals("museum")) {
            markerId = R.drawable.museumhd;
        } else if (type.equals("hindu_temple")) {
            markerId = R.drawable.templehd;
        } else if (type.equals("Home")) {
            markerId = R.drawable.ic_home;
        } else if (type.equals("Plot")) {
            markerId = R.drawable.ic_plothd;
        } else if (type.equals("Office")) {
            markerId = R.drawable.ic_office;
        }else if (type.equals("Factory")){
            markerId = R.drawable.factoryhd;
        }else if (type.equals("Building")){
            markerId = R.drawable.buldinghd;
        }else if (type.equals("Crossing")){
            markerId = R.drawable.crossinghd;
        }else if (type.equals("Market")){
            markerId = R.drawable.markethd;
        }else if (type.equals("Railway Station")){
            markerId = R.drawable.railwaystationhd;
        }
        return markerId;
    }

    /**
     * Returns a new 400x400 image. circle_fill is first drawn stretched over the whole canvas,
     * then bm is drawn with SRC_IN so it shows only where circle_fill has alpha. bm is stretched
     * to 400x400 whatever its aspect ratio.
     */
    public static Bitmap getCircularBitmap(Bitmap bm,Context context) {
        Bitmap output;
        output = Bitmap.createBitmap(400,400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rectSrc = new Rect(0, 0, output.getWidth(), output.getHeight());
        paint.setAntiAlias(true);
        Bitmap circle_fill=getBitmapFromResource(R.drawable.circle_fill,context);
        canvas.drawBitmap(circle_fill,null, rectSrc, paint);
        // The order matters: SRC_IN keeps the source only where the destination is already
        // painted, so the circle has to be on the canvas before bm is drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, null, rectSrc, paint);
        return output;
    }
    /**
     * Scales bmp1 to bmp2's size, then draws bmp2 over it with DST_IN. This keeps the scaled bmp1
     * only where bmp2 has alpha and scales its alpha by bmp2's, so the result has bmp2's size and
     * shape.
     */
    public static Bitmap maskBitmap(Bitmap bmp1, Bitmap bmp2) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp1, bmp2.getWidth(), bmp2.getHeight(), false);

        // Result will be same size as bitmap 2
        Bitmap result = Bitmap.createBitmap(bmp2.getWidth(), bmp2.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        mCanvas.drawBitmap(scaledBitmap, 0, 0, null);
        mCanvas.drawBitmap(bmp2, 0, 0, paint);
        paint.setXfermode(null);

        mCanvas.save();

        return result;
    }

    /**
     * Same check as isNetworkConnected, using the activity as the Context.
     */
    public boolean isNetworkAvailable() {
        boolean networkConWifi = false;
        boolean networkConMob = false;
        try{
            ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkConWifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            networkConMob = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        }catch (Exception e){
            Log.e("connectivity",e.toString());
        }
        if(networkConWifi==true) {
            return true;
        }
        //check mobile network connection
        if(networkConMob==true) {
            return true;
        }
        return false;
    }

    /**
     * Same lookup and formatting as lookupAddress, using the activity as the Context and as the
     * source of the Addressnotfound string.
     */
    public String getAddress(final double fromLatitude,
                             final double fromLongitude) {

        String address = "";
        Geocoder geocoder = new Geocoder(activity);


            try {
                List<android.location.Address> addresses = geocoder
                        .getFromLocation(fromLatitude, fromLongitude, 1);

                if (addresses != null && addresses.size() > 0) {
                    String addressLine = "";
                    String locality = "";
                    String adminArea = "";
                    String countryname = "";
                    String pincode = "";
                    String featureName = "";
                    if (addresses.get(0).getAddressLine(0) != null) {
                        addressLine = addresses.get(0).getAddressLine(0);
                    }
                    if (addresses.get(0).getLocality() != null) {
                        locality = addresses.get(0).getLocality();
                    }
                    if (addresses.get(0).getAdminArea() != null) {
                        adminArea = addresses.get(0).getAdminArea();
                    }
                    if (addresses.get(0).getCountryName() != null) {
                        countryname = addresses.get(0).getCountryName();
                    }
                    if (addresses.get(0).getPostalCode() != null) {
                        pincode = addresses.get(0).getPostalCode();
                    }
                    if (addresses.get(0).getFeatureName() != null) {
                        featureName = addresses.get(0).getFeatureName();
                    }
                    address = featureName + "," + locality + "," + adminArea + "," + countryname;

                } else {
                    String notfound = activity.getResources().getString(R.string.Addressnotfound);
                    address = notfound;
                }
            } catch (IOException e) {
                e.printStackTrace();

            }


        return address;
    }

    /**
     * Moves the activity's position marker to the end point, pointing along the direction of
     * travel from the begin point and with an icon chosen from speed by getSpeedIcon.
     */
    public void updateLocationMarker(double begin_lat, double begin_lon, double end_lat, double end_lon, final LatLng latLng, float speed){
        double lat1 = Math.toRadians(begin_lat);
        double lat2 = Math.toRadians(end_lat);

// Initialize variables
        double dLat = 0;
        double dLongW = 0;
        double a = 0;
        double c = 0;
        double y = 0;
        double x = 0;
        double bearing = 0;

// Central angle between the points
        dLat = Math.toRadians(end_lat - begin_lat);
        dLongW = Math.toRadians(end_lon - begin_lon);
        a = (Math.sin(dLat / 2) * Math.sin(dLat / 2)) + Math.cos(lat1) * Math.cos(lat2) * (Math.sin(dLongW / 2) * Math.sin(dLongW / 2));
        c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

// Direction for initial bearing
        y = Math.sin(dLongW) * Math.cos(lat2);
        x = (Math.cos(lat1) * Math.sin(lat2)) - (Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLongW));
        bearing = Math.atan2(y, x);

// Initial bearing in degrees, turned by half a circle for the marker
        float rotationAngle = (float) Math.toDegrees(bearing);
        // Adds half a circle to the bearing. Since the bearing lies between -180 and 180, the
        // result falls in [0, 360): a bearing of -90 gives 90, 90 gives 270, and 180 gives 360 %
        // 360 = 0.
        float yz=((rotationAngle + 180) % 360);
        LatLng pos_marker_new=new LatLng(end_lat,end_lon);
        LatLng pos_marker_old=new LatLng(begin_lat,begin_lon);
        LatLngBounds.builder().include(pos_marker_old).include(pos_marker_new).build().getCenter();
        // While the activity is paused the marker is left as it is. Otherwise the previous marker
        // is removed first so only one position marker stays on the map, and the new one is flat
        // so its rotation is relative to the map.
        if(!activity.isPaused) {
            if(activity.currentMarker != null) {
                activity.currentMarker.remove();
            }
            activity.currentMarker = activity.googleMap.addMarker(new MarkerOptions().position(pos_marker_new).flat(true).rotation(yz).icon(getSpeedIcon(speed)).title("Speed "+speed));
        }
        // The camera recentres only when the new point is already inside the visible region, so
        // the view follows the marker while it is on screen and stays put when it is off screen.
        if(activity.googleMap.getProjection().getVisibleRegion().latLngBounds.contains(pos_marker_new)){
            activity.googleMap.moveCamera(CameraUpdateFactory.newLatLng(pos_marker_new));
        }

    }

    /**
     * Adds the values in list order; an empty list gives 0, and a null element throws on unboxing.
     */
    public double sumValues(List<Double> list)
    {
        double sum=0;
        for(int i=0;i<list.size();i++)
        {
            sum+=list.get(i);
        }
        return sum;
    }

    /**
     * Same rendering as getBitmapFromResource, using the activity's resources.
     */
    public Bitmap loadResourceBitmap(int resId) {
        Bitmap bitmapIcon;
        Resources resources = activity.getResources();
        Drawable drawable = resources.getDrawable(resId);
        Canvas canvas = new Canvas();
        bitmapIcon = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmapIcon);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmapIcon;
    }

    /**
     * Haversine distance in kilometres on a sphere of radius 6371 km. Example: two points one
     * degree of latitude apart on the same meridian give c = π/180, about 111.19 km.
     */
    public double getDistanceKm(LatLng pickup, LatLng latLng){
        double earthRadiusKm = 6371;
        double dLat = toRadians(latLng.latitude -pickup.latitude);
        double dLon = toRadians(latLng.longitude -pickup.longitude);

        double lat1 = toRadians(pickup.latitude);
        double lat2 = toRadians(latLng.latitude);

        double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon/2) * Math.sin(dLon/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        return earthRadiusKm * c;
    }

    /**
     * For example, 180 gives π.
     */
    double toRadians(double deg) {
        return deg * (Math.PI/180);
    }

    /**
     * The temperature now at the place, from the weather of the city the geocoder names there, in
     * the unit chosen in the settings: e.g. "21°C", "69°F" or "294K", converted in whole degrees as
     * the instrument panel does. The request runs on its own thread while the caller waits, and
     * null means no weather was found.
     */
    public String getTemperature(Double latitude, Double longitude) {
        final String city = activity.getCityName(latitude, longitude);
        final JSONObject[] weather = new JSONObject[1];
        // The single-element array lets the lambda hand its result back, since a lambda cannot
        // assign a local variable. The join below makes the write visible before it is read.
        Thread request = new Thread(() -> weather[0] = WeatherFetcher.fetch(activity, city));
        request.start();
        try {
            // Blocks the calling thread until the fetch ends; an interruption lands in the catch
            // block and gives null.
            request.join();
            if (weather[0] == null) {
                return null;
            }
            // getInt truncates a fractional reading toward zero, so 21.9 becomes 21. A reply
            // without main or temp throws and also gives null.
            int celsius = weather[0].getJSONObject("main").getInt("temp");
            String unit = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("temp_unit", "celsius");
            // Any unit other than fahrenheit or kelvin, including a missing setting, falls through
            // to Celsius.
            if (unit.equals("fahrenheit")) {
                // Uses integer arithmetic: 22 gives 22 * 9 = 198, then 198 / 5 = 39, then plus 32
                // = 71.
                return (celsius * 9 / 5 + 32) + "°F";
            } else if (unit.equals("kelvin")) {
                return (celsius + 273) + "K";
            }
            return celsius + "°C";
        } catch (Exception e) {
            Log.e("temperature", e.toString());
            return null;
        }
    }

    /**
     * Converts metres to feet at 3.281 per metre and rounds to two decimals through Math.round on
     * the value times 100: 1.5 m gives 4.9215, then 492.15, rounded to 492, so 4.92.
     */
    public double toFeet(double meters) {
        return ((double) (Math.round((meters*3.281)*100)))/100;
    }
    /**
     * Builds a Directions request URL from the two coordinates, each written as latitude,longitude
     * with Double's default formatting. travel_mode is appended after an ampersand exactly as
     * given, so it must already be a key=value pair.
     */
    public String buildDirectionsUrl(LatLng source,LatLng destination,String travel_mode){
        String str_origin = "origin="+source.latitude+","+source.longitude;
        String str_dest = "destination="+destination.latitude+","+destination.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin+"&"+str_dest+"&"+sensor+"&"+travel_mode;
        // The key is the three ApiKeys parts concatenated in order and is appended as the last
        // parameter.
        parameters = parameters + "&key=" + ApiKeys.keyPart1 + ApiKeys.keyPart2 + ApiKeys.keyPart3;
        String output = "json";
        // output selects the JSON form of the response path, giving
        // base/maps/api/directions/json?origin=...&destination=...&sensor=false& followed by
        // travel_mode and then &key=....
        String url = ApiKeys.mapsApiBase()+"/maps/api/directions/"+output+"?"+parameters;
        return url;
    }
    /**
     * Picks a marker icon from speed as a percentage of a ceiling set by the activity's speedMode:
     * 60 for flying, walking and cycle, 240 for low_speed, 420 for high_speed and 1440 for boat.
     * An unknown mode leaves the percentage at 0.
     */
    public BitmapDescriptor getSpeedIcon(float speed){
        float percent=0;
        String speedMode=this.activity.speedMode;
        // Speed as a percentage of the maximum for the current travel mode
        switch (speedMode){
            case "low_speed":
                percent = (speed * 100)/ 240;
                break;
            case "flying":case "walking":case "cycle":
                percent = (speed * 100)/60;
                break;
            case "high_speed":
                percent = (speed * 100)/ 420;
                break;
            case "boat":
                percent = (speed * 100)/1440 ;
                break;
        }
        // The default icon is kept when the percentage is negative or above 100, since no band
        // below matches those values.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(toBitmap(this.activity.getResources().getDrawable(R.drawable.ic_stop_black_24dp)));

        // Each band excludes its lower bound and includes its upper bound. Example: low_speed at
        // 120 gives 120 * 100 / 240 = 50, which falls in (38.5, 50] and picks arrow_dark_orange.
        if(percent>85&&percent<=100){
            icon = BitmapDescriptorFactory.fromBitmap(toBitmap(this.activity.getResources().getDrawable(R.drawable.arrow_voilet_36)));
        }else if(percent>66.5&&percent<=85){
            icon = BitmapDescriptorFactory.fromBitmap(toBitmap(this.activity.getResources().getDrawable(R.drawable.arrow_meroon_36)));
        }else if(percent>50&&percent<=66.5){
            icon = BitmapDescriptorFactory.fromBitmap(toBitmap(this.activity.getResources().getDrawable(R.drawable.arrow_red_36)));
        }else if(percent>38.5&&percent<=50){
            icon = BitmapDescriptorFactory.fromBitmap(toBitmap(this.activity.getResources().getDrawable(R.drawable.arrow_dark_orange)));
        }else if(percent>30&&percent<=38.5){
            icon = BitmapDescriptorFactory.fromBitmap(toBitmap(this.activity.getResources().getDrawable(R.drawable.arrow_orange)));
        }else if(percent>16.5&&percent<=30){
            icon = BitmapDescriptorFactory.fromBitmap(toBitmap(this.activity.getResources().getDrawable(R.drawable.arrow_yellow)));
        }else if(percent>0&&percent<=16.5){
            icon = BitmapDescriptorFactory.fromBitmap(toBitmap(this.activity.getResources().getDrawable(R.drawable.arrow_green)));
        }else if(percent==0){
            icon = BitmapDescriptorFactory.fromBitmap(toBitmap(this.activity.getResources().getDrawable(R.drawable.ic_stop_black_24dp)));
        }
        // Applied last, so any speed under 5 shows the stop icon whatever its percentage.
        if(speed<5){
            icon = BitmapDescriptorFactory.fromBitmap(toBitmap(this.activity.getResources().getDrawable(R.drawable.ic_stop_black_24dp)));
        }
        return icon;
    }

}
