/*
 * Continues the fetch of all requests once an access token arrives. It turns the token into a
 * bearer header through the provider and calls getAllRequestsInternal with the stored query and
 * the caller callback.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.ErrorResponse;

class GetAllRequestsCallback extends ZendeskCallback<AccessToken> {

    final ZendeskRequestProvider provider;
    final ZendeskCallback callback;
    final String query;

    GetAllRequestsCallback(ZendeskRequestProvider provider, String query, ZendeskCallback callback) {
        this.provider = provider;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public void onSuccess(AccessToken accessToken) {
        String accessTokenHeader = provider.getBearerAuthorizationHeader(accessToken);
        provider.getAllRequestsInternal(accessTokenHeader, query, callback);
    }

    @Override
    public void onError(ErrorResponse error) {
        // A token failure is reported only when a caller callback exists. Otherwise it is silently
        // dropped.
        if (callback != null) {
            callback.onError(error);
        }
    }
}
