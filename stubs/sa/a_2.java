/*
 * Stand-in for the help-cards library's card layouts (not on Maven Central; the tree calls them
 * sa.a_2): ONE shows one card at a time.
 */
package sa;

public enum a_2 {
    ONE
}
