/*
 * Stand-in for the Zendesk support SDK (not served): what the SDK keeps on the device, held for the life of the process: the identity and its
 * access token, the ids of the anonymous user's requests, and the mobile settings.
 */
package com.zendesk.sdk.storage;

import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.Identity;
import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.model.settings.SdkSettings;

import java.util.ArrayList;
import java.util.List;

public enum SdkStorage {
    INSTANCE;

    public static class IdentityStorage {
        private Identity identity;
        private AccessToken accessToken;

        public Identity getIdentity() {
            return identity;
        }

        public void setIdentity(Identity identity) {
            if (identity != this.identity) {
                accessToken = null;
            }
            this.identity = identity;
        }

        public AccessToken getStoredAccessToken() {
            return accessToken;
        }

        public void storeAccessToken(AccessToken accessToken) {
            this.accessToken = accessToken;
        }

        public String getStoredAccessTokenAsBearerToken() {
            return accessToken == null ? null : "Bearer " + accessToken.getAccessToken();
        }
    }

    public static class RequestStorage {
        private final List<String> requestIds = new ArrayList<String>();

        public void storeRequestId(String requestId) {
            requestIds.add(requestId);
        }

    }

    public static class SettingsStorage {
        private MobileSettings mobileSettings;
        private SdkSettings sdkSettings;

        public MobileSettings getStoredSettings() {
            return mobileSettings;
        }

        public void setStoredSettings(MobileSettings mobileSettings) {
            this.mobileSettings = mobileSettings;
            this.sdkSettings = mobileSettings == null ? null : mobileSettings.getSdkSettings();
        }

        public void setStoredSdkSettings(SdkSettings sdkSettings) {
            this.sdkSettings = sdkSettings;
        }
    }

    private final IdentityStorage identity = new IdentityStorage();
    private final RequestStorage requests = new RequestStorage();
    private final SettingsStorage settings = new SettingsStorage();

    public IdentityStorage identity() {
        return identity;
    }

    public RequestStorage requests() {
        return requests;
    }

    public SettingsStorage settings() {
        return settings;
    }
}
