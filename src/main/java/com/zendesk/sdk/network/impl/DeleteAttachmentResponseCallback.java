/*
 * Second stage of an attachment delete. It receives the raw delete response from the service and
 * forwards either success or error to the callback held by the owning AttachmentDeleteCallback.
 * Both are skipped when that callback is null.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ErrorResponse;

import retrofit.client.Response;

/**
 * Passes the raw retrofit delete response on to the callback of the owning delete request.
 */
class DeleteAttachmentResponseCallback extends ZendeskCallback<Response> {
    final AttachmentDeleteCallback owner;

    DeleteAttachmentResponseCallback(AttachmentDeleteCallback owner) {
        this.owner = owner;
    }

    public void handleDeleteResponse(Response response) {
        // The callback is taken from the owner at delivery time rather than being copied into this
        // object.
        if (owner.callback != null) {
            owner.callback.onSuccessInternal(response);
        }
    }

    @Override
    public void onError(ErrorResponse error) {
        if (owner.callback != null) {
            owner.callback.onErrorInternal(error);
        }
    }

    @Override
    public void onSuccess(Response result) {
        handleDeleteResponse(result);
    }
}
