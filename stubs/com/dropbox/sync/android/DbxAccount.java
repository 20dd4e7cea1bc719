/*
 * Stand-in for the Dropbox Sync API (not served by any registry): a linked account. Linking is a
 * sign-in with Dropbox, which is not rebuilt: the account is a local one.
 */
package com.dropbox.sync.android;

public class DbxAccount {
    private final String userId;
    private boolean linked = true;

    DbxAccount(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLinked() {
        return linked;
    }

    public DbxAccountInfo getAccountInfo() {
        return linked ? new DbxAccountInfo("Local Dropbox User") : null;
    }

    void unlink() {
        linked = false;
    }
}
