/*
 * Reports the outcome of one initialization: a list of errors, or success.
 */
package com.norrilin.acuantcommon.initializer

import com.norrilin.acuantcommon.model.Error

interface INorrilinPackageCallback {
    fun onInitializeFailed(error: List<Error>)
    fun onInitializeSuccess()
}
