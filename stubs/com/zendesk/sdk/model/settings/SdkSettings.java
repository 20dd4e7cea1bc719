/*
 * Stand-in for the Zendesk support SDK (not served): the SDK part of the account's mobile settings.
 */
package com.zendesk.sdk.model.settings;

import com.zendesk.sdk.model.AuthenticationType;

public class SdkSettings {
    private AuthenticationType authentication;

    public AuthenticationType getAuthentication() {
        return authentication;
    }
}
