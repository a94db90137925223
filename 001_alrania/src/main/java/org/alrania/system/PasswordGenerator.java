/*
 * Builds random passwords by drawing characters from an Alphabet with SecureRandom. Both public
 * entry points validate their arguments first and then share generatePassword, which picks each
 * character independently by a uniform index into the alphabet's sorted, duplicate-free list. The
 * variable-length path draws the length from the same SecureRandom before generating. Alphabet
 * normalizes its input at construction and rejects anything with fewer than two distinct
 * characters.
 */
package org.alrania.system;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ContiguousSet;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;

import java.security.SecureRandom;
import java.util.List;
import java.util.TreeSet;

import org.alrania.collections.DiscreteDomains;

public final class PasswordGenerator {

    @VisibleForTesting
    static final int MIN_LENGTH = 5;

    public static String newPassword(int length, Alphabet symbols) {
        checkMinLength(length, "length");
        Preconditions.checkNotNull(symbols, "symbols");
        return generatePassword(length, symbols, new SecureRandom());
    }
    /**
     * paramName only labels the error message; for example, a length of 3 fails with "length must
     * be >= 5 (was 3)".
     */
    private static void checkMinLength(int minLength, String paramName) {
        Preconditions.checkArgument(minLength >= MIN_LENGTH,
                "%s must be >= %s (was %s)", paramName, MIN_LENGTH, minLength);
    }

    private static String generatePassword(int length, Alphabet symbols, SecureRandom random) {
        StringBuilder password = new StringBuilder();
        ImmutableList<Character> chars = symbols.chars;
        int size = chars.size();
        for (int i=0; i < length; i++) {
            // nextInt(size) yields 0..size-1, so every distinct character of the alphabet is
            // equally likely at each position.
            password.append(chars.get(random.nextInt(size)));
        }
        return password.toString();
    }

    public static String newRandomLengthPassword(int minLength, int maxLength, Alphabet symbols) {
        checkMinLength(minLength, "minLength");
        // The bound is strict, so equal bounds are rejected here and a fixed length must go
        // through newPassword.
        Preconditions.checkArgument(minLength < maxLength,
                "minLength must be < maxLength (was %s and %s, respectively)", minLength, maxLength);
        Preconditions.checkNotNull(symbols, "symbols");
        SecureRandom random = new SecureRandom();
        int length = randomizeLength(minLength, maxLength, random);
        assert length >= minLength && length <= maxLength;
        return generatePassword(length, symbols, random);
    }

    private static int randomizeLength(int minLength, int maxLength, SecureRandom random) {
        return minLength == maxLength
             ? minLength
             : minLength + random.nextInt(maxLength - minLength + 1);
    }

    public static final class Alphabet {

        private final ImmutableList<Character> chars;

        public Alphabet(List<Character> chars) {
            this.chars = sort(chars);
            // The size is checked after deduplication, so repeats of a single character still
            // fail.
            checkSize(this.chars);
        }

        @SafeVarargs
        public Alphabet(Range<Character> from, Range<Character>... rest) {
            List<Character> all = Lists.newArrayList();
            collect(from, all);
            for (Range<Character> range: rest) {
                collect(range, all);
            }
            this.chars = sort(all);
            checkSize(this.chars);
        }

        private static ImmutableList<Character> sort(List<Character> chars) {
            // TreeSet sorts by char value and drops duplicates, so ['b','a','b'] becomes [a, b].
            return ImmutableList.copyOf(new TreeSet<Character>(chars));
        }

        private static void checkSize(List<Character> chars) {
            Preconditions.checkArgument(chars.size() >= 2, "Must provide at least 2 characters. Size was: " + chars.size());
        }

        private static void collect(Range<Character> range, List<Character> list) {
            // ContiguousSet lists every char in the range, respecting open or closed ends through
            // the character domain.
            list.addAll(ContiguousSet.create(range, DiscreteDomains.characters()));
        }

        @VisibleForTesting Character first() { return chars.get(0); }
        @VisibleForTesting Character last()  { return chars.get(chars.size() - 1); }

        public static final Alphabet PRINTABLE_ASCII = new Alphabet(Range.closed((char)0x21, (char)0x7e));
        public static final Alphabet ASCII_LETTERS_AND_DIGITS = new Alphabet(
                Range.closed('0', '9'),
                Range.closed('A', 'Z'),
                Range.closed('a', 'z'));

        @Override
        public String toString() {
            return chars.toString();
        }

    }

    private PasswordGenerator() {}

}
