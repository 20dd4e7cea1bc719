/*
 * Stand-in for the Zendesk support SDK (not served): an error of a retrofit call.
 */
package com.zendesk.sdk.model.network;

import retrofit.RetrofitError;

public class RetrofitErrorResponse implements ErrorResponse {
    private final RetrofitError error;

    public RetrofitErrorResponse(RetrofitError error) {
        this.error = error;
    }

    public boolean isNetworkError() {
        return error.getKind() == RetrofitError.Kind.NETWORK;
    }

    public String getReason() {
        return error.getMessage();
    }

    public int getStatus() {
        return error.getResponse() == null ? -1 : error.getResponse().getStatus();
    }
}
