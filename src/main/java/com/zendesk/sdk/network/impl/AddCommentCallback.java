/*
 * Continues the add-comment flow once an access token arrives. It turns the token into a bearer
 * header through the provider and calls addCommentInternal with the stored request id, comment and
 * caller callback. A token failure goes straight to the caller callback, which is invoked without
 * a null check.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.EndUserComment;
import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.ErrorResponse;

class AddCommentCallback extends ZendeskCallback<AccessToken> {

    final ZendeskRequestProvider provider;
    final ZendeskCallback callback;
    final EndUserComment comment;
    final String requestId;

    AddCommentCallback(ZendeskRequestProvider provider, String requestId, EndUserComment comment, ZendeskCallback callback) {
        this.provider = provider;
        this.requestId = requestId;
        this.comment = comment;
        this.callback = callback;
    }

    @Override
    public void onSuccess(AccessToken accessToken) {
        String accessTokenHeader = provider.getBearerAuthorizationHeader(accessToken);
        provider.addCommentInternal(accessTokenHeader, requestId, comment, callback);
    }

    @Override
    public void onError(ErrorResponse error) {
        callback.onError(error);
    }
}
