/*
 * Groups a wallet id, wallet user name, wallet password and server URL into one immutable value.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal

internal data class DormakabaSettings(
    val walletId: Long,
    val walletUserName: String,
    val walletPassword: String,
    val serverUrl: String
)
