/*
 * Stand-in for the Dropbox Sync API's sign-in screen: links a local account at once and returns
 * RESULT_OK.
 */
package com.dropbox.sync.android;

import android.app.Activity;
import android.os.Bundle;

public class DbxAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DbxAccountManager.getInstance(this, null, null).link();
        setResult(RESULT_OK);
        finish();
    }
}
