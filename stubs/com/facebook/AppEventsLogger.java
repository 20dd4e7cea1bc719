/*
 * Stand-in for the Facebook SDK 3 (not served at this version): sign-in and posting are not
 * rebuilt.  App events are not logged anywhere.
 */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }
}
