/*
 * Stand-in for the Zendesk support SDK (not served): creates support requests and reads them, after getting an access token.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.sdk.model.EndUserComment;

public class ZendeskRequestProvider extends BaseAccessTokenProvider {

    public ZendeskRequestProvider() {
        super();
    }

    public void createRequest(CreateRequest request, ZendeskCallback<CreateRequest> callback) {
        if (request == null) {
            if (callback != null) {
                callback.onError(new NullRequestErrorResponse(this));
            }
            return;
        }
        getAccessToken(new CreateRequestAccessTokenCallback(this, request, callback));
    }

    void internalCreateRequest(String authorization, CreateRequest request, ZendeskCallback callback) {
        service().createRequest(authorization, request, new CreateRequestCallback(this, callback, request));
    }

    void addCommentInternal(String authorization, String requestId, EndUserComment comment, ZendeskCallback callback) {
        service().addComment(authorization, requestId, comment, new CreateCommentFromRequestCallback(this, callback));
    }

    void getAllRequestsInternal(String authorization, String status, ZendeskCallback callback) {
        service().getAllRequests(authorization, status, callback);
    }

    void getComments(String authorization, String requestId, ZendeskCallback callback) {
        service().getComments(authorization, requestId, callback);
    }

    private ZendeskRequestService service() {
        return new ZendeskRequestService(ZendeskConfig.INSTANCE.getZendeskUrl());
    }
}
