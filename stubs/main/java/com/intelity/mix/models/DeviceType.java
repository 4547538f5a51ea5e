// Stand-in for the generated model of the log service ("mix"): the kind of device a log comes from.
package com.intelity.mix.models;

import com.google.gson.annotations.SerializedName;

public enum DeviceType {
    @SerializedName("android") ANDROID
}
