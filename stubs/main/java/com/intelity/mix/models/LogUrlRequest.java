// Stand-in for the generated model of the log service ("mix"): a request for a log upload URL.
package com.intelity.mix.models;

import com.google.gson.annotations.SerializedName;

public class LogUrlRequest {
    @SerializedName("device_type")
    public final DeviceType deviceType;
    @SerializedName("log_name")
    public final String logName;
    @SerializedName("log_type")
    public final String logType;

    public LogUrlRequest(DeviceType deviceType, String logName, String logType) {
        this.deviceType = deviceType;
        this.logName = logName;
        this.logType = logType;
    }
}
