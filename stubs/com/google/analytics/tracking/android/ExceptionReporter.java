/*
 * Stand-in for Google Analytics v3 (not served): an uncaught exception handler that describes the
 * exception with its parser, then hands it to the original handler. Nothing is reported anywhere.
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

    public ExceptionParser getExceptionParser() {
        return parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
