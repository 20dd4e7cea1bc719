/*
 * Null-or-blank checks for strings; because the value is trimmed first, one made only of spaces
 * counts as empty.
 */
package com.peltero.irewardchart.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNotNullOrEmpty(String value) {
        return !isNullOrEmpty(value);
    }
}
