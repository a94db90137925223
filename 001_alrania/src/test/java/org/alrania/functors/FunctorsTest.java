/*
 * Checks the functor helpers: casts that return null or throw on the wrong type, boolean negation,
 * character class predicates, and the four comparison predicates at values below, equal to and
 * above a bound.
 */
package org.alrania.functors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import org.alrania.functors.function.KongaFunctions;
import org.alrania.functors.predicate.CharPredicates;
import org.alrania.functors.predicate.GreaterThanOrEqualToPredicate;
import org.alrania.functors.predicate.GreaterThanPredicate;
import org.alrania.functors.predicate.LessThanOrEqualToPredicate;
import org.alrania.functors.predicate.LessThanPredicate;
import org.junit.Test;

public class FunctorsTest {

    @Test
    public void functionsCastAndNegate() {
        Function<Object, String> cast = KongaFunctions.cast(String.class);
        assertEquals("a", cast.apply("a"));
        // cast yields null for a non-matching type. strictCast passes null through but throws for
        // a wrong type, as the next test shows.
        assertNull(cast.apply(1));
        assertNull(KongaFunctions.strictCast(String.class).apply(null));
        assertTrue(((Function<Object, Boolean>) KongaFunctions.notNull()).apply("x"));
        assertFalse(KongaFunctions.reverseBoolean().apply(true));
    }

    @Test(expected = ClassCastException.class)
    public void strictCastThrowsForOtherTypes() {
        KongaFunctions.strictCast(String.class).apply(1);
    }

    @Test
    public void charPredicates() {
        assertTrue(CharPredicates.PRINTABLE_ASCII.apply(' '));
        assertTrue(CharPredicates.PRINTABLE_ASCII.apply('~'));
        assertFalse(CharPredicates.PRINTABLE_ASCII.apply('\t'));
        assertFalse(CharPredicates.PRINTABLE_ASCII.apply((char) 127));
        // PRINTABLE_ASCII covers only the characters from space to '~', so tab, DEL (127) and é
        // fall outside. ALPHANUMERIC accepts é as a letter.
        assertFalse(CharPredicates.PRINTABLE_ASCII.apply('\u00e9'));
        assertTrue(CharPredicates.ALPHANUMERIC.apply('\u00e9'));
        assertFalse(CharPredicates.ALPHANUMERIC.apply('_'));
    }

    @Test
    public void comparisonPredicates() {
        // Each row gives the expected result for 4, 5 and 60, and only the OrEqual variants accept
        // 5.
        assertMatches(GreaterThanPredicate.newInstance(5), false, false, true);
        assertMatches(GreaterThanOrEqualToPredicate.newInstance(5), false, true, true);
        assertMatches(LessThanPredicate.newInstance(5), true, false, false);
        assertMatches(LessThanOrEqualToPredicate.newInstance(5), true, true, false);
        // Works for any Comparable, here strings in lexicographic order.
        assertTrue(GreaterThanPredicate.newInstance("b").apply("c"));
    }

    /**
     * Probes below, at and above the bound 5 that every predicate in comparisonPredicates uses.
     */
    private static void assertMatches(Predicate<Integer> predicate, boolean below, boolean equal, boolean above) {
        assertEquals(below, predicate.apply(4));
        assertEquals(equal, predicate.apply(5));
        assertEquals(above, predicate.apply(60));
    }
}
