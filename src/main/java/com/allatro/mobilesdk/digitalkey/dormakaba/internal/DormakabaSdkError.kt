package com.allatro.mobilesdk.digitalkey.dormakaba.internal

import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkStatus

/** A dormakaba SDK operation that ended with a failed status. */
class DormakabaSdkError(message: String, val sdkStatus: TelmerexMobileSdkStatus) :
    Exception("$message: ${sdkStatus.error} (${sdkStatus.reason})")
