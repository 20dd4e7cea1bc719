/*
 * Stand-in for the Zendesk support SDK (not served): the attachments of an article.
 */
package com.zendesk.sdk.model.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class AttachmentResponse {
    @SerializedName("article_attachments")
    private List<Map<String, Object>> articleAttachments;

    public List<Map<String, Object>> getArticleAttachments() {
        return articleAttachments;
    }
}
