/*
 * The stored user name, not the session, decides what the screen shows: updateView reads the name
 * and switches between the connect and disconnect buttons. Connect opens the active Facebook
 * session with the login UI allowed. When the status callback sees the session opened, a me
 * request fetches the user and saves the name, then the view is refreshed. Disconnect clears the
 * session's token and saves an empty name, which counts as not connected.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.peltero.irewardchart.R;
import com.peltero.irewardchart.util.FacebookUtils;
import com.peltero.irewardchart.util.StringUtils;

/**
 * Connects the Facebook account used for sharing and shows its stored name; disconnect closes the
 * session and forgets the name.
 */
public class FacebookSettingActivity extends Activity {

    /** A Facebook action waiting for the sign-in or a permission to complete. */
    public enum PendingAction {
        NONE, POST_PHOTO, POST_STATUS_UPDATE
    }

    private TextView facebookIdTextView;
    private Button connectButton;
    private Button disconnectButton;

    /**
     * Called on each session state change. The view is refreshed at once and again when the
     * asynchronous me request returns, because the name is saved only then.
     */
    private final Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (state.isOpened()) {
                Request.newMeRequest(session, new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        // A failed request gives a null user, and the stored name is then left as
                        // it was.
                        if (user != null) {
                            FacebookUtils.instance().saveUsername(getApplicationContext(), user.getName());
                        }
                        updateView();
                    }
                }).executeAsync();
            }
            updateView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_setting);
        setTitle(R.string.facebook_setup);
        facebookIdTextView = (TextView) findViewById(R.id.facebookId);
        connectButton = (Button) findViewById(R.id.connectButton);
        disconnectButton = (Button) findViewById(R.id.disconnectButton);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.openActiveSession(FacebookSettingActivity.this, true, callback);
            }
        });
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session != null) {
                    // The token is cleared as well as the session closed, so the cached token is
                    // not reused on the next connect.
                    session.closeAndClearTokenInformation();
                }
                FacebookUtils.instance().saveUsername(getApplicationContext(), "");
                updateView();
            }
        });
        updateView();
    }

    private void updateView() {
        String name = FacebookUtils.instance().getUsername(getApplicationContext());
        // A null or empty name counts as disconnected, which is how the disconnect button marks
        // that state.
        boolean connected = StringUtils.isNotNullOrEmpty(name);
        if (connected) {
            facebookIdTextView.setText(name);
        } else {
            facebookIdTextView.setText(R.string.not_set);
        }
        connectButton.setVisibility(connected ? View.GONE : View.VISIBLE);
        disconnectButton.setVisibility(connected ? View.VISIBLE : View.GONE);
    }
}
