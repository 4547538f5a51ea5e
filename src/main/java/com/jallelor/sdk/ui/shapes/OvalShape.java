/*
 * Draws an overlay ellipse as an oval whose box is scaled once, at construction, from normalized
 * bounds; the angle, stroke width and colours are read from the source on every draw. The rotation
 * happens between save and restore, so it does not carry over to later drawing on the same canvas.
 */
package com.jallelor.sdk.ui.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.jallelor.sdk.overlay.shapes.EllipseShape;

class OvalShape extends Shape {
    private RectF bounds;
    private EllipseShape source;

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(this.source.getBounds().getAngle(), this.bounds.centerX(), this.bounds.centerY());
        this.paint.setStrokeWidth(this.source.getStrokeWidth());
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(this.source.getStrokeColour());
        // The stroke is painted first and the fill second, so the fill covers the inner half of
        // the outline, which Android centres on the edge.
        canvas.drawOval(this.bounds, this.paint);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.source.getFillColour());
        canvas.drawOval(this.bounds, this.paint);
        canvas.restore();
    }

    OvalShape(EllipseShape ellipseShape, int width, int height) {
        super(width, height);
        this.source = ellipseShape;
        Point origin = scalePoint(ellipseShape.getBounds().getX(), ellipseShape.getBounds().getY());
        Point size = scalePoint(ellipseShape.getBounds().getWidth(), ellipseShape.getBounds().getHeight());
        this.bounds = new RectF(origin.x, origin.y, origin.x + size.x, origin.y + size.y);
    }
}
