/*
 * Draws an overlay image into a rectangle computed once, at construction, from the source's
 * normalized bounds and the canvas size. Each draw rotates the canvas by the source's current
 * angle around the rectangle's centre and stretches the whole bitmap to fit. The bitmap is skipped
 * when the source has none.
 */
package com.jallelor.sdk.ui.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

class ImageShape extends Shape {
    private Rect bounds;
    private com.jallelor.sdk.overlay.shapes.ImageShape source;

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(this.source.getBounds().getAngle(), this.bounds.centerX(), this.bounds.centerY());
        Bitmap bitmap = this.source.getBitmap();
        if (bitmap != null) {
            // A null source rectangle means the entire bitmap is scaled into bounds.
            canvas.drawBitmap(bitmap, (Rect) null, this.bounds, this.paint);
        }
        canvas.restore();
    }

    public ImageShape(com.jallelor.sdk.overlay.shapes.ImageShape imageShape, int width, int height) {
        super(width, height);
        this.source = imageShape;
        Point origin = scalePoint(imageShape.getBounds().getX(), imageShape.getBounds().getY());
        Point size = scalePoint(imageShape.getBounds().getWidth(), imageShape.getBounds().getHeight());
        this.bounds = new Rect(origin.x, origin.y, origin.x + size.x, origin.y + size.y);
    }
}
