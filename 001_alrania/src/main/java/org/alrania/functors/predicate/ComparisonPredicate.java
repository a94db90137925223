package org.alrania.functors.predicate;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

/**
 * True for the inputs whose comparison with a reference value has the given sign, or is 0 when
 * equality is accepted too.
 */
public abstract class ComparisonPredicate<T extends Comparable<T>> implements Predicate<T> {

  private final T thatValue;
  private final int sign;
  private final boolean orEqual;

  ComparisonPredicate(T thatValue, int sign, boolean orEqual) {
    this.thatValue = Preconditions.checkNotNull(thatValue, "thatValue");
    this.sign = sign;
    this.orEqual = orEqual;
  }

  @Override
  public boolean apply(T input) {
    int comparison = Integer.signum(input.compareTo(thatValue));
    return comparison == sign || (orEqual && comparison == 0);
  }
}
