/*
 * Finishes a request-creation call. When the SDK's authentication type is anonymous, it first
 * saves the new request's id in local storage and then reports success. Errors pass to the caller
 * unchanged.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.AuthenticationType;
import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.sdk.model.Request;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.storage.SdkStorage;

class CreateRequestCallback extends ZendeskCallback<Request> {

    final ZendeskRequestProvider provider;
    final ZendeskCallback callback;
    final CreateRequest request;

    CreateRequestCallback(ZendeskRequestProvider provider, ZendeskCallback callback, CreateRequest request) {
        this.provider = provider;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void onSuccess(Request request) {
        //If anonymous, store request id locally on the device
        if (ZendeskConfig.INSTANCE.getSettings().getSdkSettings().getAuthentication() == AuthenticationType.ANONYMOUS) {
            SdkStorage.INSTANCE.requests().storeRequestId(request.getId());
        }

        // The caller receives this callback's CreateRequest field, not the Request returned by the
        // server. The parameter of the same name shadows the field, which is why this. is needed.
        callback.onSuccess(this.request);
    }

    @Override
    public void onError(ErrorResponse error) {
        callback.onError(error);
    }
}
