package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.RetrofitErrorResponse;
import com.zendesk.sdk.model.settings.MobileSettings;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This is an unwrapping callback class which takes the SDK settings out of the retrieved
 * mobile settings and then delegates them to the callback given to it.
 */
class SdkSettingsUnwrapCallback implements Callback<MobileSettings> {
    final ZendeskSdkSettingsService service;
    final ZendeskCallback callback;

    SdkSettingsUnwrapCallback(ZendeskSdkSettingsService service, ZendeskCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    public void handleMobileSettingsResponse(MobileSettings mobileSettings, Response response) {
        if (this.callback != null) {
            this.callback.onSuccessInternal(mobileSettings.getSdkSettings());
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (this.callback != null) {
            this.callback.onErrorInternal(new RetrofitErrorResponse(error));
        }
    }

    @Override
    public void success(MobileSettings mobileSettings, Response response) {
        handleMobileSettingsResponse(mobileSettings, response);
    }


}
