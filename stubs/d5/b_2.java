/*
 * Stand-in for AdMob's interstitial load callback, under the scrambled names the app calls it by
 * (ads need an ad network, absent here): a load failed, b loaded.
 */
package d5;

import u4.k_2;

public abstract class b_2 {

    public void a(k_2 error) {
    }

    public void b(a_2 ad) {
    }
}
