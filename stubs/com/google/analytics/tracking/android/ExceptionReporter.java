/*
 * Stand-in for Google Analytics v3 (not served): an uncaught exception handler that logs the
 * exception as its parser describes it, then hands it to the original handler. Nothing is sent.
 */
package com.google.analytics.tracking.android;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler original;
    private ExceptionParser parser;

    public ExceptionReporter(Thread.UncaughtExceptionHandler original) {
        this.original = original;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (parser != null) {
            android.util.Log.e("ExceptionReporter", parser.getDescription(thread.getName(), throwable));
        }
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
