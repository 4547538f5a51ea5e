/*
 * Draws an overlay rectangle whose pixel bounds are scaled once, at construction, from the
 * source's normalized position and size. Each draw rotates around the exact centre, then strokes
 * and fills with the source's current width and colours, restoring the canvas afterwards.
 */
package com.jallelor.sdk.ui.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.jallelor.sdk.overlay.shapes.RectShape;

class RectangleShape extends Shape {
    private Rect bounds;
    private RectShape source;

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // exactCenterX and exactCenterY keep the half pixel for odd sizes; for example, left 0 and
        // right 101 pivot at 50.5 rather than 50.
        canvas.rotate(this.source.getBounds().getAngle(), this.bounds.exactCenterX(), this.bounds.exactCenterY());
        this.paint.setStrokeWidth(this.source.getStrokeWidth());
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(this.source.getStrokeColour());
        canvas.drawRect(this.bounds, this.paint);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.source.getFillColour());
        canvas.drawRect(this.bounds, this.paint);
        canvas.restore();
    }

    RectangleShape(RectShape rectShape, int width, int height) {
        super(width, height);
        this.source = rectShape;
        Point origin = scalePoint(rectShape.getBounds().getX(), rectShape.getBounds().getY());
        Point size = scalePoint(rectShape.getBounds().getWidth(), rectShape.getBounds().getHeight());
        // Width and height are scaled separately and added to the origin. For example, on a 1000
        // by 500 canvas, x 0.1 and width 0.2 give left 100 and right 300.
        this.bounds = new Rect(origin.x, origin.y, origin.x + size.x, origin.y + size.y);
    }
}
