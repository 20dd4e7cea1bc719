/*
 * Stand-in for the Dropbox Sync API (not served by any registry). Linking an account is a sign-in
 * with Dropbox and is not rebuilt: startLink opens DbxAuthActivity, which links a local account
 * and returns RESULT_OK to the caller's onActivityResult under the given request code.
 */
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class DbxAccountManager {
    private static DbxAccountManager instance;

    private DbxAccount linkedAccount;

    private DbxAccountManager() {
    }

    public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
        if (instance == null) {
            instance = new DbxAccountManager();
        }
        return instance;
    }

    public boolean hasLinkedAccount() {
        return linkedAccount != null && linkedAccount.isLinked();
    }

    public DbxAccount getLinkedAccount() {
        return hasLinkedAccount() ? linkedAccount : null;
    }

    public void startLink(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, DbxAuthActivity.class), requestCode);
    }

    void link() {
        linkedAccount = new DbxAccount("local");
    }

    public void unlink() {
        if (linkedAccount != null) {
            linkedAccount.unlink();
            linkedAccount = null;
        }
    }
}
