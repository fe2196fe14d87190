/*
 * Stand-in for the quick-action popup library's item (not on Maven Central; the tree calls it
 * ib.a_2): the title the popup lists. The app tells items apart by their titles, so the id is not
 * kept.
 */
package ib;

public class a_2 {

    private final String title;

    public a_2(int id, String title) {
        this.title = title;
    }

    /** The title. */
    public String c() {
        return title;
    }
}
