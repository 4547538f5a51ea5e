/*
 * Wraps the face bitmap passed to passive liveness checking.
 */
package com.norrilin.acuantpassiveliveness.model

import android.graphics.Bitmap

data class PassiveLivenessData(var faceImage: Bitmap)
