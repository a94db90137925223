package org.alrania.string;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches text against a pattern in which {@code *} stands for any run of characters and
 * {@code ?} for exactly one character. All other characters match themselves.
 */
public final class WildcardStringMatcher {

    private boolean leadingMatchSufficient = true;

    /**
     * @param sufficient true if the pattern need only match the start of the text, false if it
     *            must match the whole text
     */
    public void setLeadingMatchSufficient(boolean sufficient) {
        leadingMatchSufficient = sufficient;
    }

    public boolean matches(String pattern, String text) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        Matcher matcher = Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text);
        return leadingMatchSufficient ? matcher.lookingAt() : matcher.matches();
    }

}
