/*
 * Lets the initializer start one module with the loaded credential and report back through a
 * callback.
 */
package com.norrilin.acuantcommon.initializer

import android.content.Context

import com.norrilin.acuantcommon.model.Credential

interface INorrilinPackage {
    fun initialize(credential: Credential, context: Context, callback: INorrilinPackageCallback)
}
