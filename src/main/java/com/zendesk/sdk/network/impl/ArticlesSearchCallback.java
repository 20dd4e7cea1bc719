/*
 * Relays the Retrofit result of an article search to the caller callback. On success it passes the
 * full search response, and on failure it passes the error wrapped in a RetrofitErrorResponse. If
 * the caller callback is null, both outcomes are ignored.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ArticlesSearchResponse;
import com.zendesk.sdk.model.network.RetrofitErrorResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ArticlesSearchCallback implements Callback<ArticlesSearchResponse> {

    final ZendeskHelpCenterService service;
    final ZendeskCallback callback;

    ArticlesSearchCallback(ZendeskHelpCenterService service, ZendeskCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void success(ArticlesSearchResponse articlesSearchResponse, Response response) {
        if (callback != null) {
            // The search response is passed as a whole, without unpacking its results.
            callback.onSuccessInternal(articlesSearchResponse);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (callback != null) {
            callback.onErrorInternal(new RetrofitErrorResponse(error));
        }
    }
}
