/*
 * Stand-in for the Zendesk support SDK (not served): an error that a call reports.
 */
package com.zendesk.sdk.model.network;

public interface ErrorResponse {
    boolean isNetworkError();

    String getReason();

    int getStatus();
}
