/*
 * Keeps Twitter OAuth credentials in shared preferences and uses them with twitter4j to post a
 * text status or to upload an image with a message. isAuthenticated checks that both the token and
 * the secret are stored. The send methods build a client from them plus the app's consumer key
 * pair. clearCredentials removes them along with the screen name.
 */
package com.peltero.irewardchart.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltero.irewardchart.Utils;

import java.io.File;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class TwitterUtils {
	private static final String TAG = TwitterUtils.class.getSimpleName();
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	public static boolean isAuthenticated(SharedPreferences prefs) {

		// A null default separates a missing key from a stored value, so an empty stored string
		// still counts as authenticated.
		String token = prefs.getString("oauth_token", null);
		String secret = prefs.getString("oauth_token_secret", null);

		if (token != null && secret != null)
			return true;
		else
			return false;
	}

	public static void sendTweet(SharedPreferences prefs, String msg)
			throws Exception {
		// Call only after isAuthenticated returns true; otherwise empty credentials are passed on
		// to the client.
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");

		// Instantiate twitter4j.Twitter with the stored access token
		TwitterFactory factory = new TwitterFactory();
		AccessToken accessToken = new AccessToken(token, secret);
		Twitter twitter = factory.getInstance();
		twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY,
				TWITTER_CONSUMER_SECRET);
		twitter.setOAuthAccessToken(accessToken);
		// Any twitter4j failure propagates to the caller through the declared Exception.
		twitter.updateStatus(msg);
	}

	/**
	 * Sends a message and an image to a twitter profile wall.
	 */
	public static String sendTweetWithMedia(SharedPreferences prefs,
			String msg, String filePath) throws Exception {
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");

		// Instantiate twitter4j.Twitter with the stored access token
		TwitterFactory factory = new TwitterFactory();
		AccessToken accessToken = new AccessToken(token, secret);
		Twitter twitter = factory.getInstance();
		twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY,
				TWITTER_CONSUMER_SECRET);
		twitter.setOAuthAccessToken(accessToken);

		// Instantiate twitter4j.media.MediaProvider TWITTER
		Configuration conf = new ConfigurationBuilder()
				.setOAuthConsumerKey(TWITTER_CONSUMER_KEY)
				.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET)
				.setOAuthAccessToken(token).setOAuthAccessTokenSecret(secret)
				.build();
		// The media uploader needs its own configuration carrying the same consumer and access
		// credentials, and the Twitter client's authorization is passed along with it.
		ImageUpload upload = new ImageUploadFactory(conf).getInstance(
				MediaProvider.TWITTER, twitter.getAuthorization());

		// Returns the URL that the upload reports for the posted image.
		String url = upload.upload(new File(filePath), msg);

		return url;
	}

	public static void clearCredentials(SharedPreferences prefs) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove("oauth_token_secret");
		edit.remove("oauth_token");
		edit.remove("screen_name");
		// commit writes the removals to storage before returning, so a following isAuthenticated
		// call sees them.
		edit.commit();
	}

	public static String getScreenName(Context ctx) {

		// Returns an empty string when no screen name is stored; clearCredentials also removes
		// this key.
		return Utils.getSharedPreferences(ctx, "screen_name", "");

	}

	public static boolean getEnable(Context context) {
		// Defaults to false when the setting has never been saved.
		return Utils.getSharedPreferences(context, "twitter_enabled", false);
	}

}
