/*
 * Stand-in for AdMob's load error, under the scrambled name the app calls it by (ads need an ad
 * network, absent here).
 */
package u4;

public class k_2 extends a_2 {

    public k_2(int code) {
        super(code);
    }
}
