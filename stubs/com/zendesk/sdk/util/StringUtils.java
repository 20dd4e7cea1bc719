/*
 * Stand-in for the Zendesk support SDK (not served): string helpers.
 */
package com.zendesk.sdk.util;

public class StringUtils {
    /** Joins the values with commas, leaving out null ones; no values give an empty string. */
    public static String toCsvString(String... values) {
        StringBuilder csv = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                if (value != null) {
                    if (csv.length() > 0) {
                        csv.append(',');
                    }
                    csv.append(value);
                }
            }
        }
        return csv.toString();
    }
}
