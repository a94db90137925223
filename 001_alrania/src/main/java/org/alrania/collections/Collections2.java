package org.alrania.collections;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class Collections2 {
	private Collections2() {
		// do not instantiate
	}

	// ============================================================================
	// Collection
	// ============================================================================

	/**
	 * Removes all elements matching a predicate.
	 * 
	 * @throws UnsupportedOperationException
	 *             If <code>collection</code> does not support removal.
	 */
	public static <T> void removeFrom(Collection<T> collection, Predicate<? super T> condition) {
		Iterables.removeIf(collection, condition);
	}

	/**
	 * Returns a new list of the elements that fail condition; the input is not changed.
	 */
	public static <T> List<T> except(Iterable<T> collection, Predicate<? super T> condition) {
		Predicate<? super T> remains = Predicates.not(condition);
		return keep(collection, remains);
	}

	public static <T> List<T> keep(Iterable<T> collection, Predicate<? super T> condition) {
		List<T> result = new ArrayList<T>();
		for (T t : collection) {
			if (condition.apply(t)) {
				result.add(t);
			}
		}
		return result;
	}

	/**
	 * Collection.remove drops one occurrence per argument, so removing "a" from [a, a, b] leaves
	 * [a, b].
	 */
	@SafeVarargs
	public static <T> void removeAll(Collection<T> collection, T... objectsToRemove) {
		for (T t : objectsToRemove) {
			collection.remove(t);
		}
	}

	// ============================================================================
	// Iterator
	// ============================================================================

	/**
	 * Returns an immutable empty iterator.
	 */
	public static <T> Iterator<T> emptyIterator() {
		List<T> empty = Collections.emptyList();
		return empty.iterator();
	}

	/**
	 * Returns an iterator that does not support removal.
	 * <p>
	 * The remove() method will throw an <code>UnsupportedOperationException</code>.
	 */
	public static <T> Iterator<T> readOnlyIterator(Collection<T> delegate) {
		Collection<T> unmodifiable = Collections.unmodifiableCollection(delegate);
		return unmodifiable.iterator();
	}


    /**
     * Consistent sort for collections. If you sort a collection twice, then the result should be equal.
     * This method makes a sorted copy of the collection, leaving the original collection unsorted. The
     * returned collection is always an instance of List.
     */
    public static <T> Iterable<T> sort(Iterable<T> c, Comparator<T> comp) {
        List<T> list = KongaListUtils.asList(c);
        // Collections.sort is stable, so elements the comparator ties keep their input order. This
        // is why sorting twice gives equal results.
        Collections.sort(list, comp);
        return list;
    }

    /**
     * Tests if the two sets are equal. This is better than the equals on set, when one or both of the
     * sets can be null.
     *
     * @return true if set1 == null and set2 == null, or if they are not null, if they have the same contents.
     */
    public static <T> boolean equal(Set<T> set1, Set<T> set2) {
        return set1 == null ? set2 == null : set1.equals(set2);
    }

	/**
	 * Sorted copy of a collection
	 */
	public static <T> Collection<T> sort(Collection<T> c, Comparator<T> comp) {
		List<T> list = new ArrayList<T>(c);
		Collections.sort(list, comp);
		return list;
	}

	public static <T, V> String join(Collection<T> collection, String separator) {
		return join(collection, Functions.toStringFunction(), separator);
	}

	public static <T, V> String join(Collection<T> collection, Function<? super T, V> formatter, String separator) {
		Iterable<V> iterable = Iterables.transform(collection, formatter);
		// Joiner throws NullPointerException for a null formatted value or a null separator, and
		// toStringFunction throws on a null element.
		return Joiner.on(separator).join(iterable);
	}

	// ========================================================================
	// other iterators
	// ========================================================================

	/**
	 @return an Iterable formed by pairing the sequences in left and right. Iteration terminates when either
	 * input sequence terminates, all additional elements in the other input sequence are not exhaustively
	 * iterated over.
	 */
	public static <T, V> Iterable<Pair<T, V>> zip(Iterable<T> left, Iterable<V> right) {
		// Both iterators are taken here, once, so the returned Iterable is single-pass and each
		// iterator() call continues the same iterators. For example, zip([1, 2, 3], [a, b]) yields
		// (1, a), (2, b).
		final Iterator<T> leftIt = left.iterator();
		final Iterator<V> rightIt = right.iterator();
		return new Iterable<Pair<T, V>>() {
			public Iterator<Pair<T, V>> iterator() {
				return new Iterator<Pair<T, V>>() {

					@Override
					public boolean hasNext() {
						// hasNext consumes nothing, so the leftover element of the longer input
						// stays unread.
						return leftIt.hasNext() && rightIt.hasNext();
					}

					@Override
					public Pair<T, V> next() {
						return Pair.of(leftIt.next(), rightIt.next());
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}

	/**
	 * Returns an EnumSet containing the given elements.
	 */
	public static <T extends Enum<T>> EnumSet<T> enumSetOf(T[] elements, Class<T> enumClass) {
		// enumClass is needed because an empty array gives no element to take the type from.
		// Duplicates collapse into one entry.
		EnumSet<T> result = EnumSet.noneOf(enumClass);
		for (T element : elements) {
			result.add(element);
		}
			
		return result;
	}

}
