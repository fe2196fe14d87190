/*
 * Stand-in for WhatsNew's card (see WhatsNew): a title, a text and an optional icon.
 */
package io.github.tonnyl.whatsnew.item;


public class WhatsNewItem {

    public final String title;
    public final String content;
    public final int icon;

    public WhatsNewItem(String title, String content) {
        this(title, content, 0);
    }

    public WhatsNewItem(String title, String content, int icon) {
        this.title = title;
        this.content = content;
        this.icon = icon;
    }
}
