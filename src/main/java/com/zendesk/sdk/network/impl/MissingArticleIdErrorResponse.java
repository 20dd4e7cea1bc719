/*
 * A fixed ErrorResponse reported when an article request lacks its article id. It has a constant
 * reason, a status of -1 instead of an HTTP code, and is marked as not being a network error.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ErrorResponse;

/**
 * Error generated when the article id parameter is missing.
 */
class MissingArticleIdErrorResponse implements ErrorResponse {
    final ZendeskHelpCenterProvider provider;

    MissingArticleIdErrorResponse(ZendeskHelpCenterProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getReason() {
        return "article id parameter is missing";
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
