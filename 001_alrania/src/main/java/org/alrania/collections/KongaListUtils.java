package org.alrania.collections;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class KongaListUtils {
	/**
	 * Builds the whole result list now, unlike Guava's Lists.transform, which returns a lazy view.
	 */
	public static <F, T> List<T> transform(Collection<F> objects, Function<? super F, ? extends T> transform) {
		List<T> objectList = Lists.newArrayList();
		for (F f : objects) {
			T t = transform.apply(f);
			objectList.add(t);
		}
		return objectList;
	}

	public static <F, T> List<T> transform(F[] o, Function<? super F, ? extends T> transform) {
		return transform(asList(o), transform);
	}

	/** 
	 * Transform the collection with the function and then filter on the result
	 */
	public static <F, T> List<T> transform(Collection<F> objects, Function<? super F, ? extends T> transform, Predicate<? super T> preFilter) {
		List<T> objectList = Lists.newArrayList();
		for (F f : objects) {
			T t = transform.apply(f);
			// The predicate tests the transformed value, not the source element.
			if (preFilter.apply(t)) {
				objectList.add(t);
			}
		}
		return objectList;
	}

	/**
	 * Mutates and returns the given list, so that list must support add.
	 */
	@SafeVarargs
	public static <T> List<T> add(List<T> list, T... toAdd) {
		for (T t : toAdd) {
			list.add(t);
		}
		return list;
	}

	/**
	 * add obj to list if obj is not null and not a dup
	 */
	public static <S, T extends S> boolean addUniqueElement(T obj, List<S> list) {
		// A null obj or null list is ignored and gives false. contains is a linear scan, so each
		// call costs O(n).
		if (obj != null && list != null && !list.contains(obj)) {
			list.add(obj);
			return true;
		}
		return false;
	}

	@SafeVarargs
	public static <T> List<T> asList(T... elements) {
		// Copying out of Arrays.asList gives a resizable list the caller may change.
		return new ArrayList<T>(Arrays.asList(elements));
	}

	/**
	 * Drains the iterator, which is exhausted afterwards.
	 */
	public static <T> List<T> asList(Iterator<T> iterator) {
		List<T> list = new ArrayList<T>();
		while (iterator.hasNext()) {
			T t = iterator.next();
			list.add(t);
		}
		return list;
	}

	public static <T> List<T> asList(Iterable<T> iterable) {
		List<T> ret = new ArrayList<T>();
		for (T t : iterable) {
			ret.add(t);
		}
		return ret;
	}

	public static <T> List<T> filter(Iterable<T> source, Predicate<? super T> pred) {
		List<T> matches = Lists.newArrayList();
		for (T element : source) {
			if (pred.apply(element)) {
				matches.add(element);
			}
		}
		return matches;
	}

	/**
	 * Returns a new list with the contents of 'source' and the elements in 'additionalValues'
	 */
	@SafeVarargs
	public static <T> List<T> copyAndAdd(List<T> source, T... additionalValues) {
		ArrayList<T> result = Lists.newArrayList(source);
		Collections.addAll(result, additionalValues);
		return result;
	}

	/**
	 * Concatenates all the Iterables. Unlike {@link com.google.common.collect.Iterables#concat(Iterable)}, this
	 * produces an {@link ImmutableList<T>}, which (for some sets) might be more desirable than just an Iterable.
	 */
	public static <T> ImmutableList<T> concatenateToImmutableList(Iterable<T> el1, Iterable<T> el2) {
		return concatenateToImmutableList(el1, el2, Collections.<T>emptyList());
	}

	@SafeVarargs
	public static <T> ImmutableList<T> concatenateToImmutableList(Iterable<T> el1, Iterable<T> el2, Iterable<T>... rest) {
		// ImmutableList.Builder throws NullPointerException on a null element.
		ImmutableList.Builder<T> builder = ImmutableList.builder();
		builder.addAll(el1);
		builder.addAll(el2);
		for (Iterable<T> elmt : rest) {
			builder.addAll(elmt);
		}
		return builder.build();
	}
	
	/** 
	 * concatenate a bunch of lists
	 * @return Array list of the concatenated objects
	 */
	@SafeVarargs
	public static <T> List<T> concatenate(List<? extends T>... listList) {
		// Presizes to the total so addAll never regrows: lists of 2 and 3 elements give capacity
		// 5.
		int size = 0;
		for (List<?> list : listList) {
			size += list.size();
		}
	
		List<T> combined = Lists.newArrayListWithExpectedSize(size);
		for (List<? extends T> list : listList) {
			combined.addAll(list);
		}
		return combined;
	}
	
	private KongaListUtils() {
		// do not instantiate
	}


}
