/*
 * Stand-in for the Zendesk support SDK (not served): the answer of a request call.
 */
package com.zendesk.sdk.model.network;

import com.zendesk.sdk.model.Request;

public class RequestResponse {
    private Request request;

    public Request getRequest() {
        return request;
    }
}
