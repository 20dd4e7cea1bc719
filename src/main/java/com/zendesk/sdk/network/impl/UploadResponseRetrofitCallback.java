/*
 * Adapts the Retrofit callback of an upload request. On success the parsed UploadResponseWrapper
 * is forwarded still wrapped; on failure the RetrofitError becomes a RetrofitErrorResponse.
 * Nothing is delivered when the callback is null.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.RetrofitErrorResponse;
import com.zendesk.sdk.model.network.UploadResponseWrapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Converts the raw retrofit response to a returned Upload object.
 *
 */
class UploadResponseRetrofitCallback implements Callback<UploadResponseWrapper> {

    final ZendeskUploadService service;
    final ZendeskCallback callback;

    UploadResponseRetrofitCallback(ZendeskUploadService service, ZendeskCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    /**
     * The wrapper is passed on whole, and the second parameter is not used. Extracting the Upload
     * is left to a callback such as UploadResponseUnwrapCallback.
     */
    public void handleUploadResponse(UploadResponseWrapper uploadResponseWrapper, Response deleteResponse) {
        if (callback != null) {
            callback.onSuccessInternal(uploadResponseWrapper);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (callback != null) {
            callback.onErrorInternal(new RetrofitErrorResponse(error));
        }
    }

    @Override
    public void success(UploadResponseWrapper uploadResponseWrapper, Response response) {
        handleUploadResponse(uploadResponseWrapper, response);
    }
}
