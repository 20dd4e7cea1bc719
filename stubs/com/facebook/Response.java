/*
 * Stand-in for the Facebook SDK 3 (not served at this version): sign-in and posting are not
 * rebuilt. 
 */
package com.facebook;

public class Response {
    private final Request request;

    Response(Request request) {
        this.request = request;
    }

    /** The local stand-in never fails a request. */
    public Object getError() {
        return null;
    }
}
