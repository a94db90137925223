package org.alrania.collections;

import com.google.common.base.Objects;

import java.util.Comparator;
import java.util.Map;

/**
 * A tuple of 2 items. Mainly useful for quickly storing two pieces of data rather than creating a new class
 * with setters and getters. The fields of this class are assumed to be immutable.
 */
public final class Pair<K, V> {
	public final K first;
	public final V second;

	public static <E, F> Pair<E, F> of(E _e, F _f) {
		return new Pair<E, F>(_e, _f);
	}

	/**
	 * Key and value are read once here, so later changes to the entry are not seen.
	 */
	public static <E, F> Pair<E, F> of(Map.Entry<E, F> e) {
		return new Pair<E, F>(e.getKey(), e.getValue());

	}

	public Pair(K _k, V _v) {
		first = _k;
		second = _v;
	}

	@Override
	public boolean equals(Object _other) {
		if (_other == this) {
			return true;
		} else if (_other instanceof Pair) {
			Pair<?, ?> other = (Pair<?, ?>) _other;
			// Null-safe on both fields. The type arguments are not compared, so any two pairs with
			// equal fields are equal.
			return Objects.equal(this.first, other.first) && Objects.equal(this.second, other.second);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(first, second);
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("first", first).add("second", second).toString();
	}

	public static <T extends Comparable<T>, V> Comparator<Pair<T, V>> compareFirst() {
		return new Comparator<Pair<T, V>>() {
			@Override
			public int compare(Pair<T, V> o1, Pair<T, V> o2) {
				// Throws NullPointerException when o1.first is null.
				return o1.first.compareTo(o2.first);
			}
		};
	}

	public static <T, V extends Comparable<V>> Comparator<Pair<T, V>> compareSecond() {
		return new Comparator<Pair<T, V>>() {
			@Override
			public int compare(Pair<T, V> o1, Pair<T, V> o2) {
				// Throws NullPointerException when o1.second is null.
				return o1.second.compareTo(o2.second);
			}
		};
	}
}
