/*
 * Stand-in for AdMob's full-screen content callback, under the scrambled names the app calls it
 * by (ads need an ad network, absent here): b dismissed, c failed to show, e shown. No ad is ever
 * filled, so none is ever shown.
 */
package u4;

public abstract class j_2 {

    public void b() {
    }

    public void c(a_2 error) {
    }

    public void e() {
    }
}
