/*
 * Lists the push platforms, which Gson reads and writes as apns and gcm.
 */
package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

public enum PushMessagePlatform {
    @SerializedName("apns")
    APNS,

    @SerializedName("gcm")
    GCM
}
