/*
 * Stand-in for the Facebook SDK 3 (not served at this version): sign-in and posting are not
 * rebuilt.  The old Facebook client object, holding its app id.
 */
package com.facebook.android;

public class Facebook {
    public Facebook(String appId) {
    }

    /** True while the active session is open. */
    public boolean isSessionValid() {
        com.facebook.Session session = com.facebook.Session.getActiveSession();
        return session != null && session.isOpened();
    }
}
