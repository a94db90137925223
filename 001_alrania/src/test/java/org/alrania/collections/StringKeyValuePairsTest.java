/*
 * Specifies StringKeyValuePairs. Keys compare regardless of case, and values are stored as text
 * behind typed getters with defaults. Key-value lines are split at the first delimiter, and
 * wildcard patterns must match whole keys. Copies, equality and reads must stay correct while
 * another thread writes.
 */
package org.alrania.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableSet;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class StringKeyValuePairsTest {

    @Test
    public void storesCaseInsensitiveKeysWithTypedValues() {
        StringKeyValuePairs pairs = new StringKeyValuePairs();
        pairs.put("Name", "first");
        // NAME replaces the Name entry, so five keys remain and get("name") sees the later value.
        pairs.put("NAME", "second");
        pairs.putInt("count", 42);
        pairs.putLong("big", 1L << 40);
        pairs.putBoolean("flag", true);
        pairs.putEnum("unit", TimeUnit.SECONDS);

        assertEquals(5, pairs.size());
        assertEquals("second", pairs.get("name"));
        // Returns the stored text "42" parsed, with the key looked up regardless of case.
        assertEquals(42, pairs.getInt("COUNT"));
        assertEquals(1L << 40, pairs.getLong("big"));
        assertTrue(pairs.getBoolean("flag"));
        assertEquals(TimeUnit.SECONDS, pairs.getEnum("unit", TimeUnit.class, TimeUnit.DAYS));
    }

    @Test
    public void gettersFallBackToDefaults() {
        StringKeyValuePairs pairs = new StringKeyValuePairs();
        pairs.put("text", "abc");
        pairs.put("empty", "");
        pairs.put("number", "12");

        // The default applies both when the value does not parse and when the key is missing.
        assertEquals(7, pairs.getInt("text", 7));
        assertEquals(7, pairs.getInt("missing", 7));
        assertEquals(12, pairs.getInt("number", 7));
        assertEquals(9L, pairs.getLong("text", 9L));
        assertEquals(12L, pairs.getLong("number", 9L));
        // An empty value yields the default, while non-empty text that is not a boolean, such as
        // "abc", reads as false.
        assertTrue(pairs.getBoolean("empty", true));
        assertFalse(pairs.getBoolean("text", true));
        assertEquals("dflt", pairs.get("missing", "dflt"));
        // A value that names no enum constant falls back to the default.
        assertEquals(TimeUnit.DAYS, pairs.getEnum("text", TimeUnit.class, TimeUnit.DAYS));
    }

    @Test(expected = NumberFormatException.class)
    public void getIntWithoutDefaultRejectsText() {
        StringKeyValuePairs pairs = new StringKeyValuePairs();
        pairs.put("text", "abc");
        // Without a default, unparsable text throws NumberFormatException.
        pairs.getInt("text");
    }

    @Test
    public void parsesKeyValuePairsAndRemovesOnNull() {
        StringKeyValuePairs pairs = new StringKeyValuePairs();
        // Splits at the first '=' only, so the value is "b=c". "=x" has an empty key and
        // "nodelimiter" has no delimiter, so neither adds a key.
        pairs.putKeyValuePair("a=b=c");
        pairs.putKeyValuePair("=x");
        pairs.putKeyValuePair("nodelimiter");
        // A multi-character delimiter is matched the same way.
        pairs.putKeyValuePair("k: v", ": ");
        assertEquals(ImmutableSet.of("a", "k"), pairs.getKeys());
        assertEquals("b=c", pairs.get("a"));
        assertEquals("v", pairs.get("k"));

        // Putting null removes the key instead of storing a null value.
        pairs.put("a", null);
        assertFalse(pairs.containsKey("a"));
        assertNull(pairs.getString(""));
    }

    @Test
    public void wildcardsMatchWholeKeys() {
        StringKeyValuePairs pairs = new StringKeyValuePairs();
        for (String key : new String[] {"db.host", "db.port", "mydb.host", "db", "dbXhost"}) {
            pairs.put(key, "v");
        }
        // The '.' is literal and the pattern must cover the whole key, so db, dbXhost and db.port
        // fail, while the leading * lets mydb.host match.
        assertEquals(ImmutableSet.of("db.host", "mydb.host"), pairs.wildcardKeyList("*.h?st"));
        assertEquals(ImmutableSet.of("db.host"), pairs.wildcardKeyList("db.host"));

        // Removes db.host and db.port; db has no dot and stays.
        pairs.wildcardRemove("db.*");
        assertEquals(ImmutableSet.of("mydb.host", "db", "dbXhost"), pairs.getKeys());
    }

    @Test
    public void copiesAndCompares() {
        // Keys and values are paired by index.
        StringKeyValuePairs pairs = new StringKeyValuePairs(new String[] {"a", "b"}, new String[] {"1", "2"});
        StringKeyValuePairs copy = new StringKeyValuePairs(pairs);
        assertEquals(pairs, copy);
        // putAll with the same keys overwrites them, so two entries remain.
        copy.putAll(pairs);
        assertEquals(2, copy.size());
        // An object built from arrays looks keys up with case, so "A" misses "a", unlike one made
        // with the no-argument constructor.
        assertNull(pairs.get("A"));
    }

    @Test
    public void copyOfACaseInsensitiveObjectIgnoresCase() {
        StringKeyValuePairs pairs = new StringKeyValuePairs();
        pairs.put("Name", "v");
        // Case-insensitive lookup carries over through two nested copies.
        assertEquals("v", new StringKeyValuePairs(new StringKeyValuePairs(pairs)).get("NAME"));
    }

    /**
     * The timeout ends the test if reading and writing block each other.
     */
    @Test(timeout = 20000)
    public void readsKeysWhileAnotherThreadWrites() throws Exception {
        final StringKeyValuePairs pairs = new StringKeyValuePairs();
        for (int i = 0; i < 1000; i++) {
            pairs.putInt("key" + i, i);
        }
        // Keeps adding and removing one extra key until interrupted, so the reads below overlap
        // with writes.
        Thread writer = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    pairs.put("extra", "x");
                    pairs.remove("extra");
                }
            }
        };
        writer.start();
        try {
            for (int i = 0; i < 200; i++) {
                // Copying, wildcard listing, key reading and wildcard removal must each see all
                // 1000 fixed keys. "none*" matches nothing, so no key is removed.
                assertEquals("999", new StringKeyValuePairs(pairs).get("key999"));
                assertEquals(1000, pairs.wildcardKeyList("key*").size());
                assertTrue(pairs.getKeys().contains("key0"));
                pairs.wildcardRemove("none*");
            }
        } finally {
            // Interrupting ends the writer's loop, and join waits for it to stop before the test
            // returns.
            writer.interrupt();
            writer.join();
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void keysAndValuesMustHaveTheSameLength() {
        // Key and value arrays of different lengths are rejected.
        new StringKeyValuePairs(new String[] {"a"}, new String[0]);
    }
}
