/*
 * A constant ErrorResponse for an authentication type that is unknown or null. It reports status
 * -1, is never a network error, and has a fixed reason text.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ErrorResponse;

/**
 * Convenience class for representing an unknown authentication type in the SDK call.
 *
 */
class UnknownAuthenticationErrorResponse implements ErrorResponse {
    final AccessAuthenticator authenticator;

    UnknownAuthenticationErrorResponse(AccessAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public int getStatus() {
        return -1;
    }

    @Override
    public boolean isNetworkError() {
        return false;
    }

    @Override
    public String getReason() {
        return "Authentication type is unknown or null";
    }
}
