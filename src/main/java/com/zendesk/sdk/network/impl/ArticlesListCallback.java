/*
 * Relays the Retrofit result of an article-list call to the caller callback. On success it passes
 * the whole response object, and on failure it passes the error wrapped in a
 * RetrofitErrorResponse. If the caller callback is null, both outcomes are dropped.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ArticlesListResponse;
import com.zendesk.sdk.model.network.RetrofitErrorResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ArticlesListCallback implements Callback<ArticlesListResponse> {

    final ZendeskHelpCenterService service;
    final ZendeskCallback callback;

    ArticlesListCallback(ZendeskHelpCenterService service, ZendeskCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void success(ArticlesListResponse articlesListResponse, Response response) {
        if (callback != null) {
            // The response is forwarded unchanged, with nothing extracted from it.
            callback.onSuccessInternal(articlesListResponse);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (callback != null) {
            callback.onErrorInternal(new RetrofitErrorResponse(error));
        }
    }
}
