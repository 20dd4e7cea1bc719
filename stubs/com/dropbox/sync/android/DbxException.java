/*
 * Stand-in for the Dropbox Sync API (not served by any registry): the exception its calls throw.
 */
package com.dropbox.sync.android;

public class DbxException extends java.io.IOException {
    public DbxException(String message) {
        super(message);
    }
}
