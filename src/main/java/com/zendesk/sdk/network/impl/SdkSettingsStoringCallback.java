/*
 * Intercepts the result of an SDK settings request. On success it logs, stores the SdkSettings in
 * SdkStorage, then passes them to the caller's callback; on failure it logs the error and forwards
 * it. A null callback only skips delivery; the storing and logging still happen.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.logger.Logger;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.model.settings.SdkSettings;
import com.zendesk.sdk.storage.SdkStorage;

/**
 * This is a holding callback class which caches the retrieved SDK settings and then delegates the request
 * given to it.
 */
class SdkSettingsStoringCallback extends ZendeskCallback<SdkSettings> {

    final ZendeskSdkSettingsProvider provider;
    final ZendeskCallback callback;

    SdkSettingsStoringCallback(ZendeskSdkSettingsProvider provider, ZendeskCallback callback) {
        this.provider = provider;
        this.callback = callback;
    }

    public void handleSdkSettings(SdkSettings sdkSettings) {
        Logger.d(ZendeskSdkSettingsProvider.LOG_TAG, "Successfully retrieved SDK Settings");
        // Storing happens before delivery, so code that reacts to success already finds the new
        // settings in storage.
        SdkStorage.INSTANCE.settings().setStoredSdkSettings(sdkSettings);

        if (this.callback != null) {
            Logger.d(ZendeskSdkSettingsProvider.LOG_TAG, "Calling back with successful result");
            this.callback.onSuccessInternal(sdkSettings);
        }
    }

    @Override
    public void onError(ErrorResponse error) {
        // Errors are logged at error level whether or not a callback is present.
        Logger.e(ZendeskSdkSettingsProvider.LOG_TAG, error);

        if (this.callback != null) {
            Logger.d(ZendeskSdkSettingsProvider.LOG_TAG, "Calling back with error result");
            this.callback.onErrorInternal(error);
        }
    }

    @Override
    public void onSuccess(SdkSettings result) {
        this.handleSdkSettings(result);
    }
}
