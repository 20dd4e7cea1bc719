/*
 * Stand-in for the Zendesk support SDK (not served): a Help Center user.
 */
package com.zendesk.sdk.model.helpcenter;

public class User {
    private Long id;

    public Long getId() {
        return id;
    }
}
