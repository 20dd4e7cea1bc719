/*
 * Stand-in for the Zendesk support SDK (not served): the body of an access request.
 */
package com.zendesk.sdk.model.network;

public class AuthenticationRequestWrapper {
    private Identity user;

    public void setUser(Identity user) {
        this.user = user;
    }
}
