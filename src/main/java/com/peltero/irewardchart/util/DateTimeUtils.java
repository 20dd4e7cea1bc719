/*
 * Converts between millisecond timestamps, whole epoch seconds and their text forms; the
 * one-decimal second strings made here are turned back into milliseconds by getEpochTime(String).
 */
package com.peltero.irewardchart.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

    /**
     * Whole seconds are written with one trailing decimal, so 1700000000 becomes "1700000000.0".
     */
    private static DecimalFormat df = new DecimalFormat("##########.0");
    private static SimpleDateFormat sdf = new SimpleDateFormat(
            "dd-MM-yyyy 'at' HH:mm:ss Z");

    public static String getCurrentEpochTimeString() {
        return df.format(getCurrentEpochTime());
    }

    public static String getEpochTimeString(Date d) {
        // Integer division drops the milliseconds, so 1999 ms gives 1.
        return df.format(d.getTime() / 1000);
    }

    public static long getCurrentEpochTime() {

        return System.currentTimeMillis() / 1000;

    }

    public static long getCurrentTime() {

        return System.currentTimeMillis();

    }

    public static String format(long time) {
        return sdf.format(new Date(time));
    }

    public static long getEpochTime(String s) {
        // Parsing "1700000000.0" gives 1700000000000 ms; any fraction of a millisecond is cut off
        // by the cast.
        double d = Double.parseDouble(s) * 1000;
        return (long) d;
    }

    public static long getEpochTime(long epoch) {
        // Seconds to milliseconds, so 5 gives 5000.
        return 1000 * epoch;
    }
}
