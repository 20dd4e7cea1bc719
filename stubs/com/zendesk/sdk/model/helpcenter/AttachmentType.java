/*
 * Stand-in for the Zendesk support SDK (not served): the kinds of article attachment.
 */
package com.zendesk.sdk.model.helpcenter;

public enum AttachmentType {
    INLINE("inline"), BLOCK("block");

    private final String attachmentType;

    AttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getAttachmentType() {
        return attachmentType;
    }
}
