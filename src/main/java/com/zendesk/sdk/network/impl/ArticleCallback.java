/*
 * Handles the Retrofit result of a single-article fetch. On success it attaches the matching
 * author from the users delivered with the response, then hands the article to the caller. On
 * failure it wraps the Retrofit error in a RetrofitErrorResponse. A null caller callback makes
 * both outcomes silent.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.User;
import com.zendesk.sdk.model.network.ArticleResponse;
import com.zendesk.sdk.model.network.RetrofitErrorResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ArticleCallback implements Callback<ArticleResponse> {

    final ZendeskHelpCenterService service;
    final ZendeskCallback callback;

    ArticleCallback(ZendeskHelpCenterService service, ZendeskCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void success(ArticleResponse articleResponse, Response response) {
        Article article = articleResponse.getArticle();
        //Assign author to appropriate user
        for (User user : articleResponse.getUsers()) {
            // The loop stops at the first user whose id equals the author id. With no match, the
            // article is passed on with its author unset.
            if (user.getId().equals(article.getAuthorId())) {
                article.setAuthor(user);
                break;
            }
        }

        if (callback != null) {
            callback.onSuccessInternal(article);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (callback != null) {
            callback.onErrorInternal(new RetrofitErrorResponse(error));
        }
    }
}
