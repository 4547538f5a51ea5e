/*
 * Names the kinds of OAuth client application, each constant tied by @SerializedName to the
 * lowercase string Gson uses in JSON.
 */
package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

public enum OAuthAppType {
    @SerializedName(value = "gems_dashboard")
    GEMS_DASHBOARD,

    @SerializedName(value = "gems_access")
    GEMS_ACCESS,

    @SerializedName(value = "guest_app")
    GUEST_APP,

    @SerializedName(value = "undefined")
    UNDEFINED,

    @SerializedName(value = "third_party")
    THIRD_PARTY,
}
