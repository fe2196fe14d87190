/*
 * Stand-in for the help-cards library's card (not on Maven Central; the tree calls it ra.a_2): a
 * title, a text and an optional icon.
 */
package ra;

public class a_2 {

    public final String title;
    public final String content;
    public final int icon;

    public a_2(String title, String content) {
        this(title, content, 0);
    }

    public a_2(String title, String content, int icon) {
        this.title = title;
        this.content = content;
        this.icon = icon;
    }
}
