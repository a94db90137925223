package org.alrania.lang;

public final class LongParser {

    /**
     * @return the long value of text, or defaultValue when text is null or no long
     */
    public static long parse(String text, long defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private LongParser() {}

}
