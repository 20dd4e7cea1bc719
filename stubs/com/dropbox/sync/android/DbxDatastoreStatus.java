/*
 * Stand-in for the Dropbox Sync API (not served by any registry): a datastore's sync state.
 */
package com.dropbox.sync.android;

public class DbxDatastoreStatus {
    public final boolean isConnected;
    public final boolean isDownloading;
    public final boolean isUploading;
    public final boolean hasIncoming;
    public final boolean needsReset;

    DbxDatastoreStatus(boolean isUploading, boolean hasIncoming) {
        this.isConnected = true;
        this.isDownloading = false;
        this.isUploading = isUploading;
        this.hasIncoming = hasIncoming;
        this.needsReset = false;
    }

    @Override
    public String toString() {
        return "DbxDatastoreStatus{uploading=" + isUploading + ", incoming=" + hasIncoming + "}";
    }
}
