/*
 * Stand-in for the Zendesk support SDK (not served): who the user is: an anonymous one (name, email and a device id) or one known through a JWT
 * token.
 */
package com.zendesk.sdk.model.network;

import com.google.gson.annotations.SerializedName;

public class Identity {
    private String name;
    private String email;
    @SerializedName("sdk_guid")
    private String sdkGuid;
    private String token;

    public static Identity anonymous(String name, String email, String sdkGuid) {
        Identity identity = new Identity();
        identity.name = name;
        identity.email = email;
        identity.sdkGuid = sdkGuid;
        return identity;
    }

    public static Identity jwt(String token) {
        Identity identity = new Identity();
        identity.token = token;
        return identity;
    }
}
