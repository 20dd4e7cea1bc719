/*
 * Stand-in for the Zendesk support SDK (not served): fetches the mobile settings and stores them.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.settings.MobileSettings;

class ZendeskSdkSettingsProvider {
    static final String LOG_TAG = "ZendeskSdkSettingsProvider";

    void getSettings(ZendeskCallback<MobileSettings> callback) {
        new ZendeskSdkSettingsService(ZendeskConfig.INSTANCE.getZendeskUrl())
                .getMobileSettings(ZendeskConfig.INSTANCE.getApplicationId(), new MobileSettingsStoringCallback(this, callback));
    }
}
