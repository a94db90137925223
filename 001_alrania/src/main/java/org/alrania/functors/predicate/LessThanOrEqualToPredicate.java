/*
 * Passes ComparisonPredicate the reference value, the number -1 and the flag true, where the
 * greater-than variants pass 1.
 */
package org.alrania.functors.predicate;

public final class LessThanOrEqualToPredicate<T extends Comparable<T>> extends ComparisonPredicate<T> {

  public LessThanOrEqualToPredicate(T thatValue) {
    super(thatValue, -1, true);
  }

  public static <E extends Comparable<E>> LessThanOrEqualToPredicate<E> newInstance(E reference) {
    return new LessThanOrEqualToPredicate<E>(reference);
  }
}
