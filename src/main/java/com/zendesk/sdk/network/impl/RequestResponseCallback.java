/*
 * Relays the Retrofit result of a single-request call to the caller callback. On failure it passes
 * the error wrapped in a RetrofitErrorResponse. A null caller callback drops both outcomes.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.RequestResponse;
import com.zendesk.sdk.model.network.RetrofitErrorResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class RequestResponseCallback implements Callback<RequestResponse> {

    final ZendeskRequestService service;
    final ZendeskCallback callback;

    RequestResponseCallback(ZendeskRequestService service, ZendeskCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void success(RequestResponse requestResponse, Response response) {
        if (callback != null) {
            // Only the Request inside the response wrapper is forwarded, not the wrapper itself.
            callback.onSuccessInternal(requestResponse.getRequest());
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (callback != null) {
            callback.onErrorInternal(new RetrofitErrorResponse(error));
        }
    }
}
