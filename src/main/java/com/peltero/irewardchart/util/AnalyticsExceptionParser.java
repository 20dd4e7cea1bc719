package com.peltero.irewardchart.util;

import com.google.analytics.tracking.android.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports the whole stack trace of an uncaught exception, with the thread's name.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

    @Override
    public String getDescription(String threadName, Throwable t) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        return "Thread: " + threadName + ", Exception: " + trace;
    }
}
