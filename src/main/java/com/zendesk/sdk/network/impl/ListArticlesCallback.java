/*
 * Turns a ListArticleQuery into a list articles request once an access token is available, filling
 * in defaults for query fields that are missing. The request result goes to a
 * ListArticlesResponseCallback built around this object. A token error is instead forwarded
 * straight to the wrapped callback if it is non-null.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.helpcenter.ListArticleQuery;
import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.util.StringUtils;

import java.util.Locale;

/**
 * Callback which may execute the list articles request.
 */
class ListArticlesCallback extends ZendeskCallback<AccessToken> {

    final ZendeskHelpCenterProvider provider;
    final ListArticleQuery query;
    final ZendeskCallback callback;

    ListArticlesCallback(ZendeskHelpCenterProvider provider, ListArticleQuery query, ZendeskCallback callback) {
        this.provider = provider;
        this.query = query;
        this.callback = callback;
    }

    public void listArticles(AccessToken result) {
        ZendeskHelpCenterService service = new ZendeskHelpCenterService(ZendeskConfig.INSTANCE.getZendeskUrl());

        // A null include defaults to categories, sections and users joined by
        // StringUtils.toCsvString. Any non-null include is sent as given, even an empty one.
        String include = this.query.getInclude() == null ?
                StringUtils.toCsvString("categories", "sections", "users") :
                this.query.getInclude();
        // The query's own locale takes priority, and the provider's best locale is used only when
        // the query has none.
        Locale locale = this.query.getLocale() == null ?
                this.provider.getBestLocale() :
                this.query.getLocale();
        // Sort options are converted to their API strings only when they are set. Unset options
        // are passed as null.
        String sortBy = this.query.getSortBy() == null ? null : this.query.getSortBy().getApiValue();
        String sortOrder = this.query.getSortOrder() == null ? null : this.query.getSortOrder().getApiValue();

        // The label names are joined into a single CSV string, while the page number and results
        // per page pass through unchanged.
        service.listArticles(this.provider
                        .getBearerAuthorizationHeader(result),
                StringUtils.toCsvString(this.query.getLabelNames()),
                locale,
                include,
                sortBy,
                sortOrder,
                this.query.getPage(),
                this.query.getResultsPerPage(),
                new ListArticlesResponseCallback(this));
    }

    @Override
    public void onError(ErrorResponse error) {
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }

    @Override
    public void onSuccess(AccessToken result) {
        this.listArticles(result);
    }
}
