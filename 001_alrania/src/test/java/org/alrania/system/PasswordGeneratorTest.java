/*
 * Checks that generated passwords use only their alphabet's characters and a length within bounds,
 * how alphabets are built from ranges and lists, the edges of the character domain, and the
 * argument checks.
 */
package org.alrania.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.DiscreteDomain;
import com.google.common.collect.Range;

import java.util.Arrays;

import org.alrania.collections.DiscreteDomains;
import org.alrania.system.PasswordGenerator.Alphabet;
import org.junit.Test;

public class PasswordGeneratorTest {

    @Test
    public void generatesPasswordsFromTheAlphabet() {
        // Twelve characters drawn only from digits and ASCII letters.
        String password = PasswordGenerator.newPassword(12, Alphabet.ASCII_LETTERS_AND_DIGITS);
        assertTrue(password, password.matches("[0-9A-Za-z]{12}"));

        // The duplicate 'a' in the list collapses, and the length falls anywhere from 8 to 12
        // inclusive.
        String ab = PasswordGenerator.newRandomLengthPassword(8, 12, new Alphabet(Arrays.asList('a', 'b', 'a')));
        assertTrue(ab, ab.matches("[ab]{8,12}"));
    }

    @Test
    public void alphabetsCoverTheirRanges() {
        // Printable ASCII runs from '!' to '~', so the space is left out.
        assertEquals(Character.valueOf('!'), Alphabet.PRINTABLE_ASCII.first());
        assertEquals(Character.valueOf('~'), Alphabet.PRINTABLE_ASCII.last());
        assertEquals(Character.valueOf('0'), Alphabet.ASCII_LETTERS_AND_DIGITS.first());
        assertEquals(Character.valueOf('z'), Alphabet.ASCII_LETTERS_AND_DIGITS.last());
        // closedOpen excludes 'f', so the last character is 'e'.
        assertEquals(Character.valueOf('e'), new Alphabet(Range.closedOpen('a', 'f')).last());

        DiscreteDomain<Character> chars = DiscreteDomains.characters();
        // Stepping past either end of the char range gives null instead of wrapping, and distance
        // is signed: from 'd' to 'a' is -3.
        assertNull(chars.next(Character.MAX_VALUE));
        assertNull(chars.previous(Character.MIN_VALUE));
        assertEquals(-3, chars.distance('d', 'a'));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsShortPasswords() {
        // A length one below MIN_LENGTH is rejected.
        PasswordGenerator.newPassword(PasswordGenerator.MIN_LENGTH - 1, Alphabet.PRINTABLE_ASCII);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsEqualLengthBounds() {
        // Equal bounds are rejected, so the minimum must be strictly below the maximum.
        PasswordGenerator.newRandomLengthPassword(8, 8, Alphabet.PRINTABLE_ASCII);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAlphabetsOfOneCharacter() {
        // Two 'a's collapse to one distinct character, which is too few for an alphabet.
        new Alphabet(Arrays.asList('a', 'a'));
    }
}
