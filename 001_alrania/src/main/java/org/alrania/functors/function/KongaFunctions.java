package org.alrania.functors.function;

import com.google.common.base.Function;

import java.io.Serializable;

/**
 * A library of Guava's {@link Function}:s.
 */
public final class KongaFunctions {

  /**
   * Holds only static factories; the private constructor blocks instantiation.
   */
  private KongaFunctions() {
  }

  /**
   * The returned function yields null for any input that is not an instance of clazz, including
   * null, instead of throwing.
   */
  public static <T> Function<Object, T> cast(Class<T> clazz) {
    return new Cast<>(clazz);
  }

  /**
   * The returned function passes null through as null but throws ClassCastException for a non-null
   * input of another type.
   */
  public static <T> Function<Object, T> strictCast(Class<T> clazz) {
    return new StrictCast<>(clazz);
  }

  /**
   * Creates a {@link Function} that returns {@code Boolean.TRUE} if the input is not
   * {@code null} and {@code Boolean.FALSE} otherwise.
   */
  public static Function<?, Boolean> notNull() {
    return NotNullFunction.INSTANCE;
  }

  /**
   * Creates a {@link Function} that returns {@code Boolean.TRUE} if the input is
   * {@code Boolean.FALSE} and {@code Boolean.FALSE} if {@code Boolean.TRUE}.
   */
  public static Function<Boolean, Boolean> reverseBoolean() {
    return ReverseBooleanFunction.INSTANCE;
  }

  private static class Cast<T> implements Function<Object, T>, Serializable {

    private final Class<T> clazz;

    public Cast(Class<T> clazz) {
      this.clazz = clazz;
    }

    @Override
    public T apply(Object object) {
      if (clazz.isInstance(object)) {
        return clazz.cast(object);
      }
      return null;
    }
  }

  /**
   * Same as {@link Cast}, but throws an exception, if cast fails.
   */
  private static class StrictCast<T> implements Function<Object, T>, Serializable {

    private final Class<T> clazz;

    public StrictCast(Class<T> clazz) {
      this.clazz = clazz;
    }

    @Override
    public T apply(Object object) {
      return clazz.cast(object);
    }
  }

  /**
   * As an enum constant, the single instance stays unique even across serialization.
   */
  private enum NotNullFunction implements Function<Object, Boolean> {
    INSTANCE;

    @Override
    public Boolean apply(Object object) {
      return object != null;
    }
  }

  private enum ReverseBooleanFunction implements Function<Boolean, Boolean> {
    INSTANCE;

    @Override
    public Boolean apply(Boolean bool) {
      // A null input throws NullPointerException when it is unboxed.
      return !bool;
    }
  }
}
