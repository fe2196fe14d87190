/*
 * Stand-in for AdMob's start-up, under the scrambled name the app calls it by (ads need an ad
 * network, absent here): there is nothing to start, so initialisation completes at once.
 */
package u4;

import android.content.Context;

import java.util.function.Consumer;

public final class n_2 {

    private n_2() {
    }

    /** Initialises the ads and tells the listener it has completed. */
    public static void a(Context context, Consumer<z4.b_2> listener) {
        listener.accept(new z4.b_2());
    }
}
