/*
 * Stand-in for the Zendesk support SDK (not served): hands a listed page of articles to the callback of the ListArticlesCallback
 * that asked for it.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ArticlesListResponse;
import com.zendesk.sdk.model.network.ErrorResponse;

class ListArticlesResponseCallback extends ZendeskCallback<ArticlesListResponse> {
    private final ListArticlesCallback owner;

    ListArticlesResponseCallback(ListArticlesCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ArticlesListResponse result) {
        if (owner.callback != null) {
            owner.callback.onSuccessInternal(result);
        }
    }

    @Override
    public void onError(ErrorResponse error) {
        if (owner.callback != null) {
            owner.callback.onErrorInternal(error);
        }
    }
}
