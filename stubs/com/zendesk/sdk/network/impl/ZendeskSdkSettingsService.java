/*
 * Stand-in for the Zendesk support SDK (not served): the settings endpoint.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.settings.MobileSettings;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

class ZendeskSdkSettingsService extends ZendeskService {

    interface SdkSettingsService {
        @GET("/api/mobile/sdk/settings/{applicationId}.json")
        void getMobileSettings(@Path("applicationId") String applicationId, Callback<MobileSettings> callback);
    }

    private final SdkSettingsService service;

    ZendeskSdkSettingsService(String endpoint) {
        service = getRestAdapter(endpoint).create(SdkSettingsService.class);
    }

    void getMobileSettings(String applicationId, ZendeskCallback<MobileSettings> callback) {
        service.getMobileSettings(applicationId, new MobileSettingsCallback(this, callback));
    }
}
