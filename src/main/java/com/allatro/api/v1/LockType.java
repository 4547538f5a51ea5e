/*
 * Lists the lock kinds the API can name. @SerializedName gives the lowercase JSON string Gson
 * reads and writes for each constant; a string not listed here maps to no constant.
 */
package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

public enum LockType {
    @SerializedName(value = "kilt_lock")
    KILT_LOCK,

    @SerializedName(value = "assa_abloy_lock")
    ASSA_ABLOY_LOCK,

    @SerializedName(value = "salto_lock")
    SALTO_LOCK,

    @SerializedName(value = "haefele_lock")
    HAEFELE_LOCK,

    @SerializedName(value = "dormakaba_lock")
    DORMAKABA_LOCK,

    @SerializedName(value = "miwa_lock")
    MIWA_LOCK,

    @SerializedName(value = "onity_lock")
    ONITY_LOCK,

    @SerializedName(value = "openkey_lock")
    OPENKEY_LOCK,
}
