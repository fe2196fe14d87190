/*
 * Holds two values of one type that set can change in place. Equality and hashing follow the
 * current values, and two nulls count as equal.
 */
package app.model;

public class MutablePair<T> {
  T first;
  T second;

  /**
   * Left may be null; it matches only another null.
   */
  private static boolean equalsNullable(Object left, Object right) {
    return left == right || (left != null && left.equals(right));
  }

  public void set(T first, T second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof MutablePair)) {
      return false;
    }
    MutablePair valuePair = (MutablePair)obj;
    return equalsNullable(valuePair.first, this.first) && equalsNullable(valuePair.second, this.second);
  }

  @Override
  public int hashCode() {
    int firstHash;
    T firstValue = this.first;
    int secondHash = 0;
    if (firstValue == null) {
      firstHash = 0;
    } else {
      firstHash = firstValue.hashCode();
    }
    T secondValue = this.second;
    if (secondValue != null) {
      secondHash = secondValue.hashCode();
    }
    // XOR makes (a, b) and (b, a) hash alike and gives 0 when both halves are equal. Changing a
    // pair with set while it sits in a hash-based collection leaves it filed under its old hash.
    return firstHash ^ secondHash;
  }

  @Override
  public String toString() {
    return "Pair{" + this.first + " " + this.second + "}";
  }
}
