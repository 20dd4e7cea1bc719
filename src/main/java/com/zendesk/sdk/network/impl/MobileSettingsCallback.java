/*
 * Adapts the Retrofit callback of the mobile settings request. On success the parsed
 * MobileSettings body is passed to the SDK callback unchanged; on failure the RetrofitError is
 * wrapped as a RetrofitErrorResponse. A null callback ignores both outcomes.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.network.RetrofitErrorResponse;
import com.zendesk.sdk.model.settings.MobileSettings;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Converts the raw retrofit response to a returned Mobile Settings object.
 *
 */
class MobileSettingsCallback implements Callback<MobileSettings> {

	final ZendeskSdkSettingsService service;
	final ZendeskCallback callback;

	MobileSettingsCallback(ZendeskSdkSettingsService service, ZendeskCallback callback)	{
		this.service = service;
		this.callback = callback;
	}

	/**
	 * Unlike MobileSettingsStoringCallback, this class caches nothing: the body is only forwarded,
	 * and the raw response is ignored.
	 */
	public void handleMobileSettingsResponse(MobileSettings mobileSettings, Response response) {
		if (this.callback != null) {
			this.callback.onSuccessInternal(mobileSettings);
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
		this.handleMobileSettingsResponse(mobileSettings, response);
	}
}
