/*
 * Stand-in for the Zendesk support SDK (not served): a comment on a request.
 */
package com.zendesk.sdk.model;

import java.util.Date;

public class Comment {
    private Long authorId;
    private Date createdAt;

    public void setAuthorId(Long authorId) {
        this.authorId = authorId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
