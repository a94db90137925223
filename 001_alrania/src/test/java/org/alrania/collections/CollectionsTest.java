/*
 * Exercises the collection helpers: filtering, sorting, joining and zipping through Collections2,
 * and list building and concatenation through KongaListUtils. It also tests Pair equality and its
 * comparators, BuildTree's text rendering of parent-child relations, and ReferenceList's skipping
 * of cleared references. Each test builds its own inputs; the only shared state is the ODD
 * predicate.
 */
package org.alrania.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Functions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CollectionsTest {

    /**
     * Java's remainder keeps the dividend's sign, so -3 % 2 is -1 and negative odd numbers would
     * not match. The tests use only positive values.
     */
    private static final Predicate<Integer> ODD = new Predicate<Integer>() {
        @Override
        public boolean apply(Integer input) {
            return input % 2 == 1;
        }
    };

    @Test
    public void collectionHelpersFilterSortJoinAndZip() {
        List<Integer> numbers = KongaListUtils.asList(3, 1, 2, 1);
        // keep and except build new collections and leave numbers as [3, 1, 2, 1], which the next
        // steps rely on.
        assertEquals(Arrays.asList(3, 1, 1), Collections2.keep(numbers, ODD));
        assertEquals(Arrays.asList(2), Collections2.except(numbers, ODD));

        // Removes only the first 1: [3, 1, 2, 1] becomes [3, 2, 1].
        Collections2.removeAll(numbers, 1);
        assertEquals(Arrays.asList(3, 2, 1), numbers);
        // sort returns a sorted collection without reordering numbers, as the assertion after the
        // join checks.
        Collection<Integer> sorted = Collections2.sort((Collection<Integer>) numbers, Ordering.<Integer>natural());
        assertEquals("1, 2, 3", Collections2.join(sorted, ", "));
        assertEquals(Arrays.asList(3, 2, 1), numbers);

        // removeFrom edits the list in place, dropping the odd 3 and 1 from [3, 2, 1].
        Collections2.removeFrom(numbers, ODD);
        assertEquals(Arrays.asList(2), numbers);

        // zip stops at the shorter input, so 3 has no partner and is dropped.
        Iterable<Pair<Integer, String>> zipped = Collections2.zip(Arrays.asList(1, 2, 3), Arrays.asList("a", "b"));
        assertEquals(Arrays.asList(Pair.of(1, "a"), Pair.of(2, "b")), KongaListUtils.asList(zipped));
    }

    @Test
    public void setAndEnumHelpers() {
        // Two nulls count as equal, but null and an empty set do not.
        assertTrue(Collections2.equal(null, null));
        assertFalse(Collections2.equal(null, EnumSet.noneOf(TimeUnit.class)));
        // Duplicates collapse, so two DAYS give a one-element set.
        assertEquals(EnumSet.of(TimeUnit.DAYS), Collections2.enumSetOf(new TimeUnit[] {TimeUnit.DAYS, TimeUnit.DAYS}, TimeUnit.class));
        assertFalse(Collections2.emptyIterator().hasNext());
    }

    @Test
    public void listUtilsTransformFilterAndConcatenate() {
        // The predicate tests the transformed strings, so "22" is dropped after conversion.
        List<String> lengths = KongaListUtils.transform(Arrays.asList(1, 22, 333), Functions.toStringFunction(),
                Predicates.not(Predicates.equalTo("22")));
        assertEquals(Arrays.asList("1", "333"), lengths);
        assertEquals(Arrays.asList(1, 3), KongaListUtils.filter(Arrays.asList(1, 2, 3), ODD));

        List<String> unique = new ArrayList<String>();
        assertTrue(KongaListUtils.addUniqueElement("a", unique));
        assertFalse(KongaListUtils.addUniqueElement("a", unique));
        // Null is refused and not added, as the later contents of unique show.
        assertFalse(KongaListUtils.addUniqueElement(null, unique));

        // copyAndAdd returns [a, b] and leaves unique as [a].
        List<String> copy = KongaListUtils.copyAndAdd(unique, "b");
        assertEquals(Arrays.asList("a"), unique);
        // Concatenation keeps duplicates and follows the order of the arguments.
        assertEquals(Arrays.asList("a", "b", "a"), KongaListUtils.concatenate(copy, unique));
        assertEquals(ImmutableList.of("a", "b", "a", "b"),
                KongaListUtils.concatenateToImmutableList(copy, unique, Arrays.asList("b")));
    }

    @Test
    public void pairComparesByFields() {
        // Pair.of and the constructor build equal pairs, null members included.
        assertEquals(Pair.of("a", null), new Pair<String, Integer>("a", null));
        assertFalse(Pair.of("a", 1).equals(Pair.of("a", 2)));
        assertEquals(Pair.of("a", 1).hashCode(), Pair.of("a", 1).hashCode());
        List<Pair<String, Integer>> pairs = KongaListUtils.asList(Pair.of("b", 1), Pair.of("a", 2));
        // compareFirst orders by the first member ("a" before "b") and compareSecond by the second
        // (1 before 2), so the two minimums differ.
        assertEquals(Pair.of("a", 2), Ordering.from(Pair.<String, Integer>compareFirst()).min(pairs));
        assertEquals(Pair.of("b", 1), Ordering.from(Pair.<String, Integer>compareSecond()).min(pairs));
    }

    @Test
    public void buildTreeMakesAReferenceTreeFromRelations() {
        BuildTree<String> tree = new BuildTree<String>();
        tree.addRelation("lib", "util");
        tree.addRelation("app", "lib");
        tree.addRelation("tool", "util");
        // An empty parent adds no relation and returns null, yet solo still shows under the root
        // in the rendering below.
        assertNull(tree.addRelation("solo", ""));
        // Repeating an existing relation returns that node's data list instead of adding a second
        // lib under app.
        tree.addRelation("app", "lib").add("data");

        // lib moves under app once app names it as a child, so only parentless nodes sit directly
        // under _ROOT_. util shows under both lib and tool, and each level is indented by one more
        // space.
        assertEquals("_ROOT_\n app\n  lib\n   util\n tool\n  util\n solo\n", tree.getRoot().toString(""));
        assertEquals(Arrays.asList("data"), tree.getRoot().getChildren().get(0).getChildren().get(0).getData());
    }

    @Test
    public void referenceListSkipsClearedReferences() {
        final List<Reference<String>> made = new ArrayList<Reference<String>>();
        // Records every reference ref creates, so the test can clear one by hand, as the garbage
        // collector would.
        ReferenceList<String> list = new ReferenceList<String>() {
            @Override
            protected Reference<String> ref(String referent) {
                Reference<String> reference = new WeakReference<String>(referent);
                made.add(reference);
                return reference;
            }
        };
        assertTrue(list.isEmpty());
        list.add("a");
        list.addAll("b", "c");
        // After add followed by addAll, only b and c are listed. made still holds a's reference
        // first, so made.get(1) is b's reference.
        assertEquals(Arrays.asList("b", "c"), list.getReferents());

        made.get(1).clear();
        // Both iteration and getReferents skip the cleared reference, and the list is not empty
        // because c remains.
        assertEquals(Arrays.asList("c"), KongaListUtils.asList(list));
        assertEquals(Arrays.asList("c"), list.getReferents());
        assertFalse(list.isEmpty());

        // The factory needs no subclass. The literal "x" stays strongly reachable, so its weak
        // reference is not cleared during the check.
        ReferenceList<String> weak = ReferenceList.weakReferences();
        weak.add("x");
        assertEquals("x", weak.iterator().next());
    }
}
