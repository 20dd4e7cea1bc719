/*
 * Continues the comments fetch once an access token arrives. It turns the token into a bearer
 * header through the provider and calls getComments with the stored request id and the caller
 * callback.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.ErrorResponse;

class GetCommentsCallback extends ZendeskCallback<AccessToken> {

    final ZendeskRequestProvider provider;
    final ZendeskCallback callback;
    final String requestId;

    GetCommentsCallback(ZendeskRequestProvider provider, String requestId, ZendeskCallback callback) {
        this.provider = provider;
        this.requestId = requestId;
        this.callback = callback;
    }

    @Override
    public void onSuccess(AccessToken accessToken) {
        String accessTokenHeader = provider.getBearerAuthorizationHeader(accessToken);
        provider.getComments(accessTokenHeader, requestId, callback);
    }

    @Override
    public void onError(ErrorResponse error) {
        // The error is forwarded without a null check, so this flow needs a non-null caller
        // callback.
        callback.onError(error);
    }
}
