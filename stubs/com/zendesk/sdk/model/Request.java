/*
 * Stand-in for the Zendesk support SDK (not served): a support request as the server returns it.
 */
package com.zendesk.sdk.model;

import com.google.gson.annotations.SerializedName;

public class Request {
    private String id;
    @SerializedName("requester_id")
    private Long requesterId;

    public String getId() {
        return id;
    }

    public Long getRequesterId() {
        return requesterId;
    }
}
