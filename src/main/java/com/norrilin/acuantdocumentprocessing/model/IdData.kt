/*
 * A plain mutable holder whose fields start null; UploadImageService turns a null image into an
 * upload error.
 */
package com.norrilin.acuantdocumentprocessing.model

import android.graphics.Bitmap

/**
 * An image to upload, with the barcode text read from the same side when there is one.
 */
class IdData {
    var image: Bitmap? = null
    var barcodeString: String? = null
}
