/*
 * A mutable holder with one public field, which MapTypeAdapter reads to label each row.
 */
package maptype;

/**
 * A map type as offered in the map-type dialog; name is the display name, e.g. "Normal Map".
 */
public class MapType {

    public String name;

    public MapType(String name) {
        this.name = name;
    }
}
