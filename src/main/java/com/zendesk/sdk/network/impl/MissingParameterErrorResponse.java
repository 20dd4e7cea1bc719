/*
 * A generic fixed ErrorResponse for a missing parameter, used where no more specific missing-id
 * error applies. It reports status -1, no network error, and a constant reason.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ErrorResponse;

/**
 * Error generated for the criteria mismatch used for various other gets.
 */
class MissingParameterErrorResponse implements ErrorResponse {
    final ZendeskHelpCenterProvider provider;

    MissingParameterErrorResponse(ZendeskHelpCenterProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getReason() {
        return "parameter is missing";
    }

    @Override
    public int getStatus() {
        return -1;
    }

    @Override
    public boolean isNetworkError() {
        return false;
    }
}
