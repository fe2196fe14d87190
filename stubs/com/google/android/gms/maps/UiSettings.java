/*
 * Stand-in for the Maps SDK's UiSettings (the SDK needs Play services, absent here): the map's
 * on/off controls. The app calls each setter only by its scrambled name (a to i; b turns the
 * compass on or off), so they keep those names. The stand-in draws no controls, so they change
 * nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void a(boolean on) {
    }

    public void b(boolean on) {
    }

    public void c(boolean on) {
    }

    public void d(boolean on) {
    }

    public void e(boolean on) {
    }

    public void f(boolean on) {
    }

    public void g(boolean on) {
    }

    public void h(boolean on) {
    }

    public void i(boolean on) {
    }
}
