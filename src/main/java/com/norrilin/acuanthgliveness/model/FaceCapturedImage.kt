/*
 * Holds the latest face capture in two shared static slots: a Bitmap, filled either by decoding a
 * camera frame or directly, and an Image wrapper. clear() recycles whichever bitmaps are still
 * live but does not reset either reference.
 */
package com.norrilin.acuanthgliveness.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.norrilin.acuantcommon.model.Image

import java.nio.ByteBuffer

class FaceCapturedImage {
    companion object {
        var bitmapImage: Bitmap? = null
        var norrilinImage : Image? = null;

        fun setImage(image: android.media.Image) {
            val buffer: ByteBuffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.capacity())
            buffer.get(bytes)
            // Plane 0 is decoded as one compressed blob. BitmapFactory returns null if it cannot
            // decode it, and the frame is closed only after decoding.
            bitmapImage = BitmapFactory.decodeByteArray(bytes ,0 ,buffer.capacity(), null)
            image.close()
        }

        fun setImage(image: Bitmap) {
            bitmapImage = image
        }

        fun setImage(image: Image) {
            this.norrilinImage = image
        }

        fun clear(){
            if (bitmapImage != null && !bitmapImage!!.isRecycled) {
                bitmapImage!!.recycle()
            }
            if (norrilinImage != null && norrilinImage!!.image != null && !norrilinImage!!.image.isRecycled) {
                norrilinImage!!.image.recycle()
            }
        }
    }

}
