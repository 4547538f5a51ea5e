/*
 * Holds the app identity and lock service codes used to configure the SDK.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

internal data class AssaAbloySettings(
    val assaAbloyAppId: String,
    val assaAbloyAppDescription: String,
    val defaultLockServiceCodes: List<Int>,
)
