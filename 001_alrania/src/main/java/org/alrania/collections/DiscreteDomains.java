/*
 * Supplies a Guava DiscreteDomain covering every char value, exposed as one shared serializable
 * instance.
 */
package org.alrania.collections;

import com.google.common.collect.DiscreteDomain;

import java.io.Serializable;

/**
 * Utility DiscreteDomains, similar to Guava's DiscreteDomains.
 */
public final class DiscreteDomains {
	public static DiscreteDomain<Character> characters() {
		return Chars.INSTANCE;
	}

	private static final class Chars extends DiscreteDomain<Character> implements Serializable {
		private static final Chars INSTANCE = new Chars();

		@Override
		public Character minValue() {
			return Character.MIN_VALUE;
		}

		@Override
		public Character maxValue() {
			return Character.MAX_VALUE;
		}

		@Override
		public Character next(Character value) {
			char c = value;
			// Stepping past either end yields null instead of wrapping; next(Character.MAX_VALUE)
			// is null, while next('a') is 'b'.
			return c == Character.MAX_VALUE ? null : (char) (c + 1);
		}

		@Override
		public Character previous(Character value) {
			char c = value;
			return c == Character.MIN_VALUE ? null : (char) (c - 1);
		}

		@Override
		public long distance(Character start, Character end) {
			// Both values are widened to long before subtracting, so the count is signed: 'a' to
			// 'c' is 2 and 'c' to 'a' is -2.
			return (long) end - (long) start;
		}

		/**
		 * Deserialization hands back INSTANCE, so a deserialized domain is the same object as
		 * characters().
		 */
		private Object readResolve() {
			return INSTANCE;
		}

		@Override
		public String toString() {
			return "DiscreteDomains.characters()";
		}
	}

	private DiscreteDomains() {
		// do not instantiate
	}

}
