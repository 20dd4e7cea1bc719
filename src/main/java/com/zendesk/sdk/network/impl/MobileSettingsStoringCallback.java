/*
 * Sits between the settings request and the caller's callback. A successful MobileSettings result
 * is logged, cached in SdkStorage's settings store, then handed on; an error is logged and
 * forwarded. When the caller's callback is null it is skipped, but the caching and logging still
 * take place.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.logger.Logger;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.storage.SdkStorage;

/**
 * This is a wrapping callback class which caches the retrieved mobile settings and then delegates the request
 * given to it.
 */
class MobileSettingsStoringCallback extends ZendeskCallback<MobileSettings> {

    final ZendeskSdkSettingsProvider provider;
    final ZendeskCallback callback;

    MobileSettingsStoringCallback(ZendeskSdkSettingsProvider provider, ZendeskCallback callback) {
        this.provider = provider;
        this.callback = callback;
    }

    public void handleMobileSettings(MobileSettings mobileSettings) {
        Logger.d(ZendeskSdkSettingsProvider.LOG_TAG, "Successfully retrieved SDK Settings");
        // The settings are stored before delivery, so the cache is already updated by the time the
        // callback runs.
        SdkStorage.INSTANCE.settings().setStoredSettings(mobileSettings);

        if (this.callback != null) {
            Logger.d(ZendeskSdkSettingsProvider.LOG_TAG, "Calling back with successful result");
            this.callback.onSuccessInternal(mobileSettings);
        }
    }

    @Override
    public void onError(ErrorResponse error) {
        // The error is logged at error level even when no callback is present to receive it.
        Logger.e(ZendeskSdkSettingsProvider.LOG_TAG, error);

        if (this.callback != null) {
            Logger.d(ZendeskSdkSettingsProvider.LOG_TAG, "Calling back with error result");
            this.callback.onErrorInternal(error);
        }
    }

    @Override
    public void onSuccess(MobileSettings result) {
        this.handleMobileSettings(result);
    }
}
