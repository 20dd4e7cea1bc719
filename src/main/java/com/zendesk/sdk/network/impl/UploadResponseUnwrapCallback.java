/*
 * Receives an UploadResponseWrapper and passes only its Upload to the wrapped callback. Errors are
 * forwarded unchanged, and both are dropped when the callback is null.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.model.network.UploadResponseWrapper;

/**
 * Converts the raw retrofit response to a returned Upload object.
 */
class UploadResponseUnwrapCallback extends ZendeskCallback<UploadResponseWrapper> {
    final ZendeskUploadProvider provider;
    final ZendeskCallback callback;

    UploadResponseUnwrapCallback(ZendeskUploadProvider provider, ZendeskCallback callback) {
        this.provider = provider;
        this.callback = callback;
    }

    public void handleUploadResponse(UploadResponseWrapper uploadResponseWrapper) {
        if (callback != null) {
            // The wrapper must be non-null; a null result throws NullPointerException here before
            // the callback is reached.
            callback.onSuccessInternal(uploadResponseWrapper.getUpload());
        }
    }


    @Override
    public void onError(ErrorResponse error) {
        if (callback != null) {
            callback.onErrorInternal(error);
        }
    }

    @Override
    public void onSuccess(UploadResponseWrapper result) {
        handleUploadResponse(result);
    }
}
