/*
 * Stand-in for the Zendesk support SDK (not served): the base of the services, building the retrofit adapter for an endpoint.
 */
package com.zendesk.sdk.network.impl;

import retrofit.RestAdapter;

abstract class ZendeskService {
    RestAdapter getRestAdapter(String endpoint) {
        return new RestAdapter.Builder().setEndpoint(endpoint).build();
    }
}
