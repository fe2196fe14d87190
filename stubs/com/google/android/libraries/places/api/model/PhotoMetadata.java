/*
 * Stand-in for the Places SDK's PhotoMetadata (its answers come from a Google server, absent
 * here). A stand-in place has no photo, so none is ever made.
 */
package com.google.android.libraries.places.api.model;

public abstract class PhotoMetadata {
    public abstract String getAttributions();
}
