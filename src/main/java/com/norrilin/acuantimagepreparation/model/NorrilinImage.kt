/*
 * Result holder for a cropped document, with its bitmap, file path, measurement fields that
 * callers fill in later, and the file's EXIF data.
 */
package com.norrilin.acuantimagepreparation.model

import android.graphics.Bitmap

import androidx.exifinterface.media.ExifInterface

import java.io.IOException

/**
 * A cropped document image saved at path, with its measurements. Sharpness and glare run from 0
 * to 100, higher is better; -1 until measured. exifInterface is null when the file cannot be read.
 */
class NorrilinImage(val image: Bitmap, val path: String) {
    var aspectRatio: Float = 0f
    var dpi: Int = 0
    var correctAspectRatio: Boolean = false
    var isPassport: Boolean = false
    var sharpness: Int = -1
    var glare: Int = -1
    /**
     * EXIF is read from path once, while the object is built; only an IOException is turned into
     * null.
     */
    val exifInterface: ExifInterface? = try {
        ExifInterface(path)
    } catch (e: IOException) {
        null
    }
}
