/*
 * Passes ComparisonPredicate the reference value, the number 1 and the flag true; the sibling
 * comparison classes change only these two arguments.
 */
package org.alrania.functors.predicate;

public final class GreaterThanOrEqualToPredicate<T extends Comparable<T>> extends ComparisonPredicate<T> {

  public GreaterThanOrEqualToPredicate(T thatValue) {
    super(thatValue, 1, true);
  }

  public static <E extends Comparable<E>> GreaterThanOrEqualToPredicate<E> newInstance(E reference) {
    return new GreaterThanOrEqualToPredicate<E>(reference);
  }
}
