/*
 * Adapts the Retrofit callback of the anonymous authentication request to the SDK's own callback.
 * A successful response is reduced to its authentication value, and a Retrofit failure is wrapped
 * as a RetrofitErrorResponse. When the callback is null, both outcomes are ignored.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.AuthenticationResponse;
import com.zendesk.sdk.model.network.RetrofitErrorResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback to wrap the retrieved anonymous authentication request and return access token from response.
 */
class AnonymousAuthTokenCallback implements Callback<AuthenticationResponse> {
    final ZendeskAccessService service;
    final ZendeskCallback callback;

    AnonymousAuthTokenCallback(ZendeskAccessService service, ZendeskCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    /**
     * Only the authentication value inside the response body is delivered, and the raw HTTP
     * response is not used.
     */
    public void handleAuthResponse(AuthenticationResponse authenticationResponse, Response response) {
        if (callback != null) {
            callback.onSuccessInternal(authenticationResponse.getAuthentication());
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // The RetrofitError is wrapped so that the callback receives an ErrorResponse, as it does
        // from the other callbacks in this package.
        if (callback != null) {
            callback.onErrorInternal(new RetrofitErrorResponse(error));
        }
    }

    @Override
    public void success(AuthenticationResponse authenticationResponse, Response response) {
        handleAuthResponse(authenticationResponse, response);
    }
}
