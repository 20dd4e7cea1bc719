/*
 * Stand-in for the Zendesk support SDK (not served): a page of Help Center articles.
 */
package com.zendesk.sdk.model.network;

import com.zendesk.sdk.model.helpcenter.Article;

import java.util.List;

public class ArticlesListResponse {
    private List<Article> articles;
    private int count;
}
