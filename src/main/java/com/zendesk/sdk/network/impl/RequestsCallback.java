/*
 * Relays the Retrofit result of a request-list call to the caller callback. On failure it passes
 * the error wrapped in a RetrofitErrorResponse. If the caller callback is null, both outcomes are
 * ignored.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.RequestsResponse;
import com.zendesk.sdk.model.network.RetrofitErrorResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class RequestsCallback implements Callback<RequestsResponse> {

    final ZendeskRequestService service;
    final ZendeskCallback callback;

    RequestsCallback(ZendeskRequestService service, ZendeskCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void success(RequestsResponse requestsResponse, Response response) {
        if (callback != null) {
            // Only the list of requests inside the response is forwarded.
            callback.onSuccessInternal(requestsResponse.getRequests());
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (callback != null) {
            callback.onErrorInternal(new RetrofitErrorResponse(error));
        }
    }
}
