/*
 * Crops a captured document image on a background thread, writes the crop to the app cache as a
 * JPEG, and measures its sharpness, glare and moire. The scores and timings are packed into a JSON
 * object that goes into the EXIF ImageDescription tag, next to device and capture-time tags.
 * doInBackground leaves either a finished image or an error in fields. onPostExecute then reports
 * exactly one of them to the listener on the main thread.
 */
package com.norrilin.acuantimagepreparation.background

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build

import androidx.exifinterface.media.ExifInterface

import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation
import com.norrilin.acuantimagepreparation.model.NorrilinImage
import com.norrilin.acuantimagepreparation.model.CroppingData

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

import org.json.JSONObject

class EvaluationTask(private val context: Context, private val data: CroppingData, private val listener: EvaluateImageListener): AsyncTask<String, String?, String?>() {

    /**
     * Assigned only on the success path, and onPostExecute reads it only when error is null, so it
     * is never read before it is set.
     */
    private lateinit var image: NorrilinImage
    private var error: Error? = null

    override fun doInBackground(vararg args: String): String? {
        // Without a source bitmap there is nothing to crop, so the task stops early with code -7,
        // the same code used for a failed JPEG write.
        if (data.image == null) {
            error = Error(-7, "Could not crop image")
            return ""
        }
        // first is the crop result; second is the elapsed time that is later stored as
        // cropping.elapsed.
        val resultPair = NorrilinImagePreparation.cropDetailed(data)
        val result = resultPair.first
        if (result.image != null) {
            // A random UUID name keeps each run's JPEG from overwriting an earlier one in the
            // cache directory.
            val file = File(context.cacheDir, UUID.randomUUID().toString() + ".jpg")
            try {
                // A failed write is logged and reported as an error instead of returning the image.
                FileOutputStream(file).use { out -> result.image!!.compress(Bitmap.CompressFormat.JPEG, 100, out) }
            } catch (e: IOException) {
                e.printStackTrace()
                error = Error(-7, "Could not crop image")
                return ""
            }
            image = NorrilinImage(result.image!!, file.absolutePath)
            image.aspectRatio = result.aspectRatio
            image.dpi = result.dpi
            image.correctAspectRatio = result.isCorrectAspectRatio
            image.isPassport = result.isPassport
            val sharpnessPair = NorrilinImagePreparation.sharpnessDetailed(result.image!!)
            val glarePair = NorrilinImagePreparation.glareDetailed(result.image!!)
            // Moire is measured on the original uncropped bitmap, while sharpness and glare use
            // the cropped one.
            val moirePair = NorrilinImagePreparation.moireDetailed(data.image!!)
            val moirePercentage = moirePair.first
            image.sharpness = sharpnessPair.first
            image.glare = glarePair.first
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                image.exifInterface?.setAttribute("Software", "Norrilin Android SDK 11.4.12")
            } else {
                image.exifInterface?.setAttribute("Software", "Norrilin Android SDK 11.4.12")
            }
            image.exifInterface?.setAttribute("Make", Build.MANUFACTURER)
            image.exifInterface?.setAttribute("Model", Build.MODEL)

            // This pattern matches the EXIF date-time layout, and Locale.US keeps the digits ASCII
            // whatever the device locale is.
            val dateFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
            val calendar = Calendar.getInstance()
            val date = calendar.timeInMillis
            val formattedDate = dateFormat.format(Date(date))

            image.exifInterface?.setAttribute("DateTime", formattedDate)

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                image.exifInterface?.setAttribute("DateTimeOriginal", formattedDate)
            } else {
                image.exifInterface?.setAttribute("DateTimeOriginal", formattedDate)
            }

            // Capture metrics are stored as JSON in the EXIF image description
            val metadata = JSONObject()
            val cvml = JSONObject()
            val sharpness = JSONObject()
            val glare = JSONObject()
            val moire = JSONObject()
            val cropping = JSONObject()
            val device = JSONObject()
            sharpness.put("normalized", image.sharpness)
            sharpness.put("elapsed", sharpnessPair.second.toLong())
            glare.put("normalized", image.glare)
            glare.put("elapsed", glarePair.second.toLong())
            // moirePercentage is itself a pair: first is the normalized score and second is the
            // raw value.
            moire.put("normalized", moirePercentage.first)
            moire.put("raw", moirePercentage.second)
            moire.put("elapsed", moirePair.second.toLong())
            cropping.put("iscropped", "true")
            cropping.put("dpi", image.dpi)
            // A passport is labeled ID3 and any other document ID1; for example, a cropped card
            // with isPassport false gives idsize ID1.
            cropping.put("idsize", if (image.isPassport) "ID3" else "ID1")
            cropping.put("elapsed", resultPair.second.toLong())
            cvml.put("version", NorrilinImagePreparation.getCvmlVersion())
            cvml.put("sharpness", sharpness)
            cvml.put("glare", glare)
            cvml.put("cropping", cropping)
            cvml.put("moire", moire)
            device.put("version", "Android " + Build.VERSION.RELEASE)
            val captureType = data.captureType
            device.put("capturetype", captureType)
            metadata.put("device", device)
            metadata.put("cvml", cvml)
            val json = metadata.toString()
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                image.exifInterface?.setAttribute("ImageDescription", json)
            } else {
                image.exifInterface?.setAttribute("ImageDescription", json)
            }
            // Writes every attribute set above to the image file in one pass; without this call
            // none of the tags would be stored, and a null exifInterface means no EXIF is written
            // at all.
            image.exifInterface?.saveAttributes()
        } else {
            // A crop that returns no bitmap reports the cropper's own error, falling back to code
            // -7 when it supplies none.
            error = result.error ?: Error(-7, "Could not crop image")
        }
        return ""
    }

    /**
     * AsyncTask runs this on the main thread after doInBackground finishes, so listener callbacks
     * can touch the UI.
     */
    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (error == null) {
            listener.onSuccess(image)
        } else {
            listener.onError(error!!)
        }
    }

}
