/*
 * Passes ComparisonPredicate the reference value, the number 1 and the flag false, where the
 * or-equal variant passes true.
 */
package org.alrania.functors.predicate;

public final class GreaterThanPredicate<T extends Comparable<T>> extends ComparisonPredicate<T> {

  public GreaterThanPredicate(T thatValue) {
    super(thatValue, 1, false);
  }

  public static <E extends Comparable<E>> GreaterThanPredicate<E> newInstance(E reference) {
    return new GreaterThanPredicate<E>(reference);
  }
}
