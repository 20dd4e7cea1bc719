/*
 * Stand-in for the Zendesk support SDK (not served): the Help Center calls' locale.
 */
package com.zendesk.sdk.network.impl;

import java.util.Locale;

public class ZendeskHelpCenterProvider extends BaseAccessTokenProvider {

    Locale getBestLocale() {
        return Locale.getDefault();
    }
}
