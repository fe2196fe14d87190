/*
 * Stand-in for the Maps SDK's UiSettings (the SDK needs Play services, absent here): the map's
 * on/off controls. The stand-in draws no controls, so they change nothing.
 */
package com.google.android.gms.maps;

/**
 * Nothing is stored, so no setting can be read back, unlike the SDK's is...Enabled getters.
 */
public final class UiSettings {

    public void setAllGesturesEnabled(boolean on) {
    }

    public void setCompassEnabled(boolean on) {
    }

    public void setIndoorLevelPickerEnabled(boolean on) {
    }

    public void setMapToolbarEnabled(boolean on) {
    }

    public void setMyLocationButtonEnabled(boolean on) {
    }

    public void setRotateGesturesEnabled(boolean on) {
    }

    public void setScrollGesturesEnabled(boolean on) {
    }

    public void setTiltGesturesEnabled(boolean on) {
    }

    public void setZoomControlsEnabled(boolean on) {
    }
}
