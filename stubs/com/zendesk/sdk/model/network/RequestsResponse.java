/*
 * Stand-in for the Zendesk support SDK (not served): the answer of a request list call.
 */
package com.zendesk.sdk.model.network;

import com.zendesk.sdk.model.Request;

import java.util.List;

public class RequestsResponse {
    private List<Request> requests;

    public List<Request> getRequests() {
        return requests;
    }
}
