/*
 * Draws four L-shaped corner brackets that frame a selfie area. Each horizontal arm is a third of
 * the bounds width and each vertical arm a third of the height. Color and stroke width are read
 * from resources once, at construction. setAlpha and setColorFilter only change the shared Paint,
 * so the next draw uses them.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.tornelia.icedroidplus.core.R

class SelfieBorderDrawable(context: Context) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.camera_border_green)
        strokeWidth = context.resources.getDimensionPixelSize(R.dimen.camera_border_stroke_width).toFloat()
        style = Paint.Style.STROKE
    }

    override fun draw(canvas: Canvas) {
        // Empty bounds (zero or negative width or height) draw nothing.
        if (bounds.isEmpty) return
        // Example: bounds of 300x600 give 100px horizontal arms and 200px vertical arms. The
        // middle third of each edge is left blank.
        val strokeHorizontalLength = bounds.width() / 3F
        val strokeVerticalLength = bounds.height() / 3F

        // top left corner
        // left line
        canvas.drawLine(0F, 0F, 0F, strokeVerticalLength, paint)
        // top line
        canvas.drawLine(0F, 0F, strokeHorizontalLength, 0F, paint)

        // top right corner
        // top line
        canvas.drawLine(bounds.width() - strokeHorizontalLength, 0F, bounds.width().toFloat(), 0F, paint)
        // right line
        canvas.drawLine(bounds.width().toFloat(), 0F, bounds.width().toFloat(), strokeVerticalLength, paint)

        // bottom right corner
        // right line
        canvas.drawLine(bounds.width().toFloat(), bounds.height() - strokeVerticalLength, bounds.width().toFloat(), bounds.height().toFloat(), paint)
        // bottom line
        canvas.drawLine(bounds.width().toFloat(), bounds.height().toFloat(), bounds.width() - strokeHorizontalLength, bounds.height().toFloat(), paint)

        // bottom left corner
        // left line
        canvas.drawLine(0F, bounds.height() - strokeVerticalLength, 0F, bounds.height().toFloat(), paint)
        // bottom line
        canvas.drawLine(0F, bounds.height().toFloat(), strokeHorizontalLength, bounds.height().toFloat(), paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        // Only the corner strokes are painted and everything else stays transparent, so the
        // drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT
    }
}
