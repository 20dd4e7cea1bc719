/*
 * Keeps a category id until an access token is obtained, then requests that category's sections in
 * the provider's best locale. The service response goes directly to the wrapped callback. A token
 * error reaches the same callback when it is non-null.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.ErrorResponse;

/**
 * Callback which may execute the fetch sections for category request.
 *
 */
class CategorySectionsCallback extends ZendeskCallback<AccessToken> {

    final ZendeskHelpCenterProvider provider;
    final Long categoryId;
    final ZendeskCallback callback;

    CategorySectionsCallback(ZendeskHelpCenterProvider provider, Long categoryId, ZendeskCallback callback) {
        this.provider = provider;
        this.categoryId = categoryId;
        this.callback = callback;
    }

    /**
     * The service is rebuilt from ZendeskConfig's URL on every call, so the URL in effect when the
     * token arrives is the one used.
     */
    public void fetchSections(AccessToken result) {
        new ZendeskHelpCenterService(ZendeskConfig.INSTANCE.getZendeskUrl()).getSectionsForCategory(
                this.provider.getBearerAuthorizationHeader(result),
                this.categoryId,
                this.provider.getBestLocale(),
                this.callback);
    }

    @Override
    public void onError(ErrorResponse error) {
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }

    @Override
    public void onSuccess(AccessToken result) {
        this.fetchSections(result);
    }

}
