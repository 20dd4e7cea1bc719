/*
 * Requests access tokens through the AccessService REST interface, created from a Retrofit rest
 * adapter for the given endpoint. Both request methods wrap the identity in an
 * AuthenticationRequestWrapper. They differ only in which endpoint they call and which adapter
 * callback they use, AuthTokenCallback or AnonymousAuthTokenCallback; each of these reduces the
 * response to its authentication value.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.AuthenticationRequestWrapper;
import com.zendesk.sdk.model.network.Identity;
import com.zendesk.sdk.network.AccessService;

/**
 * Service implementation used for obtaining access tokens
 *
 */
class ZendeskAccessService extends ZendeskService {
    private final AccessService accessService;

    ZendeskAccessService(String endpoint) {
        // The interface proxy is created once per service instance and reused for every request it
        // makes.
        this.accessService = getRestAdapter(endpoint).create(AccessService.class);
    }

    void requestAuthToken(Identity identity, ZendeskCallback<AccessToken> callback) {
        final AuthenticationRequestWrapper authenticationRequestWrapper = new AuthenticationRequestWrapper();
        authenticationRequestWrapper.setUser(identity);

        // Because a Retrofit Callback is passed, the call returns immediately and the token
        // arrives later through the callback.
        accessService.getAuthToken(
        		authenticationRequestWrapper, new AuthTokenCallback(this, callback));
    }

    void requestAnonymousAuthToken(Identity identity, ZendeskCallback<AccessToken> callback) {
        final AuthenticationRequestWrapper authenticationRequestWrapper = new AuthenticationRequestWrapper();
        authenticationRequestWrapper.setUser(identity);

        // This path is identical to requestAuthToken except that it targets the anonymous
        // endpoint.
        accessService.getAuthTokenForAnonymous(authenticationRequestWrapper, new AnonymousAuthTokenCallback(this, callback));
    }
}
