/*
 * Pairs a pass flag with a frame string for a single facial capture.
 */
package com.norrilin.acuantipliveness.facialcapture.model

internal data class FacialCaptureResult(
        val isPassed: Boolean,
        val frame: String
)
