/*
 * Stand-in for the material dialog's button kinds (the tree calls them r1.b_2): which button of a
 * styled dialog (v3.b_2.b_3) was tapped.
 */
package r1;

public enum b_2 {
    POSITIVE, NEGATIVE
}
