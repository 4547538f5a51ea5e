/*
 * Input holder for cropping: a bitmap set directly or decoded once from a file path at
 * construction, plus a capture type string.
 */
package com.norrilin.acuantimagepreparation.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * The captured frame to crop; from a file path the image is null when the file does not decode.
 */
class CroppingData() {
    var image: Bitmap? = null
    var captureType: String? = null

    constructor(imageUrl: String) : this() {
        image = BitmapFactory.decodeFile(imageUrl)
    }
}
