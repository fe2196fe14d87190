/*
 * Stand-in for AdMob's initialisation listener (ads need an ad network, absent here): told once
 * the start-up has completed.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
