/*
 * Stand-in for the Facebook SDK 3 (not served at this version): sign-in and posting are not
 * rebuilt.  The old asynchronous runner, holding its client.
 */
package com.facebook.android;

public class AsyncFacebookRunner {
    public AsyncFacebookRunner(Facebook facebook) {
    }
}
