/*
 * Stand-in for the Zendesk support SDK (not served): logging through android.util.Log.
 */
package com.zendesk.sdk.logger;

import android.util.Log;

import com.zendesk.sdk.model.network.ErrorResponse;

public class Logger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, ErrorResponse error) {
        Log.e(tag, error == null ? "null error" : error.getStatus() + " " + error.getReason());
    }
}
