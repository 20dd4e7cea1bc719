/*
 * Stand-in for the Zendesk support SDK (not served): the request endpoints.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.sdk.model.EndUserComment;
import com.zendesk.sdk.model.Request;
import com.zendesk.sdk.model.network.CommentsResponse;
import com.zendesk.sdk.model.network.RequestResponse;
import com.zendesk.sdk.model.network.RequestsResponse;

import java.util.Collections;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

class ZendeskRequestService extends ZendeskService {

    interface RequestService {
        @POST("/api/mobile/requests.json")
        void createRequest(@Header("Authorization") String authorization, @Body Map<String, Object> body, Callback<RequestResponse> callback);

        @PUT("/api/mobile/requests/{id}.json")
        void addComment(@Header("Authorization") String authorization, @Path("id") String requestId, @Body Map<String, Object> body, Callback<Request> callback);

        @GET("/api/mobile/requests.json")
        void getAllRequests(@Header("Authorization") String authorization, @Query("status") String status, Callback<RequestsResponse> callback);

        @GET("/api/mobile/requests/{id}/comments.json")
        void getComments(@Header("Authorization") String authorization, @Path("id") String requestId, Callback<CommentsResponse> callback);
    }

    private final RequestService service;

    ZendeskRequestService(String endpoint) {
        service = getRestAdapter(endpoint).create(RequestService.class);
    }

    void createRequest(String authorization, CreateRequest request, ZendeskCallback<Request> callback) {
        service.createRequest(authorization, Collections.<String, Object>singletonMap("request", request), new RequestResponseCallback(this, callback));
    }

    void addComment(String authorization, String requestId, EndUserComment comment, ZendeskCallback<Request> callback) {
        Map<String, Object> request = Collections.<String, Object>singletonMap("comment", comment);
        service.addComment(authorization, requestId, Collections.<String, Object>singletonMap("request", request), new SingleRequestCallback(this, callback));
    }

    void getAllRequests(String authorization, String status, ZendeskCallback callback) {
        service.getAllRequests(authorization, status, new RequestsCallback(this, callback));
    }

    void getComments(String authorization, String requestId, ZendeskCallback callback) {
        service.getComments(authorization, requestId, new CommentsCallback(this, callback));
    }
}
