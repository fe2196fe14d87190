/*
 * Stand-in for Play services' ConnectionResult (the services app is absent here). The stand-in
 * GoogleApiClient always connects, so none is ever made by it.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
