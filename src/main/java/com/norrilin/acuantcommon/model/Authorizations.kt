/*
 * Holds account permission flags and a document processing mode as plain mutable properties, which
 * start as false and Default. The JvmName annotations give Java callers is-prefixed getters, and
 * getProcessingMode for the mode.
 */
package com.norrilin.acuantcommon.model

import com.norrilin.acuantcommon.type.ProcessingMode

/**
 * These are being left/set for backwards compatibility, but everything uses SecureAuthorizations now.
 */
@Deprecated("These are being left/set for backwards compatibility, but everything uses SecureAuthorizations now.")
class Authorizations() {
    @get:JvmName("isLicenseKeyActivated")
    var licenseKeyActivated: Boolean = false
    @get:JvmName("isFacialAllowed")
    var facialAllowed: Boolean = false
    @get:JvmName("isAccountStatus")
    var accountStatus: Boolean = false

    @get:JvmName("getProcessingMode")
    var documentProcessingMode: ProcessingMode = ProcessingMode.Default

    @get:JvmName("isNfcReadingAllowed")
    var nfcReadingAllowed: Boolean = false

    /**
     * True only for Default or DataCapture; every other mode, such as Authentication, gives false.
     */
    val isOnlyExtractionMode: Boolean
        get() = documentProcessingMode == ProcessingMode.Default || documentProcessingMode == ProcessingMode.DataCapture
}
