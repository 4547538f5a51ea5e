/*
 * Finds, measures and crops documents in Android bitmaps using only pixel statistics on a
 * grayscale copy that is at most 1024 pixels on its long side. findDocument compares each pixel
 * with the mean luminance of the frame's outer ring and keeps the bounds of the rows and columns
 * that have enough differing pixels. describe turns those bounds into corners, aspect ratio,
 * passport flag and dpi, and detect, crop, detectMrz and cropMrz all build on that pair. The
 * quality scores each build their own Gray copy and read their histograms through percentile. Each
 * *Detailed variant wraps its plain counterpart in timed to add the elapsed milliseconds.
 */
package com.norrilin.acuantimagepreparation

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.os.SystemClock

import com.norrilin.acuantcommon.helper.CardDetectorHelper
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.model.ErrorCodes
import com.norrilin.acuantcommon.model.ErrorDescriptions
import com.norrilin.acuantcommon.model.Image
import com.norrilin.acuantcommon.type.ProcessingMode
import com.norrilin.acuantdocumentprocessing.helper.NorrilinDocumentUploadHelper
import com.norrilin.acuantimagepreparation.model.CroppingData
import com.norrilin.acuantimagepreparation.model.DetectData

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The image engine behind NorrilinImagePreparation, worked out on the bitmap's pixels: the document
 * is the area that stands out from the frame's border, sharpness is how steep its edges are against
 * its contrast, glare is the share of blown-out pixels, moire the share of pixel-to-pixel
 * alternation. Scores run from 0 to 100, higher is better for sharpness and glare.
 */
internal object ImageProcessing {

    /**
     * Caps the long side of every analysis copy: a 4032 by 3024 photo is scaled by 1024/4032 to
     * 1024 by 768 before any pixel is read.
     */
    private const val ANALYSIS_SIDE = 1024
    /**
     * A pixel counts as document only when it differs from the border mean by strictly more than
     * this; with a border mean of 200, levels 160 to 240 are background.
     */
    private const val BACKGROUND_DISTANCE = 40
    private const val ID1_INCHES = 3.370f
    private const val ID3_INCHES = 4.921f
    private const val MRZ_SHARE = 0.22f

    /** Luminance (0..255) of a bitmap scaled so its long side is at most maxSide. */
    private class Gray(bitmap: Bitmap, maxSide: Int) {
        val scale = min(1f, maxSide.toFloat() / max(bitmap.width, bitmap.height))
        /**
         * Rounding is floored at 1, so an extreme 20000 by 1 strip still gives a copy 1 pixel high
         * instead of 0.
         */
        val width = max(1, (bitmap.width * scale).roundToInt())
        val height = max(1, (bitmap.height * scale).roundToInt())
        val values = IntArray(width * height)

        init {
            val scaled = if (scale < 1f) Bitmap.createScaledBitmap(bitmap, width, height, true) else bitmap
            scaled.getPixels(values, 0, width, 0, 0, width, height)
            for (i in values.indices) {
                val c = values[i]
                // The integer weights sum to 1000, so white stays 255 and every value stays in
                // 0..255, which the 256-bin histograms rely on.
                values[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000
            }
        }

        fun at(x: Int, y: Int) = values[y * width + x]
    }

    fun getCvmlVersion(): String = "norrilin-bitmap-1.0"

    fun detect(data: DetectData): Image {
        val image = Image()
        val box = findDocument(data.image)
        if (box == null) {
            image.error = Error(ErrorCodes.ERROR_CouldNotCrop, ErrorDescriptions.ERROR_DESC_CouldNotCrop)
            return image
        }
        describe(image, box)
        return image
    }

    fun crop(data: CroppingData?, mode: ProcessingMode): Image {
        val source = data?.image
        val box = source?.let { findDocument(it) }
        if (source == null || box == null) {
            return Image().apply { error = Error(ErrorCodes.ERROR_CouldNotCrop, ErrorDescriptions.ERROR_DESC_CouldNotCrop) }
        }
        val image = Image()
        describe(image, box)
        // The box is already in source pixels, capped at the bitmap size, and its right edge
        // always exceeds its left, so the sub-bitmap has a positive size.
        val cropped = Bitmap.createBitmap(source, box[0], box[1], box[2] - box[0], box[3] - box[1])
        @Suppress("DEPRECATION")
        image.image = NorrilinDocumentUploadHelper.scaleImage(cropped, mode)
        return image
    }

    fun cropDetailed(data: CroppingData?, mode: ProcessingMode): Pair<Image, Long> = timed { crop(data, mode) }

    fun detectMrz(data: DetectData): Image {
        val image = detect(data)
        val points = image.points ?: return image
        // points[0] is the top-left corner and points[3] the bottom-left corner from describe. For
        // a document from y 100 to 1000, the band starts at 1000 - round(900 x 0.22) = 802.
        val top = points[3].y - ((points[3].y - points[0].y) * MRZ_SHARE).roundToInt()
        image.points = arrayOf(Point(points[0].x, top), Point(points[1].x, top), points[2], points[3])
        return image
    }

