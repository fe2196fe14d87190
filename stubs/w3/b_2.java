/*
 * Stand-in for the styled-dialog library's header styles (not on Maven Central; the tree calls
 * them w3.b_2): the header in the dialog's colour, with the title written in it.
 */
package w3;

public enum b_2 {
    HEADER_WITH_TITLE
}
