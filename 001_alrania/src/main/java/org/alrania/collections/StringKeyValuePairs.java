package org.alrania.collections;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.alrania.lang.IntParser;
import org.alrania.lang.LongParser;
import org.alrania.string.StringMatcherPredicate;
import org.alrania.string.WildcardStringMatcher;

/**
 * Map of (string) keys to string values. Keys are case insensitive when created with the
 * default constructor.
 */
public class StringKeyValuePairs implements Serializable {
	private final Map<String, String> data;

	public StringKeyValuePairs() {
		// CASE_INSENSITIVE_ORDER makes "Key" and "KEY" the same entry.
		data = Collections.synchronizedSortedMap(new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER));
	}

	// copy constructor; the copy compares keys as the source does
	public StringKeyValuePairs(StringKeyValuePairs source) {
		synchronized (source.data) {
			Map<String, String> newDataTemp = (source.data instanceof SortedMap)
					? new TreeMap<String, String>(((SortedMap<String, String>) source.data).comparator())
					: Maps.<String, String>newHashMapWithExpectedSize(source.data.size());
			for (String key : source.data.keySet()) {
				newDataTemp.put(key, source.data.get(key));
			}
			data = (newDataTemp instanceof SortedMap)
					? Collections.synchronizedSortedMap((SortedMap<String, String>) newDataTemp)
					: Collections.synchronizedMap(newDataTemp);
		}
	}

	/**
	 * Constructs a StringKeyValuePairs object with the given keys and values relationship.
	 * 
	 * @param keysRgs
	 *            : array of keys
	 * @param valuesRgs
	 *            : array of corresponding values.
	 */
	public StringKeyValuePairs(String[] keysRgs, String[] valuesRgs) {
		if (keysRgs.length != valuesRgs.length) {
			throw new IllegalArgumentException("Both the keys and values arrays have to be of the same size");
		}
		// This is a plain HashMap, so keys from this constructor are case sensitive.
		data = Collections.synchronizedMap(new HashMap<String, String>());
		for (int i = 0, len = keysRgs.length; i < len; i++) {
			putString(keysRgs[i], valuesRgs[i]);
		}
	}

	public int size() {
		return data.size();
	}

	/**
	 * Alias of getString
	 */
	public String get(String key) {
		return getString(key);
	}

	/**
	 * @return StringValue if present, otherwise defaultValue 
	 */
	public String get(String key, String defaultValue) {
		String value = get(key);
		// Stored values are never null, because a null put removes the key. So defaultValue means
		// the key is absent, null or empty.
		return (null != value) ? value : defaultValue;
	}

	/**
	 * Alias of putString
	 */
	public void put(String key, String value) {
		putString(key, value);
	}

	/**
	 * String data. Returns null for a null or empty key.
	 */
	public String getString(String key) {
		if (key == null || key.length() == 0) {
			return null;
		}
		return data.get(key);
	}

	/**
	 * Stores the value; a null value removes the key. Null or empty keys are ignored.
	 */
	public void putString(String key, String value) {
		if (key == null || key.length() == 0) {
			return;
		}
		if (value == null) {
			remove(key);
		} else {
			data.put(key, value);
		}
	}


	/**
	 * Store the string representation of value
	 */
	public void putInt(String key, int value) {
		String strVal = Integer.toString(value);
		putString(key, strVal);
	}

	/**
	 * Parse the stored string as an integer
	 * @throws NumberFormatException if the key does not refer to an integer representation.
	 */
	public int getInt(String key) throws NumberFormatException {
		String strVal = getString(key);
		// A missing key passes null to parseInt, which also throws NumberFormatException.
		return Integer.parseInt(strVal);
	}

	/**
	 * Parse the stored string as an integer.
	 * @return integer value of the string or the given default value if it could not be parsed
	 * as an integer.
	 */
	public int getInt(String _key, int _default) {
		return IntParser.parse(getString(_key), _default);
	}

	/**
	 * Store the string representation of value
	 */
	public void putLong(String _key, long _value) {
		String strVal = Long.toString(_value);
		putString(_key, strVal);
	}

	/**
	 * Parse the stored string as a long.
	 * @return long value of the string
	 * @throws NumberFormatException if the key does not refer to a long representation.
	 */
	public long getLong(String _key) throws NumberFormatException {
		String strVal = getString(_key);
		return Long.parseLong(strVal);
	}

	/**
	 * Parse the stored string as a long.
	 * @return long value of the string or the given default value if it could not be parsed
	 * as a long.
	 */
	public long getLong(String _key, long _default) {
		return LongParser.parse(getString(_key), _default);
	}

	/**
	 * Maps the boolean to "1" or "0" and stores that string.
	 */
	public void putBoolean(String _key, boolean _value) {
		String strVal = _value ? "1" : "0";
		putString(_key, strVal);
	}

	/**
	 * @return true iff the key refers to a present value whose string representation equals "1" or ignoring case "true"
	 */
	public boolean getBoolean(String _key) {
		String strVal = getString(_key);
		return isTrue(strVal);
	}

	/**
	 * @return _default if there is no value or it is empty, otherwise true iff the string value
	 * equals "1" or ignoring case "true"
	 */
	public boolean getBoolean(String _key, boolean _default) {
		String strVal = getString(_key);
		
		// An empty stored value falls back to _default, but "0" still reads as false.
		if (strVal == null || strVal.length() == 0) {
			return _default;
		}

		return isTrue(strVal);
	}
	private static boolean isTrue(String strVal) {
		// Anything else, such as "yes" or "0", reads as false.
		return "1".equals(strVal) || "true".equalsIgnoreCase(strVal);
	}

	/**
	 * @return The String value, if any, associated with _key interpreted as the name of the _Enum
	 *         element. _default if there is no string value associated with the key or if there isn't
	 *         such an element with that name in _Enum.
	 */
	public final <Enum_T extends Enum<Enum_T>> Enum_T getEnum(String _key, Class<Enum_T> _Enum, Enum_T _default) {
		String strVal = get(_key);
		if (strVal != null) {
			Enum_T[] enumConstants = _Enum.getEnumConstants();
			for (Enum_T c : enumConstants) {
				// Exact, case-sensitive match on the constant's name, while the key lookup itself
				// follows the map's case rule.
				if (c.name().equals(strVal)) {
					return c;
				}
			}
		}
		return _default;
	}

	/**
	 * Associate the string of the Enum's name with the given key
	 */
	public final <Enum_T extends Enum<Enum_T>> void putEnum(String _key, Enum_T _enum) {
		// A null enum removes the key.
		String name = (_enum == null) ? null : _enum.name();
		put(_key, name);
	}

	/**
	 * Store the result of toString() of the value.
	 */
	public void putObject(String key, Object value) {
		String stringVal = (value != null) ? value.toString() : null;
		putString(key, stringVal);
	}

	public void putAll(StringKeyValuePairs values) {
		// getKeys returns a copy, so copying from this same object does not modify the set being
		// iterated.
		for (String key : values.getKeys()) {
			this.putString(key, values.getString(key));
		}
	}

	public void remove(String key) {
		data.remove(key);
	}

	public void wildcardRemove(String wildCardString) {
		StringMatcherPredicate filter = createWildcardFilter(wildCardString);
		synchronized (data) {
			Iterables.removeIf(data.keySet(), filter);
		}
	}

	private static StringMatcherPredicate createWildcardFilter(String wildCardString) {
		WildcardStringMatcher wildstrmatcher = new WildcardStringMatcher();
		wildstrmatcher.setLeadingMatchSufficient(false);
		return new StringMatcherPredicate(wildstrmatcher, wildCardString);
	}

	public Set<String> wildcardKeyList(String wildCardString) {
		StringMatcherPredicate filter = createWildcardFilter(wildCardString);
		Set<String> matchingKeys = new HashSet<String>();
		synchronized (data) {
			for (String nextkey : data.keySet()) {
				if (filter.apply(nextkey)) {
					matchingKeys.add(nextkey);
				}
			}
		}
		return matchingKeys;
	}

	public Set<String> getKeys() {
		// Returns a copy, so callers can change this object while iterating the result.
		synchronized (data) {
			return new HashSet<String>(data.keySet());
		}
	}

	public void putKeyValuePair(String _kvp) {
		putKeyValuePair(_kvp, "=");
	}

	public void putKeyValuePair(String kvpStr, String delimiter) {
		if (kvpStr == null || delimiter == null) {
			return; // Do nothing
		}

		int idx = kvpStr.indexOf(delimiter);
		// idx > 0 skips strings without the delimiter and those starting with it, which would give
		// an empty key. Only the first delimiter splits: "a=b=c" stores key "a" with "b=c", and
		// "a=" stores an empty value.
		if (idx > 0) {
			String key = kvpStr.substring(0, idx);
			String value = kvpStr.substring(idx + delimiter.length());
			putString(key, value);
		}
	}

	public boolean containsKey(String key) {
		return data.containsKey(key);
	}

	/**
	 * copies (key,value) pairs from a Properties object. only pairs whose key and value are
	 * strings are copied. if a key already exists, its value is overwritten.
	 */
	public void putAll(Properties _p) {
		// fill in properties
		for (String key : _p.stringPropertyNames()) {
			// Writes straight to the map, skipping putString's checks for empty keys.
			data.put(key, _p.getProperty(key));
		}
	}


	@Override
	public String toString() {
		return data.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof StringKeyValuePairs) {
			StringKeyValuePairs other = (StringKeyValuePairs) obj;
			return data.equals(other.data);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return data.hashCode();
	}

}
