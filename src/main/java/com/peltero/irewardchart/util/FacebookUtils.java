/*
 * Singleton wrapper around the Facebook SDK that reads stored login state from shared preferences
 * and posts a photo with a caption through the active session. postOnWall first checks that the
 * session holds every permission in PERMISSIONS. If it lacks one, it requests the publish
 * permission, sets pendingPublishReauthorization and returns without posting, so posting takes
 * another call once the permission is granted.
 */
package com.peltero.irewardchart.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.peltero.irewardchart.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FacebookUtils {
	private static final String TAG = FacebookUtils.class.getSimpleName();
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");

	private static FacebookUtils instance = null;
	public Facebook Facebook = null;
	public AsyncFacebookRunner AsyncRunner = null;

	private boolean pendingPublishReauthorization = false;

	public static FacebookUtils instance() {
		// Creates the single instance on the first call and returns that same instance afterwards.
		if (instance == null)
			instance = new FacebookUtils();
		return instance;
	}

	private FacebookUtils() {
		Facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		AsyncRunner = new AsyncFacebookRunner(Facebook);
	}

	public boolean isAuthenticated(Context ctx) {
		String userToken = getUsername(ctx);
		// Authenticated means a non-empty Facebook id is stored; a missing key and an empty value
		// both count as not authenticated.
		if (userToken != null && !"".equals(userToken)) {
			return true;
		}
		return false;
	}

	public String getUsername(Context ctx) {
		return Utils.getSharedPreferences(ctx, "FACEBOOK_ID", "");
	}

	public void saveUsername(Context ctx, String id) {
		Utils.saveSharedPreferences(ctx, "FACEBOOK_ID", id);
	}

	public boolean getEnable(Context context) {
		return Utils.getSharedPreferences(context, "facebook_enabled", false);
	}

	public void postOnWall(Activity ctx, Bitmap bitmap, String message,
			Request.Callback callback) {

		Session session = Session.getActiveSession();

		// With no active session nothing is posted and the callback is never invoked.
		if (session != null) {
			if (needsPublishPermission(session)) {
				pendingPublishReauthorization = true;
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
						ctx, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
				return;
			} else {
				Request request = Request.newUploadPhotoRequest(
						Session.getActiveSession(), bitmap, callback);

				// The caption goes into the upload request's parameters before the request runs
				// asynchronously; its result reaches the callback.
				Bundle params = request.getParameters();
				params.putString("message", message);
				request.executeAsync();
			}

		}

	}

	/** Whether a post through the session must first ask for the publish permission. */
	public boolean needsPublishPermission(Session session) {
		return !isSubsetOf(PERMISSIONS, session.getPermissions());
	}

	/**
	 * True when every element of subset is in superset; an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
}
