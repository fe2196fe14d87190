/*
 * Stand-in for the QuickAction popup's item (not on Maven Central): the title the popup lists. The
 * app tells items apart by their titles, so the id is not kept.
 */
package me.piruin.quickaction;


public class ActionItem {

    private final String title;

    public ActionItem(int id, String title) {
        this.title = title;
    }

    /** The title. */
    public String getTitle() {
        return title;
    }
}
