/*
 * Connects and disconnects a Twitter account for the app using twitter4j's OAuth flow. Sign-in
 * builds a Twitter client, fetches a request token on a background thread and opens the
 * authentication URL in a browser. The browser returns a callback URI to onNewIntent, which
 * exchanges the verifier for an access token, stores token, secret and screen name in the default
 * shared preferences, then closes the screen. The twitter and requestToken fields set during
 * sign-in are read again in onNewIntent, so the callback has to reach the same instance.
 * "Connected" means only that an "oauth_token" preference exists, and the two buttons are shown
 * from that on every resume.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peltero.irewardchart.R;
import com.peltero.irewardchart.util.StringUtils;
import com.peltero.irewardchart.util.TwitterUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterSettingActivity extends Activity {

	private SharedPreferences prefs;
	private Twitter twitter;
	private RequestToken requestToken;
	private String screenName;
	private ProgressBar progressBar;
    private TextView twitterIdTextView;
    private Button connectBtn;
    private Button disconnectBtn;
    
    final String TAG = getClass().getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.twitter_setting);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

        setTitle(R.string.twitter_settings);
        
		// progress bar
		progressBar = (ProgressBar) findViewById(R.id.progressLogin);
		
		twitterIdTextView = (TextView) findViewById(R.id.twitterId);
		screenName = TwitterUtils.getScreenName(getApplicationContext());
		
		if (StringUtils.isNotNullOrEmpty(screenName)) {
			twitterIdTextView.setText(screenName);
		}else {
			twitterIdTextView.setText(R.string.not_set);
		}
		
		connectBtn = (Button) findViewById(R.id.connectButton);
		disconnectBtn = (Button) findViewById(R.id.disconnectButton);

    }
	
    /**
     * Buttons are refreshed on each resume so their state follows the stored token after returning
     * from the browser.
     */
    @Override
    protected void onResume() {
        super.onResume();

        initializeButtons();
    }
    
    
    private void initializeButtons() {
        if (isConnected()) {
        	connectBtn.setVisibility(View.GONE);
        	disconnectBtn.setVisibility(View.VISIBLE);
        } else {
        	connectBtn.setVisibility(View.VISIBLE);
        	disconnectBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * Only the presence of the token is checked; neither the secret nor the token's validity is
     * examined.
     */
    private boolean isConnected() {
        return prefs.getString("oauth_token", null) != null;
    
    }


	/**
	 * A new Twitter client is built on every click and replaces any earlier one, together with its
	 * request token. The network call runs on a worker thread, and the callback URL given here
	 * must match the prefix that onNewIntent accepts.
	 */
	public void signinButtonOnClick(View v)	{
		progressBar.setVisibility(View.VISIBLE);

		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
		configurationBuilder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
		Configuration configuration = configurationBuilder.build();
		
		twitter = new TwitterFactory(configuration).getInstance(); 

		new Thread(new Runnable() {
			public void run() {
				try {
					requestToken = twitter.getOAuthRequestToken("x-oauthflow-twitter://callback");
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse(requestToken.getAuthenticationURL())));
				} catch (final TwitterException e) {
					e.printStackTrace();
					// The user is told, and the progress bar stops.
					runOnUiThread(new Runnable() {
						public void run() {
							progressBar.setVisibility(View.GONE);
							Toast.makeText(TwitterSettingActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

    /**
     * After clearing credentials the button state is recomputed from whatever isConnected now
     * reads in prefs.
     */
    public void disconnectButtonOnClick(View v)	{
        TwitterUtils.clearCredentials(prefs);

        twitterIdTextView.setText(R.string.not_set);

        initializeButtons();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Uri uri = intent.getData();
        
        // Any other incoming URI is ignored, so only the OAuth callback triggers the token
        // exchange.
        if (uri != null && uri.toString().startsWith("x-oauthflow-twitter://callback")) {
            final String verifier = uri.getQueryParameter("oauth_verifier");

            // The token exchange and the screen name are network calls, so they run off the main
            // thread, as the request token does.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The verifier is only valid together with the request token obtained in
                        // signinButtonOnClick.
                        AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

                        SharedPreferences.Editor e = prefs.edit();
                        e.putString("oauth_token", accessToken.getToken());
                        e.putString("oauth_token_secret", accessToken.getTokenSecret());
                        screenName = twitter.getScreenName();
                        e.putString("screen_name", screenName);
                        // commit() writes synchronously, which is acceptable here because this
                        // runs on the worker thread.
                        e.commit();

                        executeAfterAccessTokenRetrieval();
                
                    } catch (final Exception e) {
                        // The error is logged and shown as a toast on the UI thread, since a Toast
                        // cannot be shown from this worker thread.
                        Log.e(TAG, "Twitter sign-in failed", e);
                
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(TwitterSettingActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                }
            }).start();
        }
    }
    

    /**
     * The label and progress bar are updated on the UI thread, and then the screen is closed,
     * returning to whatever opened it.
     */
    private void executeAfterAccessTokenRetrieval() {
        runOnUiThread(new Runnable() {
            public void run() {
            	TextView textView = (TextView) findViewById(R.id.twitterId);
                textView.setText(screenName);
                progressBar.setVisibility(View.GONE);
            }
        });

        finish();
        
    }
    
}
