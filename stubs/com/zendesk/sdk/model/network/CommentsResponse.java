/*
 * Stand-in for the Zendesk support SDK (not served): the comments of a request.
 */
package com.zendesk.sdk.model.network;

import com.zendesk.sdk.model.Comment;

import java.util.List;

public class CommentsResponse {
    private List<Comment> comments;
}
