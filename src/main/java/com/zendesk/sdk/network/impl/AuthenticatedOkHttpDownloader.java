/*
 * Extends Picasso's OkHttp downloader so each connection it opens carries the bearer token from
 * SDK storage in an Authorization header.
 */
package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.OkHttpDownloader;
import com.zendesk.sdk.storage.SdkStorage;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Wraps OkHttpDownloader with authentication, adding the stored bearer token to each connection.
 */
final class AuthenticatedOkHttpDownloader extends OkHttpDownloader {

    AuthenticatedOkHttpDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection openConnection(Uri path) throws IOException {
        // The header is added to the connection the parent opened, before it is returned.
        HttpURLConnection connection = super.openConnection(path);
        String accessToken = SdkStorage.INSTANCE.identity().getStoredAccessTokenAsBearerToken();
        // With no stored token, the connection goes out without the header instead of failing
        // here.
        if (accessToken != null) {
            connection.addRequestProperty("Authorization", accessToken);
        }
        return connection;
    }
}
