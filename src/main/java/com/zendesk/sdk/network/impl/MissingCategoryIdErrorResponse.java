/*
 * A fixed ErrorResponse for a missing category id. It reports status -1 and no network error. Its
 * reason text begins with a space, which callers will see if they compare or join it.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ErrorResponse;

/**
 * Error generated when the category id parameter is missing.
 */
class MissingCategoryIdErrorResponse implements ErrorResponse {
    final ZendeskHelpCenterProvider provider;

    MissingCategoryIdErrorResponse(ZendeskHelpCenterProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getReason() {
        return " category id parameter is missing";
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
