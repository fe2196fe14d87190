/*
 * Key that compares and hashes only on the template character, view key and view action, while the
 * segment list and radius ride along unchecked. hashCode passes the view key first and the action
 * second, matching the fields equals checks.
 */
package app.model;

import com.airbnb.lottie.model.content.ShapeGroup;

import java.util.List;

public class LookupKey {
  private final double baseRadius;
  private final char primaryTemplate;
  private final List<ShapeGroup> segments;
  private final String viewAction;
  private final String viewKey;

  // baseZoom is accepted but not stored.
  public LookupKey(List<ShapeGroup> segments, char primaryTemplate, double baseZoom, double baseRadius, String viewAction, String viewKey) {
    this.segments = segments;
    this.primaryTemplate = primaryTemplate;
    this.baseRadius = baseRadius;
    this.viewAction = viewAction;
    this.viewKey = viewKey;
  }

  public static int hashOf(char template, String first, String second) {
    // With template 'A' (65), first "a" (97) and second "b" (98) the result is (97 + 65 × 31) × 31
    // + 98 = 65570. A null string throws NullPointerException.
    return ((first.hashCode() + ((template + 0) * 31)) * 31) + second.hashCode();
  }

  public List<ShapeGroup> getSegments() {
    return this.segments;
  }

  /**
   * Returns the stored baseRadius.
   */
  public double getRatio() {
    return this.baseRadius;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof LookupKey)) {
      return false;
    }
    LookupKey other = (LookupKey) obj;
    return this.primaryTemplate == other.primaryTemplate && this.viewKey.equals(other.viewKey) && this.viewAction.equals(other.viewAction);
  }

  @Override
  public int hashCode() {
    return hashOf(this.primaryTemplate, this.viewKey, this.viewAction);
  }
}
