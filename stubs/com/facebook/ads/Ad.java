/*
 * Stand-in for Facebook Audience Network's Ad (ads need an ad network, absent here): what a
 * listener is told about.
 */
package com.facebook.ads;

public interface Ad {
}
