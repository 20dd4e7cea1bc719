/*
 * Stand-in for the Zendesk support SDK (not served): the answer of the access endpoints.
 */
package com.zendesk.sdk.model.network;

public class AuthenticationResponse {
    private AccessToken authentication;

    public AccessToken getAuthentication() {
        return authentication;
    }
}
