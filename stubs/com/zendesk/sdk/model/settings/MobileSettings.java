/*
 * Stand-in for the Zendesk support SDK (not served): the account's mobile settings.
 */
package com.zendesk.sdk.model.settings;

public class MobileSettings {
    private SdkSettings sdk;

    public SdkSettings getSdkSettings() {
        return sdk;
    }
}
