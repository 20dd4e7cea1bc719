/*
 * Relays the Retrofit result of a comments fetch to the caller callback. On success it passes the
 * comments response unchanged, and on failure it passes the error wrapped in a
 * RetrofitErrorResponse. A null caller callback drops both outcomes.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.CommentsResponse;
import com.zendesk.sdk.model.network.RetrofitErrorResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class CommentsCallback implements Callback<CommentsResponse> {

    final ZendeskRequestService service;
    final ZendeskCallback<CommentsResponse> callback;

    CommentsCallback(ZendeskRequestService service, ZendeskCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void success(CommentsResponse commentsResponse, Response response) {
        if (callback != null) {
            // The whole response is forwarded, so the receiver unpacks the comments itself.
            callback.onSuccessInternal(commentsResponse);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (callback != null) {
            callback.onErrorInternal(new RetrofitErrorResponse(error));
        }
    }
}
