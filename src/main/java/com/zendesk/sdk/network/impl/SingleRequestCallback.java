/*
 * Relays the Retrofit result for one Request straight to the caller callback. On failure it passes
 * the error wrapped in a RetrofitErrorResponse.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.Request;
import com.zendesk.sdk.model.network.RetrofitErrorResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class SingleRequestCallback implements Callback<Request> {

    final ZendeskRequestService service;
    final ZendeskCallback<Request> callback;

    SingleRequestCallback(ZendeskRequestService service, ZendeskCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void success(Request request, Response response) {
        // There is no null check here or in failure, so a null callback would throw on either
        // outcome.
        callback.onSuccessInternal(request);
    }

    @Override
    public void failure(RetrofitError error) {
        callback.onErrorInternal(new RetrofitErrorResponse(error));
    }
}
