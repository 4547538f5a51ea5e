/*
 * Strokes a rounded rectangle with the card's aspect ratio. Its size is worked out again on every
 * draw from the current bounds, so it follows whatever size the view gives it. Colour and stroke
 * width come from resources once, at construction; alpha and the colour filter change that same
 * paint.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.tornelia.icedroidplus.core.R

/**
 * Draws the outline of an ID card (ISO ID-1 proportions, 85.6 x 54 mm) centred in the bounds, so
 * the guest can line the document up with it.
 */
class DocumentBorderDrawable(context: Context) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.camera_border_green)
        strokeWidth = context.resources.getDimensionPixelSize(R.dimen.camera_border_stroke_width).toFloat()
        style = Paint.Style.STROKE
    }
    /**
     * Reused on every draw so that drawing allocates nothing.
     */
    private val frame = RectF()

    override fun draw(canvas: Canvas) {
        // Empty bounds would give a zero-size frame, so nothing is drawn until the drawable has a
        // size.
        if (bounds.isEmpty) return
        // The widest card outline that fits in 90% of the bounds.
        val maxWidth = bounds.width() * 0.9F
        val maxHeight = bounds.height() * 0.9F
        // Example: bounds of 1000 x 400 allow 900 x 360. Since 360 * 1.585 ≈ 570.7 is less than
        // 900, height is the limit, giving width ≈ 570.7 and height 360.
        val width = minOf(maxWidth, maxHeight * CARD_RATIO)
        val height = width / CARD_RATIO
        frame.set(
            bounds.exactCenterX() - width / 2, bounds.exactCenterY() - height / 2,
            bounds.exactCenterX() + width / 2, bounds.exactCenterY() + height / 2
        )
        // The corner radius scales with the card: a frame 360 px tall gets 22.5 px corners.
        val corner = height / 16
        canvas.drawRoundRect(frame, corner, corner, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    private companion object {
        const val CARD_RATIO = 85.6F / 54F
    }
}
