/*
 * Stand-in for the Dropbox Sync API (not served by any registry): the linked user's names.
 */
package com.dropbox.sync.android;

public class DbxAccountInfo {
    public final String displayName;

    DbxAccountInfo(String displayName) {
        this.displayName = displayName;
    }
}
