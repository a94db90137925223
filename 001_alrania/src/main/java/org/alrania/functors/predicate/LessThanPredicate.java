/*
 * Passes ComparisonPredicate the reference value, the number -1 and the flag false, unlike
 * LessThanOrEqualToPredicate.
 */
package org.alrania.functors.predicate;

public final class LessThanPredicate<T extends Comparable<T>> extends ComparisonPredicate<T> {

  public LessThanPredicate(T thatValue) {
    super(thatValue, -1, false);
  }

  public static <E extends Comparable<E>> LessThanPredicate<E> newInstance(E reference) {
    return new LessThanPredicate<E>(reference);
  }
}
