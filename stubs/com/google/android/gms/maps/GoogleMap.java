/*
 * Stand-in for the Maps SDK's GoogleMap (its renderer needs Play services, absent here): it keeps
 * the markers, polylines, camera position, map type, padding and listeners it is given and answers
 * from them; camera moves take effect at once.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    /** The zoom range of the map: 2 shows the whole world, 21 single buildings. */
    private static final float MIN_ZOOM = 2.0f, MAX_ZOOM = 21.0f;

    /** Told when the camera has stopped moving. */
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Told while a marker is dragged, when it is dropped and when dragging starts. */
    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    /** Told when the my-location button is pressed; true means handled. */
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final SupportMapFragment fragment;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0.0, 0.0)).zoom(MIN_ZOOM).build();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    /** Left, top, right and bottom padding in pixels. */
    final int[] padding = new int[4];
    private OnCameraIdleListener cameraIdleListener;
    /**
     * The marker-click, marker-drag and my-location-button listeners are only stored: nothing in
     * this class calls them, whereas the Maps SDK calls them on user input.
     */
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMyLocationButtonClickListener myLocationButtonListener;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public final Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public final Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    /**
     * The move takes effect at once and the idle listener is called before this returns, whereas
     * the Maps SDK reports idle later, once the camera has settled.
     */
    public final void moveCamera(CameraUpdate update) {
        CameraPosition next = update.move.apply(this);
        // Zoom is clamped to 2 through 21 here; the Maps SDK's limits depend on the map type and
        // the place shown.
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = CameraPosition.builder(next).zoom(zoom).build();
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The duration is ignored and onFinish runs before this returns; the Maps SDK calls it when
     * the animation ends, or onCancel when it is interrupted.
     */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Removes every marker and line. */
    public final void clear() {
        markers.clear();
        polylines.clear();
    }

    /** The camera position. */
    public final CameraPosition getCameraPosition() {
        return camera;
    }

    /** The projection of the current view. */
    public final Projection getProjection() {
        return new Projection(this);
    }

    /** The UI settings. */
    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Sets the map type, one of the MAP_TYPE_ values (4 is hybrid). */
    public final void setMapType(int type) {
        // Stored only; no method here reads it back, unlike the Maps SDK's getMapType.
        mapType = type;
    }

    /** Turns the my-location layer on or off. */
    public final void setMyLocationEnabled(boolean enabled) {
        // Only the flag is kept, with no permission check, while the Maps SDK throws a
        // SecurityException without location permission.
        myLocationEnabled = enabled;
    }

    /** Sets the camera-idle listener. */
    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Sets the marker-drag listener. */
    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    /** Sets the my-location-button listener. */
    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonListener = listener;
    }

    /** Sets the padding in pixels. */
    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** The map view's size; before it is laid out, the screen's. */
    int widthPixels() {
        View view = fragment.getView();
        return view != null && view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    int heightPixels() {
        View view = fragment.getView();
        return view != null && view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    /** The width of the world at zoom 0: one 256 dp tile. */
    double tilePixels() {
        return 256.0 * metrics().density;
    }

    private DisplayMetrics metrics() {
        return fragment.getContext() != null ? fragment.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    /** Web Mercator: the latitude's distance from the north edge of the world, in world widths. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * mercatorY))));
    }
}
