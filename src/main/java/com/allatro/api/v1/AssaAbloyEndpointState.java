/*
 * Maps three lowercase JSON strings to enum constants through Gson's serialized names.
 */
package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

public enum AssaAbloyEndpointState {
    @SerializedName("pending")
    PENDING,
    @SerializedName("invitation")
    INVITATION,
    @SerializedName("endpoint")
    ENDPOINT
}
