/*
 * Adapts the Retrofit callback of a delete request. On success the raw Response is forwarded
 * unchanged; on failure the RetrofitError is wrapped in a RetrofitErrorResponse. A null callback
 * ignores both outcomes.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.RetrofitErrorResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Conversion callback for delete requests, passes the raw retrofit response on.
 */
class DeleteAttachmentRetrofitCallback implements Callback<Response> {

    final ZendeskUploadService service;
    final ZendeskCallback callback;

    DeleteAttachmentRetrofitCallback(ZendeskUploadService service, ZendeskCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    /**
     * Both parameters are Response objects because the declared body type is Response itself, and
     * only the first one is passed on.
     */
    public void handleDeleteResponse(Response deleteResponse, Response response) {
        if (callback != null) {
            callback.onSuccessInternal(deleteResponse);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (callback != null) {
            callback.onErrorInternal(new RetrofitErrorResponse(error));
        }
    }

    @Override
    public void success(Response responses, Response response) {
        handleDeleteResponse(responses, response);
    }
}
