package com.allatro.mobilesdk.digitalkey.onity.internal

/**
 * Sealed, so every environment subtype is declared in this file.
 */
internal sealed class OnityEnvironment(val syncHost: String, val pinCode: String)
