package com.allatro.mobilesdk.digitalkey.internal.api.clients

/**
 * Exception to indicate errors with folio downloading
 *
 * [errorCode] represent the http code
 */
internal class FolioException(val errorCode: Int, val errorMessage: String) : RuntimeException(errorMessage)
