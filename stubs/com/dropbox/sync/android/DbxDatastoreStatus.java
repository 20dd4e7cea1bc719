/*
 * Stand-in for the Dropbox Sync API (not served by any registry): a datastore's sync state.
 */
package com.dropbox.sync.android;

public class DbxDatastoreStatus {
    public final boolean isUploading;
    public final boolean hasIncoming;

    DbxDatastoreStatus(boolean isUploading, boolean hasIncoming) {
        this.isUploading = isUploading;
        this.hasIncoming = hasIncoming;
    }

    @Override
    public String toString() {
        return "DbxDatastoreStatus{uploading=" + isUploading + ", incoming=" + hasIncoming + "}";
    }
}
