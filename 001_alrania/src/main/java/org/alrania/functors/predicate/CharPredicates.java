package org.alrania.functors.predicate;

import com.google.common.base.CharMatcher;
import com.google.common.base.Predicate;

public enum CharPredicates implements Predicate<Character> {

    /**
     * The printable ASCII code points, i.e. ASCII code points but not their control
     * characters. Space has code point 32, while the tab has code point 9.
     */
    PRINTABLE_ASCII {
      @Override
      public boolean apply(Character ch) {
        // Leaves 32 (space) through 126: ASCII is 0-127, and 0-31 and 127 are ISO control
        // characters.
        return CharMatcher.ASCII.apply(ch) && !CharMatcher.JAVA_ISO_CONTROL.apply(ch);
      }

    }, ALPHANUMERIC {
      @Override
      public boolean apply(Character ch) {
        // Non-ASCII letters and digits also match.
        return CharMatcher.JAVA_LETTER_OR_DIGIT.apply(ch);
      }
    };
  }
