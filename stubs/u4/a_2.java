/*
 * Stand-in for AdMob's ad error, under the scrambled name the app calls it by (ads need an ad
 * network, absent here). a() is the error code.
 */
package u4;

public class a_2 {

    private final int code;

    public a_2(int code) {
        this.code = code;
    }

    /** The error code. */
    public int a() {
        return code;
    }
}
