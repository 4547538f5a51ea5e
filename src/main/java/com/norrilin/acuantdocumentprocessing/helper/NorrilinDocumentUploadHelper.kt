/*
 * Downscales a document bitmap so its longer side matches a target long side, keeping the aspect
 * ratio. scaleImage is the only public entry point. It asks getTargetDimensions for a size, and
 * that size comes from a long side picked by CardDetectorHelper's aspect-ratio check and the
 * processing mode. The short side is then derived by integer proportion. Images already at or
 * below the target are returned unchanged and never enlarged.
 */
package com.norrilin.acuantdocumentprocessing.helper

import android.graphics.Bitmap
import android.util.Size
import com.norrilin.acuantcommon.helper.CardDetectorHelper
import com.norrilin.acuantcommon.type.ProcessingMode
import kotlin.jvm.JvmStatic
import kotlin.math.max

/**
 * All images are getting resized internally after crop
 */
@Deprecated("All images are getting resized internally after crop")
class NorrilinDocumentUploadHelper {

  companion object {

    /**
     * Each LOW target is exactly half its HIGH counterpart, so 2952/1476 and 2024/1012.
     */
    private const val LARGE_DOCUMENT_TARGET_LONGSIDE_HIGH = 2952
    private const val LARGE_DOCUMENT_TARGET_LONGSIDE_LOW = 1476
    private const val SMALL_DOCUMENT_TARGET_LONGSIDE_HIGH = 2024
    private const val SMALL_DOCUMENT_TARGET_LONGSIDE_LOW = 1012

    private fun isOnlyExtractionMode(processingMode: ProcessingMode): Boolean {
      return (processingMode == ProcessingMode.Default
              || processingMode == ProcessingMode.DataCapture)
    }

    /**
     * Extraction-only modes (Default, DataCapture) get the LOW targets. Documents judged large
     * from the aspect ratio get the large pair.
     */
    private fun getDocumentTargetLongerSide(bitmap: Bitmap, processingMode: ProcessingMode): Int {
      val aspectRatio = CardDetectorHelper.caculateAspectRatio(bitmap.width, bitmap.height)
      return if (CardDetectorHelper.isLargeDocument(aspectRatio)) {
        if (isOnlyExtractionMode(processingMode)) LARGE_DOCUMENT_TARGET_LONGSIDE_LOW
        else LARGE_DOCUMENT_TARGET_LONGSIDE_HIGH
      } else {
        if (isOnlyExtractionMode(processingMode)) SMALL_DOCUMENT_TARGET_LONGSIDE_LOW
        else SMALL_DOCUMENT_TARGET_LONGSIDE_HIGH
      }
    }

    private fun getTargetDimensions(
      bitmap: Bitmap,
      processingMode: ProcessingMode
    ): Size {
      val longerSide = getDocumentTargetLongerSide(bitmap, processingMode)
      // Integer division truncates the short side. For example, a 4000x3000 small document in
      // Default mode gives 1012 x (1012*3000/4000) = 1012 x 759. Square images take the else
      // branch and become a square of the target side.
      val scaledSize = if (bitmap.width > bitmap.height)
        Size(longerSide, longerSide * bitmap.height / bitmap.width)
      else
        Size(longerSide * bitmap.width / bitmap.height, longerSide)

      return scaledSize
    }

    @JvmStatic
    @Deprecated("All images are getting resized internally after crop")
    fun scaleImage(bitmap: Bitmap, processingMode: ProcessingMode): Bitmap {
      val targetDimensions = getTargetDimensions(bitmap, processingMode)
      // Scales only when the target's longer side is strictly smaller than the bitmap's. Passing
      // false for the filter argument resizes without bilinear filtering.
      return if (max(
          targetDimensions.width,
          targetDimensions.height
        ) < max(bitmap.width, bitmap.height)
      ) {
        Bitmap.createScaledBitmap(bitmap, targetDimensions.width, targetDimensions.height, false)
      } else {
        bitmap
      }
    }
  }
}
