package com.peltero.irewardchart.data;

import java.util.Comparator;

/**
 * Orders migration script names such as "3.sql" by their number, so "10.sql" follows "9.sql".
 * Names that are not numbers sort after the numbered ones, by text.
 */
public class NumberComparator implements Comparator<String> {

    @Override
    public int compare(String a, String b) {
        Integer x = number(a);
        Integer y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null) {
            return -1;
        }
        if (y != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Integer number(String name) {
        try {
            return Integer.valueOf(name.replace(".sql", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
