/*
 * Stand-in for the Facebook SDK 3 (not served at this version): sign-in and posting are not
 * rebuilt.  A request is not sent anywhere: executeAsync keeps it in the list of
 * executed requests and answers its callback on the main thread.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /** The signed-in user of the stand-in: a local one. */
    private static final GraphUser LOCAL_USER = new GraphUser() {
        public String getId() {
            return "local";
        }

        public String getName() {
            return "Local Facebook User";
        }
    };

    private static final List<Request> EXECUTED = new ArrayList<Request>();

    private final Session session;
    private final String graphPath;
    private final Bitmap bitmap;
    private final Callback callback;
    private final Bundle parameters = new Bundle();

    private Request(Session session, String graphPath, Bitmap bitmap, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(session, "me/photos", image, callback);
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, new Callback() {
            public void onCompleted(Response response) {
                callback.onCompleted(LOCAL_USER, response);
            }
        });
    }

    public static List<Request> getExecutedRequests() {
        return EXECUTED;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void executeAsync() {
        EXECUTED.add(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onCompleted(new Response(Request.this));
                }
            }
        });
    }
}
