/*
 * Holds a section id until an access token is available, then requests that section's articles
 * with a bearer header, the provider's best locale and the "users" argument. The wrapped callback
 * receives the response directly, or the token error when it is non-null.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.ErrorResponse;

/**
 * Callback which may execute the fetch articles for section request.
 */
class SectionArticlesCallback extends ZendeskCallback<AccessToken> {

    final ZendeskHelpCenterProvider provider;
    final Long sectionId;
    final ZendeskCallback callback;

    SectionArticlesCallback(ZendeskHelpCenterProvider provider, Long sectionId, ZendeskCallback callback) {
        this.provider = provider;
        this.sectionId = sectionId;
        this.callback = callback;
    }

    /**
     * The locale and service URL are looked up when the token arrives, not when this callback is
     * constructed.
     */
    public void fetchArticles(AccessToken result) {
        new ZendeskHelpCenterService(ZendeskConfig.INSTANCE.getZendeskUrl()).getArticlesForSection(
                this.provider.getBearerAuthorizationHeader(result),
                this.sectionId,
                this.provider.getBestLocale(),
                "users",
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
        this.fetchArticles(result);
    }

}
