/*
 * Stand-in for the Maps SDK's UiSettings (the SDK needs Play services, absent here): the map's
 * on/off controls. The app calls each setter only by its scrambled name (a to i; b turns the
 * compass on or off), so they keep those names and the settings are held by letter.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private final boolean[] enabled = new boolean[9];

    public void a(boolean on) {
        enabled[0] = on;
    }

    public void b(boolean on) {
        enabled[1] = on;
    }

    public void c(boolean on) {
        enabled[2] = on;
    }

    public void d(boolean on) {
        enabled[3] = on;
    }

    public void e(boolean on) {
        enabled[4] = on;
    }

    public void f(boolean on) {
        enabled[5] = on;
    }

    public void g(boolean on) {
        enabled[6] = on;
    }

    public void h(boolean on) {
        enabled[7] = on;
    }

    public void i(boolean on) {
        enabled[8] = on;
    }
}
