/*
 * Adapts WildcardStringMatcher to a Guava Predicate by fixing the pattern. Each apply matches its
 * input against that pattern under the shared matcher's leading-match setting at the time of the
 * call.
 */
package org.alrania.string;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

/**
 * True for the strings that the matcher matches against the pattern.
 */
public final class StringMatcherPredicate implements Predicate<String> {

    private final WildcardStringMatcher matcher;
    private final String pattern;

    public StringMatcherPredicate(WildcardStringMatcher matcher, String pattern) {
        this.matcher = Preconditions.checkNotNull(matcher, "matcher");
        this.pattern = Preconditions.checkNotNull(pattern, "pattern");
    }

    @Override
    public boolean apply(String input) {
        return matcher.matches(pattern, input);
    }

}
