/*
 * Keeps one process-wide Dropbox account manager, datastore and sync-status listener in static
 * fields and creates each of them lazily. getDatastoreInstance opens the default datastore of the
 * linked account on its first call. addListener then attaches the listener, which pulls incoming
 * changes and announces each successful sync with a local broadcast. closeDatastore detaches the
 * listener and drops the datastore, so the next getDatastoreInstance opens a fresh one.
 */
package com.peltero.irewardchart.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dropbox.sync.android.DbxAccount;
import com.dropbox.sync.android.DbxAccountInfo;
import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxDatastore;
import com.dropbox.sync.android.DbxException;

public class DropboxHelper {
    private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    private static DbxDatastore mDatastore;
    private static DbxDatastore.SyncStatusListener syncStatusListener = null;

    private static DbxAccountManager dbxAccountManager;

    /**
     * Opens only while no datastore is cached; if opening throws, the error is printed, null is
     * returned, and the next call tries again.
     */
    public static DbxDatastore getDatastoreInstance(Context context) {
        if (mDatastore == null) {
            try {
                mDatastore = DbxDatastore.openDefault(getDbxAccountManager(
                        context).getLinkedAccount());
            } catch (DbxException e) {
                e.printStackTrace();
            }
        }
        return mDatastore;
    }

    private static DbxDatastore.SyncStatusListener getSyncListener(final Context context,
            final DbxDatastore ds) {
        // Builds the listener once and reuses it while the field is set, so the context and
        // datastore captured by the first build stay in use until removeListener clears the field.
        if (syncStatusListener == null) {
            syncStatusListener = new DbxDatastore.SyncStatusListener() {
                @Override
                public void onDatastoreStatusChange(DbxDatastore datastore) {
                    Log.d("irc", "SYNC STATUS: "
                            + ds.getSyncStatus().toString());
                    // Syncs the cached datastore only when the status shows incoming changes; the
                    // local broadcast goes out only after sync returns without an exception.
                    if (ds.getSyncStatus().hasIncoming) {
                        try {
                            mDatastore.sync();
                            Intent intent = new Intent(
                                    "com.irc.message.SYNC_SUCCESSFUL");
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(intent);
                        } catch (DbxException e) {
                            e.printStackTrace();
                        }

                    }
                }
            };
        }
        return syncStatusListener;
    }

    public static DbxAccountManager getDbxAccountManager(Context context) {
        // Created once with the app key and secret; contexts passed on later calls are not used.
        if (dbxAccountManager == null)
            dbxAccountManager = DbxAccountManager.getInstance(
                    context, APP_KEY, APP_SECRET);

        return dbxAccountManager;
    }

    public static String getUserName(Context context) {
        // Returns the linked account's display name, or an empty string when no account is linked
        // or its info is not yet available.
        String userMail = "";

        DbxAccount acc = getDbxAccountManager(context).getLinkedAccount();
        if (acc != null) {
            DbxAccountInfo info = acc.getAccountInfo();
            if (info != null) {
                userMail = info.displayName;
            }
        }
        return userMail;
    }

    public static boolean isConnected(Context context) {
        // A null context counts as not connected, and the account manager is not touched.
        if (context == null)
            return false;
        return getDbxAccountManager(context).hasLinkedAccount();
    }

    public static void addListener(Context context) {
        if (mDatastore != null && isConnected(context)) {
            if (syncStatusListener == null) {
                mDatastore.addSyncStatusListener(getSyncListener(context,
                        mDatastore));
            } else {
                // Removing before adding keeps the shared listener registered once on the
                // datastore.
                mDatastore.removeSyncStatusListener(syncStatusListener);
                mDatastore.addSyncStatusListener(getSyncListener(context,
                        mDatastore));
            }
        }
    }

    public static void removeListener() {
        if (syncStatusListener != null && mDatastore != null) {
            mDatastore.removeSyncStatusListener(syncStatusListener);
            // Clearing the field makes the next addListener build a new listener bound to whatever
            // datastore is cached then.
            syncStatusListener = null;
        }
    }

    public static void closeDatastore() {
        removeListener();
        if (mDatastore != null) {
            mDatastore.close();
        }
        // Reset even when already null, so getDatastoreInstance always reopens after this call.
        mDatastore = null;
    }

}
