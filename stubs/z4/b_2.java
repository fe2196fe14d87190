/*
 * Stand-in for AdMob's initialisation status, under the scrambled name the app calls it by (ads
 * need an ad network, absent here).
 */
package z4;

public final class b_2 {
}
