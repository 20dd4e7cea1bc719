/*
 * Stand-in for the Zendesk support SDK (not served): one article with its users.
 */
package com.zendesk.sdk.model.network;

import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.User;

import java.util.ArrayList;
import java.util.List;

public class ArticleResponse {
    private Article article;
    private List<User> users = new ArrayList<User>();

    public Article getArticle() {
        return article;
    }

    public List<User> getUsers() {
        return users;
    }
}
