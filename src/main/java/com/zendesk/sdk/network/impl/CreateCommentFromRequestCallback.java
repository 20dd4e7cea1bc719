/*
 * Builds a new Comment from a fetched Request. The comment's author is the request's requester,
 * and its creation time is the moment this callback runs. Errors are forwarded unchanged.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.Comment;
import com.zendesk.sdk.model.Request;
import com.zendesk.sdk.model.network.ErrorResponse;

import java.util.Date;

class CreateCommentFromRequestCallback extends ZendeskCallback<Request> {

    final ZendeskRequestProvider provider;
    final ZendeskCallback callback;

    CreateCommentFromRequestCallback(ZendeskRequestProvider provider, ZendeskCallback callback) {
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Request request) {
        //Fill in comment details from request.

        Comment comment = new Comment();
        comment.setAuthorId(request.getRequesterId());
        // The timestamp comes from the local clock at delivery, not from the server's data.
        comment.setCreatedAt(new Date());

        // The caller callback is invoked without a null check, so this flow needs one to be
        // supplied.
        callback.onSuccess(comment);
    }

    @Override
    public void onError(ErrorResponse error) {
        callback.onError(error);
    }
}
