/*
 * Fixed error result for a missing request. It reports a constant reason, status -1 (which is not
 * an HTTP status code) and no network error.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ErrorResponse;

class NullRequestErrorResponse implements ErrorResponse {

    final ZendeskRequestProvider provider;

    NullRequestErrorResponse(ZendeskRequestProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getReason() {
        return "configuration is invalid: request null";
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
