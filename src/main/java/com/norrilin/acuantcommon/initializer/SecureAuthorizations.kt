/*
 * Holds the processing mode and feature flags the service grants; only code in this module can set
 * them, and they start as Default and false.
 */
package com.norrilin.acuantcommon.initializer

import com.norrilin.acuantcommon.type.ProcessingMode

import java.io.Serializable

class SecureAuthorizations : Serializable {
    var processingMode: ProcessingMode = ProcessingMode.Default
        internal set
    var basicAuth: Boolean = false
        internal set
    var ozoneAuth: Boolean = false
        internal set
    var chipExtract: Boolean = false
        internal set
}
