/*
 * Fixed error result for an attachment fetch with a null attachment type. It reports a constant
 * reason, status -1 (which is not an HTTP status code) and no network error.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ErrorResponse;

class NullAttachmentTypeErrorResponse implements ErrorResponse {

    final ZendeskHelpCenterService service;

    NullAttachmentTypeErrorResponse(ZendeskHelpCenterService service) {
        this.service = service;
    }

    @Override
    public String getReason() {
        return "getAttachments() was called with null attachment type";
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
