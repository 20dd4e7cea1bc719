/*
 * Stand-in for the Zendesk support SDK (not served): the upload endpoints.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.UploadResponseWrapper;

import java.io.File;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

class ZendeskUploadService extends ZendeskService {

    interface UploadService {
        @POST("/api/mobile/uploads.json")
        void uploadAttachment(@Header("Authorization") String authorization, @Query("filename") String fileName,
                              @Body TypedFile file, Callback<UploadResponseWrapper> callback);

        @DELETE("/api/mobile/uploads/{token}.json")
        void deleteAttachment(@Header("Authorization") String authorization, @Path("token") String token, Callback<Response> callback);
    }

    private final UploadService service;

    ZendeskUploadService(String endpoint) {
        service = getRestAdapter(endpoint).create(UploadService.class);
    }

    void uploadAttachment(String authorization, String fileName, File file, String contentType,
                          ZendeskCallback<UploadResponseWrapper> callback) {
        service.uploadAttachment(authorization, fileName, new TypedFile(contentType, file), new UploadResponseRetrofitCallback(this, callback));
    }

    void deleteAttachment(String authorization, String token, ZendeskCallback<Response> callback) {
        service.deleteAttachment(authorization, token, new DeleteAttachmentRetrofitCallback(this, callback));
    }
}
