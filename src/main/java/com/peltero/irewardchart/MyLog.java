/*
 * Thin wrappers over android.util.Log. String.format runs only when arguments are passed, so a
 * message holding a literal % can be logged without arguments and is not read as a format pattern.
 */
package com.peltero.irewardchart;

import android.util.Log;

/**
 * Log calls with String.format arguments; the message is formatted only when there are arguments.
 */
public final class MyLog {

    private MyLog() {
    }

    /**
     * For example, format("saved %d rows", 3) gives "saved 3 rows", while format("100%") comes
     * back unchanged.
     */
    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }

    public static void v(String tag, String message, Object... args) {
        Log.v(tag, format(message, args));
    }

    public static void d(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void i(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void w(String tag, Throwable t, String message, Object... args) {
        Log.w(tag, format(message, args), t);
    }

    public static void e(String tag, Throwable t, String message, Object... args) {
        Log.e(tag, format(message, args), t);
    }
}
