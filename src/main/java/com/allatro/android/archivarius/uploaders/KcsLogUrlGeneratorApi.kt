/*
 * Turns a log name and type into an upload URL with one kcsMixApi call per log; the device type is
 * fixed at construction.
 */
package com.allatro.android.archivarius.uploaders

import com.allatro.android.archivarius.data.LogType
import com.intelity.mix.apis.KcsMixApi
import com.intelity.mix.models.DeviceType
import com.intelity.mix.models.LogUrlRequest

/**
 * Gets log upload URLs from the backend's log service for this kind of device.
 */
open class KcsLogUrlGeneratorApi(
    private val kcsMixApi: KcsMixApi,
    private val deviceType: DeviceType
) {
    /**
     * The type goes as its lowercased name, so CRASH is sent as crash.
     */
    open fun generateLogUrl(logName: String, logType: LogType): LogUrl =
        LogUrl(kcsMixApi.createLogUrl(LogUrlRequest(deviceType, logName, logType.name.lowercase())).url)

    /** Where one log is to be uploaded. */
    data class LogUrl(val url: String)
}
