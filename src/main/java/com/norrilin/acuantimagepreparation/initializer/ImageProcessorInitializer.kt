/*
 * Connects image preparation to the shared package initialization. The credential's secure
 * authorizations are always passed to NorrilinImagePreparation.init first, and only then does
 * basicAuth choose between the success callback and a failure carrying error -2. Both callbacks
 * are invoked synchronously inside initialize.
 */
package com.norrilin.acuantimagepreparation.initializer

import android.content.Context

import com.norrilin.acuantcommon.initializer.INorrilinPackage
import com.norrilin.acuantcommon.initializer.INorrilinPackageCallback
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation

/**
 * Hands the authorizations of a finished initialization to the image preparation; it fails when
 * they do not allow basic image processing.
 */
class ImageProcessorInitializer : INorrilinPackage {
    override fun initialize(credential: Credential, context: Context, callback: INorrilinPackageCallback) {
        NorrilinImagePreparation.init(credential.secureAuthorizations)
        if (credential.secureAuthorizations.basicAuth) {
            callback.onInitializeSuccess()
        } else {
            callback.onInitializeFailed(listOf(Error(-2, "Invalid License Key")))
        }
    }
}
