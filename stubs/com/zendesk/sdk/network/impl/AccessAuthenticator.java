/*
 * Stand-in for the Zendesk support SDK (not served): what gets the access tokens that authenticate the SDK's calls
 * (BaseAccessTokenProvider).
 */
package com.zendesk.sdk.network.impl;

interface AccessAuthenticator {
}
