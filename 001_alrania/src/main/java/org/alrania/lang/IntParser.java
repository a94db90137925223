package org.alrania.lang;

public final class IntParser {

    /**
     * @return the int value of text, or defaultValue when text is null or no int
     */
    public static int parse(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private IntParser() {}

}
