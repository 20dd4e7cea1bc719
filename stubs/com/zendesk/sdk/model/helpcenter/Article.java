/*
 * Stand-in for the Zendesk support SDK (not served): a Help Center article.
 */
package com.zendesk.sdk.model.helpcenter;

import com.google.gson.annotations.SerializedName;

public class Article {
    private Long id;
    private String title;
    private String body;
    @SerializedName("author_id")
    private Long authorId;
    private transient User author;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Long getAuthorId() {
        return authorId;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }
}
