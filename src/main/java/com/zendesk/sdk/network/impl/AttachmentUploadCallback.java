package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.ErrorResponse;

import java.io.File;

/**
 * This is a holding callback class for attachment upload callbacks. Should only be used to get the needed
 * access token and then execute the upload from {@link ZendeskUploadProvider#internalUploadAttachment(AccessToken, String, String, File, ZendeskCallback)}.
 */
class AttachmentUploadCallback extends ZendeskCallback<AccessToken> {
    final ZendeskUploadProvider provider;
    final String fileName;
    final String contentType;
    final File file;
    final ZendeskCallback callback;


    AttachmentUploadCallback(ZendeskUploadProvider provider, String fileName, String contentType, File file, ZendeskCallback callback) {
        this.provider = provider;
        this.fileName = fileName;
        this.contentType = contentType;
        this.file = file;
        this.callback = callback;
    }

    public void uploadWithToken(AccessToken accessToken) {
        this.provider.internalUploadAttachment(accessToken, fileName, contentType, file, callback);
    }

    @Override
    public void onError(ErrorResponse error) {
        if (callback != null) {
            callback.onErrorInternal(error);
        }
    }

    @Override
    public void onSuccess(AccessToken result) {
        uploadWithToken(result);
    }
}
