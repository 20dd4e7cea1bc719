/*
 * Waits for an access token, then requests an article's attachments of the given type and sends
 * the service response straight to the wrapped callback. An error while getting the token goes to
 * that same callback, or is dropped if the callback is null.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.helpcenter.AttachmentType;
import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.ErrorResponse;

/**
 * Callback which may execute the attachments for article request.
 */
class ArticleAttachmentsCallback extends ZendeskCallback<AccessToken> {

    final ZendeskHelpCenterProvider provider;
    final Long articleId;
    final AttachmentType attachmentType;
    final ZendeskCallback callback;

    ArticleAttachmentsCallback(ZendeskHelpCenterProvider provider, Long articleId, AttachmentType attachmentType, ZendeskCallback callback) {
        this.provider = provider;
        this.articleId = articleId;
        this.attachmentType = attachmentType;
        this.callback = callback;
    }

    /**
     * A new service is built from the configured Zendesk URL each time, and the provider turns the
     * token into a bearer Authorization header. The attachment response is then delivered to the
     * wrapped callback directly.
     */
    public void fetchAttachments(AccessToken result) {
        new ZendeskHelpCenterService(ZendeskConfig.INSTANCE.getZendeskUrl()).getAttachments(
                this.provider.getBearerAuthorizationHeader(result),
                this.articleId,
                this.attachmentType,
                this.callback);
    }

    @Override
    public void onError(ErrorResponse error) {
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }

    @Override
    public void onSuccess(AccessToken result) {
        fetchAttachments(result);
    }
}
