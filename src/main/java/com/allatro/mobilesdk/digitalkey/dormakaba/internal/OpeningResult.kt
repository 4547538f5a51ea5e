package com.allatro.mobilesdk.digitalkey.dormakaba.internal

import com.telmerex.mobile.sdk.api.types.RfInterface

/** A lock reader read the reservation's key file over the given RF interface. */
internal data class OpeningResult(val rfInterface: RfInterface)
