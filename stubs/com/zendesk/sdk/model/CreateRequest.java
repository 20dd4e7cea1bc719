/*
 * Stand-in for the Zendesk support SDK (not served): a new support request, sent as JSON.
 */
package com.zendesk.sdk.model;

import java.util.List;

public class CreateRequest {
    private String subject;
    private String description;
    private List<String> attachments;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Tokens of the uploads attached to the request. */
    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }
}
