/*
 * Stores nothing; the constructor accepts titleCode and keeps none of it.
 */
package app.map.util;

public class MapTypeItem {

    public MapTypeItem(String titleCode) {
    }
}
