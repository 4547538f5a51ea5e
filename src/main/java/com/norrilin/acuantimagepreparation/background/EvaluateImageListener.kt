/*
 * Callback through which a background image evaluation hands back either the finished image or an
 * error.
 */
package com.norrilin.acuantimagepreparation.background

import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.model.NorrilinImage

interface EvaluateImageListener {
    fun onSuccess(image: NorrilinImage)
    fun onError(error: Error)
}
