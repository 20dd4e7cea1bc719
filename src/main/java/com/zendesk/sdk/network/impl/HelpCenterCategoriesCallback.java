/*
 * Defers fetching Help Center categories until an access token exists, then requests them in the
 * provider's best locale with the token as a bearer header. The wrapped callback receives the
 * service response or the token error, and nothing happens when it is null.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.ErrorResponse;

/**
 * Callback which may execute the fetch categories request.
 */
class HelpCenterCategoriesCallback extends ZendeskCallback<AccessToken> {
    final ZendeskHelpCenterProvider provider;
    final ZendeskCallback callback;

    HelpCenterCategoriesCallback(ZendeskHelpCenterProvider provider, ZendeskCallback callback) {
        this.provider = provider;
        this.callback = callback;
    }

    /**
     * The best locale and the service URL are both read when the token arrives.
     */
    public void fetchCategories(AccessToken result) {
        new ZendeskHelpCenterService(ZendeskConfig.INSTANCE.getZendeskUrl()).getCategories(
                provider.getBearerAuthorizationHeader(result),
                this.provider.getBestLocale(),
                callback);
    }

    @Override
    public void onError(ErrorResponse error) {
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }

    @Override
    public void onSuccess(AccessToken result) {
        fetchCategories(result);
    }
}
