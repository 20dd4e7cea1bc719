/*
 * A fixed ErrorResponse reported when a section id is missing. It has a constant reason text, a
 * status of -1 rather than an HTTP code, and is never flagged as a network error.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ErrorResponse;

/**
 * Error generated when the section id parameter is missing.
 */
class MissingSectionIdErrorResponse implements ErrorResponse {
    final ZendeskHelpCenterProvider provider;

    MissingSectionIdErrorResponse(ZendeskHelpCenterProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getReason() {
        return "section id parameter is missing";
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
