/*
 * Relays the Retrofit result of an attachment lookup to the caller callback. On failure it passes
 * the error wrapped in a RetrofitErrorResponse. If the caller callback is null, both outcomes are
 * ignored.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.AttachmentResponse;
import com.zendesk.sdk.model.network.RetrofitErrorResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class AttachmentCallback implements Callback<AttachmentResponse> {

    final ZendeskHelpCenterService service;
    final ZendeskCallback callback;

    AttachmentCallback(ZendeskHelpCenterService service, ZendeskCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void success(AttachmentResponse attachmentResponse, Response response) {
        if (callback != null) {
            // Only the article attachments list is forwarded, and the rest of the response is not
            // passed on.
            callback.onSuccessInternal(attachmentResponse.getArticleAttachments());
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (callback != null) {
            callback.onErrorInternal(new RetrofitErrorResponse(error));
        }
    }
}
