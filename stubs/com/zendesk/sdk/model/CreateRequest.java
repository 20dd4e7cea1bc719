/*
 * Stand-in for the Zendesk support SDK (not served): a new support request, sent as JSON.
 */
package com.zendesk.sdk.model;

import java.util.List;

public class CreateRequest {
    private String subject;
    private String description;
    private List<String> attachments;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Tokens of the uploads attached to the request. */
    public List<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }
}
