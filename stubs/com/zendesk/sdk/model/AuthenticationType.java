/*
 * Stand-in for the Zendesk support SDK (not served): how the app authenticates its users.
 */
package com.zendesk.sdk.model;

import com.google.gson.annotations.SerializedName;

public enum AuthenticationType {
    @SerializedName("jwt") JWT,
    @SerializedName("anonymous") ANONYMOUS
}
