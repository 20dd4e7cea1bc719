/*
 * Continues request creation once an access token arrives. It turns the token into a bearer header
 * through the provider and then calls internalCreateRequest with the stored CreateRequest and the
 * caller callback.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.ErrorResponse;

class CreateRequestAccessTokenCallback extends ZendeskCallback<AccessToken> {

    final ZendeskRequestProvider provider;
    final ZendeskCallback callback;
    final CreateRequest request;

    CreateRequestAccessTokenCallback(ZendeskRequestProvider provider, CreateRequest request, ZendeskCallback callback) {
        this.provider = provider;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onSuccess(AccessToken accessToken) {
        String accessTokenHeader = provider.getBearerAuthorizationHeader(accessToken);
        provider.internalCreateRequest(accessTokenHeader, request, callback);
    }

    @Override
    public void onError(ErrorResponse error) {
        // A token failure ends the flow here. It is reported only when a caller callback exists,
        // so a null callback gets no signal.
        if (callback != null) {
            callback.onError(error);
        }
    }
}
