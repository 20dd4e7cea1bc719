/*
 * Stand-in for the Zendesk support SDK (not served): the access token that authenticates requests.
 */
package com.zendesk.sdk.model.network;

import com.google.gson.annotations.SerializedName;

public class AccessToken {
    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
