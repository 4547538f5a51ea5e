/*
 * Gson parses folio JSON into this class to reach its bills list.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.mobilesdk.digitalkey.api.Folio

internal class FolioResponse(val bills: List<Folio>)
