package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.storage.SdkStorage;

/**
 * Callback class which wraps other callbacks, its only purpose is to cache the retrieved access
 * token and then delegate the request given to it.
 */
class AccessTokenStoringCallback extends ZendeskCallback<AccessToken> {

    final AccessAuthenticator authenticator;
    final ZendeskCallback callback;

    AccessTokenStoringCallback(AccessAuthenticator authenticator, ZendeskCallback callback) {
        this.authenticator = authenticator;
        this.callback = callback;
    }

    public void handleAccessToken(AccessToken accessToken) {
        SdkStorage.INSTANCE.identity().storeAccessToken(accessToken);

        if (this.callback != null) {
            this.callback.onSuccess(accessToken);
        }
    }

    @Override
    public void onError(ErrorResponse error) {
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }

    @Override
    public void onSuccess(AccessToken result) {
        this.handleAccessToken(result);
    }
}
