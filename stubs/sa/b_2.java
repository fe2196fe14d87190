/*
 * Stand-in for the help-cards library's presentation options (not on Maven Central; the tree calls
 * them sa.b_2): DEBUG presents the cards every time they are asked for.
 */
package sa;

public enum b_2 {
    DEBUG
}
