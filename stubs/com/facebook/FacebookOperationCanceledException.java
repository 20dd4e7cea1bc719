/*
 * Stand-in for the Facebook SDK 3 (not served at this version): sign-in and posting are not
 * rebuilt. 
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
