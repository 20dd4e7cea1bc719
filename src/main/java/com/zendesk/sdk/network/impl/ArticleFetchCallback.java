/*
 * Holds an article id until an access token arrives, then fetches that article with the token as a
 * bearer header and the provider's best locale. The wrapped callback receives the article
 * response, or the token error, unless it is null.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.ErrorResponse;

/**
 * Callback that can execute a fetch article request with the supplied authorization header.
 */
class ArticleFetchCallback extends ZendeskCallback<AccessToken> {
    final ZendeskHelpCenterProvider provider;
    final Long articleId;
    final ZendeskCallback callback;

    ArticleFetchCallback(ZendeskHelpCenterProvider provider, Long articleId, ZendeskCallback callback) {
        this.provider = provider;
        this.articleId = articleId;
        this.callback = callback;
    }

    /**
     * The locale is read from the provider when the token arrives, not when this callback is
     * built. The service URL is read from ZendeskConfig at that same moment.
     */
    public void fetchArticle(AccessToken result) {
        new ZendeskHelpCenterService(ZendeskConfig.INSTANCE.getZendeskUrl()).getArticle(
                provider.getBearerAuthorizationHeader(result),
                articleId,
                this.provider.getBestLocale(),
                "users",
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
        fetchArticle(result);
    }
}
