/*
 * Stand-in for the quick-action popup library's item (not on Maven Central; the tree calls it
 * ib.a_2): an id and the title the popup lists.
 */
package ib;

public class a_2 {

    private final int id;
    private final String title;

    public a_2(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /** The title. */
    public String c() {
        return title;
    }
}
