/*
 * Stand-in for the Zendesk support SDK (not served): uploads attachments, after getting an access token.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.UploadResponseWrapper;

import java.io.File;

public class ZendeskUploadProvider extends BaseAccessTokenProvider {

    public ZendeskUploadProvider() {
        super();
    }

    public void uploadAttachment(String fileName, File file, String mimeType,
                                 ZendeskCallback<UploadResponseWrapper.UploadResponse> callback) {
        getAccessToken(new AttachmentUploadCallback(this, fileName, mimeType, file, callback));
    }

    void internalUploadAttachment(AccessToken accessToken, String fileName, String contentType, File file, ZendeskCallback callback) {
        new ZendeskUploadService(ZendeskConfig.INSTANCE.getZendeskUrl()).uploadAttachment(
                getBearerAuthorizationHeader(accessToken), fileName, file, contentType, new UploadResponseUnwrapCallback(this, callback));
    }
}
