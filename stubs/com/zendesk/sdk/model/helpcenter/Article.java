/*
 * Stand-in for the Zendesk support SDK (not served): a Help Center article.
 */
package com.zendesk.sdk.model.helpcenter;

import com.google.gson.annotations.SerializedName;

public class Article {
    @SerializedName("author_id")
    private Long authorId;
    private transient User author;

    public Long getAuthorId() {
        return authorId;
    }

    public void setAuthor(User author) {
        this.author = author;
    }
}
