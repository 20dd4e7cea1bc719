package com.zendesk.sdk.network.impl;

/**
 * Runtime exception indicating the Zendesk SDK has an unhandled configuration situation.
 *
 */
class ZendeskConfigurationException extends RuntimeException {

    ZendeskConfigurationException() {
        super("Zendesk configuration error occurred");
    }

    ZendeskConfigurationException(String message) {
        super(message);
    }
}
