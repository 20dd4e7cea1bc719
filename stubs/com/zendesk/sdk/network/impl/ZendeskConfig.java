/*
 * Stand-in for the Zendesk support SDK (not served): the account's URL and application id, and its mobile settings,
 * fetched from the account by init.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.storage.SdkStorage;

public enum ZendeskConfig {
    INSTANCE;

    private String zendeskUrl;
    private String applicationId;
    private boolean initialized;

    /** Keeps the account and fetches its settings; the callback hears when they are in. */
    public void init(String zendeskUrl, String applicationId, final ZendeskCallback<MobileSettings> callback) {
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.initialized = true;
        new ZendeskSdkSettingsProvider().getSettings(callback);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getZendeskUrl() {
        return zendeskUrl;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public MobileSettings getSettings() {
        return SdkStorage.INSTANCE.settings().getStoredSettings();
    }
}
