package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.logger.Logger;
import com.zendesk.sdk.model.AuthenticationType;
import com.zendesk.sdk.model.network.AccessToken;
import com.zendesk.sdk.model.network.Identity;
import com.zendesk.sdk.storage.SdkStorage;

import java.util.Locale;

/**
 * Base class for internal communication with Zendesk Authentication API
 * Used to get an access token, to authenticate consequent requests to Zendesk
 */
abstract class BaseAccessTokenProvider implements AccessAuthenticator {

    private final static String LOG_TAG = BaseAccessTokenProvider.class.getSimpleName();
    private static final String BEARER_FORMAT = "Bearer %s";

    private final ZendeskAccessService mAccessService;

    BaseAccessTokenProvider() {
        // Construction fails unless the configuration is initialized, because the access service
        // is built from its URL.
        if (!ZendeskConfig.INSTANCE.isInitialized()) {
            throw new ZendeskConfigurationException("Configuration exception. Check if you have initialized Zendesk properly?");
        }
        mAccessService = new ZendeskAccessService(ZendeskConfig.INSTANCE.getZendeskUrl());
    }

    /**
     * Gets an access token.
     * Returns the stored access token if one is present, otherwise requests one from the network
     * according to the configured authentication type.
     *
     * @param callback calls callback.onSuccess with valid access token in case of success,
     *                 else calls callback.onError
     */
    void getAccessToken(final ZendeskCallback<AccessToken> callback) {
        // A stored token answers the callback without any network call.
        final AccessToken storedAccessToken = SdkStorage.INSTANCE.identity().getStoredAccessToken();

        if (storedAccessToken != null) {
            Logger.d(LOG_TAG, "We have a local access token");

            if (callback != null) {
                callback.onSuccess(storedAccessToken);
                return;
            }
        }

        Logger.d(LOG_TAG, "Need to get access token from network");

        Identity identity = SdkStorage.INSTANCE.identity().getIdentity();

        AuthenticationType mode = ZendeskConfig.INSTANCE.getSettings().getSdkSettings().getAuthentication();

        // Each supported mode uses its own callback type. Any other mode, including null, reports
        // an error to the callback instead of making a request.
        if (AuthenticationType.ANONYMOUS == mode) {
            mAccessService.requestAnonymousAuthToken(identity, new AccessTokenStoringCallback(this, callback));
        } else if (AuthenticationType.JWT == mode) {
            mAccessService.requestAuthToken(identity, new IdentityAccessTokenCallback(this, callback));
        } else {
            Logger.e(LOG_TAG, "Authentication type is unknown or null");
            if (callback != null) {
                callback.onError(new UnknownAuthenticationErrorResponse(this));
            }
        }
    }

    /**
     * Creates and returns an authorization header value
     * with bearer authorization for a given access token.
     *
     * @return Bearer authorization header in format "Bearer <access_token>"
     */
    String getBearerAuthorizationHeader(AccessToken accessToken) {
        // Locale.US keeps the output independent of the device locale. A null token formats as
        // "Bearer null", because String.format prints null that way.
        return String.format(
                Locale.US,
                BEARER_FORMAT,
                accessToken == null ? null : accessToken.getAccessToken());
    }
}