    /** Crops the MRZ band given by image's points, or found in the frame when there are none. */
    fun cropMrz(data: DetectData, image: Image?): Image {
        // Given points are reused only when there are exactly four; otherwise, or when image is
        // null, detectMrz runs again on the same frame.
        val band = image?.points?.takeIf { it.size == 4 } ?: detectMrz(data).points
        val result = Image()
        if (band == null) {
            result.error = Error(ErrorCodes.ERROR_CouldNotCrop, ErrorDescriptions.ERROR_DESC_CouldNotCrop)
            return result
        }
        // Clamping keeps left and top inside the frame and keeps right and bottom at least one
        // past them, so points outside the bitmap or a collapsed band still give a crop of at
        // least 1 by 1.
        val left = band.minOf { it.x }.coerceIn(0, data.image.width - 1)
        val top = band.minOf { it.y }.coerceIn(0, data.image.height - 1)
        val right = band.maxOf { it.x }.coerceIn(left + 1, data.image.width)
        val bottom = band.maxOf { it.y }.coerceIn(top + 1, data.image.height)
        result.image = Bitmap.createBitmap(data.image, left, top, right - left, bottom - top)
        result.points = band
        return result
    }

    /** Black where a pixel is darker than the frame's mean luminance, white elsewhere. */
    fun threshold(bitmap: Bitmap?): Bitmap {
        requireNotNull(bitmap) { "No image to threshold" }
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val lum = IntArray(pixels.size) { (Color.red(pixels[it]) * 299 + Color.green(pixels[it]) * 587 + Color.blue(pixels[it]) * 114) / 1000 }
        // This is the integer mean over the full-resolution frame. On a frame of one flat colour
        // no pixel is strictly below it, so the output is all white.
        val mean = if (lum.isEmpty()) 0 else (lum.sumOf { it.toLong() } / lum.size).toInt()
        for (i in pixels.indices) pixels[i] = if (lum[i] < mean) Color.BLACK else Color.WHITE
        return Bitmap.createBitmap(pixels, bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    }

    fun resize(bitmap: Bitmap, targetWidth: Int): Bitmap? {
        if (targetWidth <= 0 || bitmap.width <= 0) return null
        // Height follows the width ratio by integer division and is at least 1: resizing 3000 by
        // 2000 to width 1000 gives 2000 x 1000 / 3000 = 666.
        val height = max(1, bitmap.height * targetWidth / bitmap.width)
        return Bitmap.createScaledBitmap(bitmap, targetWidth, height, true)
    }

    /**
     * Steepest edges (99.5th percentile of the pixel-to-pixel step) over the contrast (1st to 99th
     * percentile of luminance): a sharp edge steps its whole contrast within a pixel or two.
     */
    fun sharpnessScore(bitmap: Bitmap?): Int {
        val gray = Gray(bitmap ?: return 0, ANALYSIS_SIDE)
        val levels = IntArray(256)
        gray.values.forEach { levels[it]++ }
        val contrast = percentile(levels, 0.99) - percentile(levels, 0.01)
        // Below 16 levels of contrast the frame counts as featureless and scores 0, which also
        // avoids dividing by a tiny range.
        if (contrast < 16) return 0
        val steps = IntArray(256)
        for (y in 0 until gray.height - 1) for (x in 0 until gray.width - 1) {
            val v = gray.at(x, y)
            steps[max(abs(gray.at(x + 1, y) - v), abs(gray.at(x, y + 1) - v))]++
        }
        // A step of half the contrast already scores 100: with contrast 160 and a
        // 99.5th-percentile step of 40, the score is 40 x 200 / 160 = 50.
        return min(100, (percentile(steps, 0.995) * 200f / contrast).roundToInt())
    }

    fun sharpnessScoreDetailed(bitmap: Bitmap?): Pair<Int, Long> = timed { sharpnessScore(bitmap) }

    /** 100 less a point per tenth of a percent of blown-out (luminance 250 and over) pixels. */
    fun glareScore(bitmap: Bitmap?): Int {
        val gray = Gray(bitmap ?: return 0, ANALYSIS_SIDE)
        val blown = gray.values.count { it >= 250 }
        // Example: 15729 blown pixels out of 1024 x 768 = 786432 is 2%, or 20 tenths of a percent,
        // which gives 80. At 10% or more blown the score is 0.
        return max(0, 100 - (blown * 1000f / gray.values.size).roundToInt())
    }

    fun glareScoreDetailed(bitmap: Bitmap?): Pair<Int, Long> = timed { glareScore(bitmap) }

    /**
     * Raw: pixels per ten thousand where the horizontal step reverses at once with both steps
     * over 8 levels (a pattern finer than the camera resolves); normalized: raw as a 0..100 share.
     */
    fun moireScore(bitmap: Bitmap?): Pair<Int, Int> {
        val gray = Gray(bitmap ?: return Pair(0, 0), ANALYSIS_SIDE)
        var count = 0
        for (y in 0 until gray.height) for (x in 1 until gray.width - 1) {
            val left = gray.at(x, y) - gray.at(x - 1, y)
            val right = gray.at(x + 1, y) - gray.at(x, y)
            // This catches a single-pixel spike or dip, a rise of more than 8 then a fall of more
            // than 8 or the reverse. A plain edge moves the same way on both sides and is not
            // counted.
            if (abs(left) > 8 && abs(right) > 8 && (left > 0) != (right > 0)) count++
        }
        val raw = (count * 10000L / gray.values.size).toInt()
        // The first value is raw / 100 by integer division, capped at 100, so raw 100 gives 1 and
        // raw 99 gives 0. The second value is raw itself, which divides by all pixels, edge
        // columns included.
        return Pair(min(100, raw / 100), raw)
    }

    fun moireScoreDetailed(bitmap: Bitmap?): Pair<Pair<Int, Int>, Long> = timed { moireScore(bitmap) }

    /**
     * Bounds [left, top, right, bottom] in the bitmap's pixels of the area that differs from the
     * border's mean luminance by more than BACKGROUND_DISTANCE; null when that area covers less
     * than a tenth of the frame.
     */
    private fun findDocument(bitmap: Bitmap): IntArray? {
        val gray = Gray(bitmap, ANALYSIS_SIDE)
        val w = gray.width
        val h = gray.height
        var borderSum = 0L
        var borderCount = 0
        for (x in 0 until w) { borderSum += gray.at(x, 0) + gray.at(x, h - 1); borderCount += 2 }
        for (y in 0 until h) { borderSum += gray.at(0, y) + gray.at(w - 1, y); borderCount += 2 }
        val background = (borderSum / borderCount).toInt()
        val rows = IntArray(h)
        val columns = IntArray(w)
        for (y in 0 until h) for (x in 0 until w) {
            if (abs(gray.at(x, y) - background) > BACKGROUND_DISTANCE) { rows[y]++; columns[x]++ }
        }
        // A row belongs to the document once more than a twentieth of the width differs from the
        // background; on a 1024-wide copy that means 52 or more pixels.
        val top = rows.indexOfFirst { it > w / 20 }
        val bottom = rows.indexOfLast { it > w / 20 }
        val left = columns.indexOfFirst { it > h / 20 }
        val right = columns.indexOfLast { it > h / 20 }
        // Boxes under a tenth of the copy's area are rejected; on 1024 by 768 that is anything
        // below 78643 pixels, such as 300 by 250.
        if (top < 0 || left < 0 || (bottom - top + 1) * (right - left + 1) < w * h / 10) return null
        // Dividing by scale maps back to source pixels: left and top truncate, while the exclusive
        // right and bottom round and are capped. For example, right 900 at scale 1024/4032 becomes
        // round(901 x 4032 / 1024) = 3548.
        val s = gray.scale
        return intArrayOf(
            (left / s).toInt(), (top / s).toInt(),
            min(bitmap.width, ((right + 1) / s).roundToInt()), min(bitmap.height, ((bottom + 1) / s).roundToInt())
        )
    }

    /** Corners clockwise from top left, aspect ratio, passport size and dpi of the document. */
    private fun describe(image: Image, box: IntArray) {
        val width = box[2] - box[0]
        val height = box[3] - box[1]
        image.points = arrayOf(Point(box[0], box[1]), Point(box[2], box[1]), Point(box[2], box[3]), Point(box[0], box[3]))
        image.aspectRatio = CardDetectorHelper.caculateAspectRatio(width, height)
        image.isPassport = CardDetectorHelper.isLargeDocument(image.aspectRatio)
        // The expected ratio is about 1.420 for a passport page and about 1.586 for a card.
        val expected = if (image.isPassport) 125f / 88f else 85.60f / 53.98f
        // The tolerance is 0.1 either way, so a card measured at 1.50 passes and one at 1.48
        // fails.
        image.isCorrectAspectRatio = abs(image.aspectRatio - expected) < 0.1f
        // Dpi is the long pixel side over the long inch side: a card box 1700 pixels wide gives
        // 1700 / 3.370 ≈ 504.
        image.dpi = (max(width, height) / if (image.isPassport) ID3_INCHES else ID1_INCHES).roundToInt()
    }

    private fun percentile(histogram: IntArray, share: Double): Int {
        val target = histogram.sum() * share
        var seen = 0L
        for (i in histogram.indices) {
            seen += histogram[i]
            // Returns the first bin whose running total reaches share of all entries; an all-zero
            // histogram returns 0 at once.
            if (seen >= target) return i
        }
        return histogram.size - 1
    }

    /**
     * elapsedRealtime is monotonic, so changes to the wall clock do not skew the measured
     * milliseconds.
     */
    private fun <T> timed(block: () -> T): Pair<T, Long> {
        val start = SystemClock.elapsedRealtime()
        val result = block()
        return Pair(result, SystemClock.elapsedRealtime() - start)
    }
}
