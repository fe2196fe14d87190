/*
 * Stand-in for AdMob's initialisation status (ads need an ad network, absent here).
 */
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
