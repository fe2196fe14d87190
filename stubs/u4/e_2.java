/*
 * Stand-in for AdMob's ad request and its builder (a_2, built by c()), under the scrambled names
 * the app calls them by (ads need an ad network, absent here).
 */
package u4;

public final class e_2 {

    private e_2() {
    }

    public static final class a_2 {
        /** Builds the request. */
        public e_2 c() {
            return new e_2();
        }
    }
}
