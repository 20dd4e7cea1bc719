/*
 * Stand-in for the Zendesk support SDK (not served): the access endpoints, as a retrofit interface.
 */
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.network.AuthenticationRequestWrapper;
import com.zendesk.sdk.model.network.AuthenticationResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface AccessService {
    @POST("/access/sdk/jwt")
    void getAuthToken(@Body AuthenticationRequestWrapper request, Callback<AuthenticationResponse> callback);

    @POST("/access/sdk/anonymous")
    void getAuthTokenForAnonymous(@Body AuthenticationRequestWrapper request, Callback<AuthenticationResponse> callback);
}
