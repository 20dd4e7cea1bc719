/*
 * Stand-in for the Zendesk support SDK (not served): the answer of an upload: its token.
 */
package com.zendesk.sdk.model.network;

public class UploadResponseWrapper {

    public static class UploadResponse {
        private String token;

        public String getToken() {
            return token;
        }
    }

    private UploadResponse upload;

    public UploadResponse getUpload() {
        return upload;
    }
}
