package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.ErrorResponse;

/**
 * This is a holding callback class for attachment delete callbacks. Should only be used to get the needed
 * access token and then execute the delete operation.
 */
class AttachmentDeleteCallback extends ZendeskCallback<AccessToken> {
    final ZendeskUploadProvider provider;
    final String attachmentToken;
    final ZendeskCallback callback;

    AttachmentDeleteCallback(ZendeskUploadProvider provider, String attachmentToken, ZendeskCallback callback) {
        this.provider = provider;
        this.attachmentToken = attachmentToken;
        this.callback = callback;
    }

    public void deleteWithToken(AccessToken result) {
        new ZendeskUploadService(ZendeskConfig.INSTANCE.getZendeskUrl()).deleteAttachment(
                provider.getBearerAuthorizationHeader(result),
                attachmentToken,
                new DeleteAttachmentResponseCallback(this));
    }

    @Override
    public void onError(ErrorResponse error) {
        if (callback != null) {
            callback.onErrorInternal(error);
        }
    }

    @Override
    public void onSuccess(AccessToken result) {
        deleteWithToken(result);
    }
}
