package org.alrania.collections;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * List of generic references with {@link Iterator}. {@link Iterator} will only iterate over referents for references that
 * are not cleared.
 */
public abstract class ReferenceList<R> implements Iterable<R> {

	public static <E> ReferenceList<E> weakReferences() {
		return new ReferenceList<E>() {
			@Override
			protected Reference<E> ref(E referent) {
				return new WeakReference<E>(referent);
			}
		};
	}

	/**
	 * Starts as the shared immutable empty list. add swaps in a real list on first use, relying on
	 * emptyList() returning EMPTY_LIST.
	 */
	private List<Reference<R>> list = Collections.<Reference<R>>emptyList();

	/**
	 * Replaces the contents of this list with references to the given objects.
	 * @return this list, so calls can be chained
	 */
	public final ReferenceList<R> addAll(Iterable<? extends R> objs) {
		// Discards any earlier references rather than appending to them.
		list = Lists.newArrayList();
		for (R r : objs) {
			list.add(ref(r));
		}
		return this;
	}

	@SafeVarargs
	public final ReferenceList<R> addAll(R... objs) {
		return addAll(Arrays.asList(objs));
	}

	protected abstract Reference<R> ref(R referent);

	public final void add(R referent) {
		if (list == Collections.EMPTY_LIST) {
			list = Lists.newArrayList();
		}
		list.add(ref(referent));
	}

	/**
	 * @return true iff no references are held; held references may still have been cleared
	 */
	public final boolean isEmpty() {
		return list.isEmpty();
	}

	/**
	 * Returns strong references to the referents still present, in list order. Cleared references
	 * are skipped here but stay in the list.
	 */
	public final List<R> getReferents() {
		List<R> referents = Lists.newArrayList();
		for (Reference<R> ref : list) {
			R r = ref.get();
			if (r != null) {
				referents.add(r);
			}
		}
		return referents;
	}

	@Override
	public final Iterator<R> iterator() {
		return new Itr<R>(list.iterator());
	}
	
	@VisibleForTesting
	final List<Reference<R>> refList() {
		return list;
	}

	private static final class Itr<R> implements Iterator<R> {

		private Iterator<Reference<R>> impl;

		/**
		 * null means not yet looked ahead; absent means exhausted. Holding the found referent here
		 * keeps it from being cleared before next() returns it.
		 */
		private Optional<R> next;

		public Itr(Iterator<Reference<R>> it) {
			impl = it;
		}

		@Override
		public boolean hasNext() {
			if (next == null) {
				next = findNext();
			}
			return next.isPresent();
		}

		/**
		 * @return next element of the iteration if present
		 */
		private Optional<R> findNext() {
			while (impl.hasNext()) {
				Reference<R> nextRef = impl.next();
				R r = nextRef.get();
				if (r != null) {
					return Optional.of(r);
				}
			}
			// Once absent is returned, hasNext never calls findNext again, so the nulled iterator
			// is never touched.
			impl = null;
			return Optional.absent();
		}

		@Override
		public R next() {
			if (hasNext()) {
				R current = next.get();
				next = findNext();
				return current;
			} else {
				throw new NoSuchElementException();
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	public static void main(String[] args) {
		Iterator<String> it = Arrays.asList("a", "b", "c").iterator();
		System.out.println(it.next());
	}
}
