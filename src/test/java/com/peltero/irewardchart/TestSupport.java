package com.peltero.irewardchart;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dropbox.sync.android.DbxAuthActivity;
import com.dropbox.sync.android.DbxDatastore;
import com.dropbox.sync.android.DbxRecord;
import com.dropbox.sync.android.DbxTable;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.stub.LocalServer;
import com.peltero.irewardchart.util.DropboxHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a clean start, and the main thread run until it is idle. */
public final class TestSupport {

    private static LocalServer server;

    private TestSupport() {
    }

    /** The stand-in Twitter and Zendesk server, started once and pointed at through the app's settings. */
    public static synchronized LocalServer server() throws java.io.IOException {
        if (server == null) {
            server = LocalServer.start();
            server.configureTwitter4j();
        }
        return server;
    }

    /** Forgets what an earlier test left in static fields: the database connection and the Dropbox link and data. */
    public static void reset() throws Exception {
        DatabaseAdapter.db = null;
        Application app = RuntimeEnvironment.getApplication();
        if (DropboxHelper.isConnected(app)) {
            DbxDatastore store = DropboxHelper.getDatastoreInstance(app);
            for (DbxTable table : store.getTables()) {
                for (DbxRecord record : table.query()) {
                    record.deleteRecord();
                }
            }
            store.sync();
            DropboxHelper.closeDatastore();
            DropboxHelper.getDbxAccountManager(app).unlink();
        }
        DropboxHelper.closeDatastore();
        // Sounds play as on a device: every media file is a short one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Links the Dropbox stand-in's account, as its sign-in screen does. */
    public static void linkDropbox() {
        Robolectric.buildActivity(DbxAuthActivity.class).setup();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the Activity's screen shows the text in one of its views. */
    public static boolean shows(Activity activity, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found) {
            if (view.isShown()) {
                return true;
            }
        }
        return false;
    }

    /** Answers the last Activity started for a result with the given result. */
    public static void returnResult(Activity activity, int resultCode, android.content.Intent data) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }
}
