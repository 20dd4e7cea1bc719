/*
 * A fixed ErrorResponse used when the labels parameter is missing. It always reports the same
 * reason, a status of -1, and that no network error occurred.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ErrorResponse;

/**
 * Error generated when the labels parameter is missing.
 */
class MissingLabelsErrorResponse implements ErrorResponse {
    final ZendeskHelpCenterProvider provider;

    MissingLabelsErrorResponse(ZendeskHelpCenterProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getReason() {
        return "labels parameter is missing";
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
