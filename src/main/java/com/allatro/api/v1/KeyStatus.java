/*
 * Lists the states a key can be in, each bound by Gson to a lowercase JSON string.
 */
package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

public enum KeyStatus {
    @SerializedName("pending")
    PENDING,
    @SerializedName("active")
    ACTIVE,
    @SerializedName("revoked")
    REVOKED,
    @SerializedName("expired")
    EXPIRED
}
