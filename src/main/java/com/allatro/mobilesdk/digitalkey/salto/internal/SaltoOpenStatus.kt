/*
 * Holds the raw Salto operation code; null means the SDK returned no result.
 */
package com.allatro.mobilesdk.digitalkey.salto.internal

data class SaltoOpenStatus(val opResult: Int?)
