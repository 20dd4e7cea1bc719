/*
 * Stand-in for the Zendesk support SDK (not served): a comment on a request.
 */
package com.zendesk.sdk.model;

import java.util.Date;

public class Comment {
    private Long authorId;
    private Date createdAt;

    public Long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(Long authorId) {
        this.authorId = authorId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
