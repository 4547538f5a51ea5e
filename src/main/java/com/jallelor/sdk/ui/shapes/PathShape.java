/*
 * Draws an overlay polygon as a closed path, rebuilt on every draw from the source's current
 * normalized points and scaled to the canvas size. The canvas is rotated by the source's angle
 * around the mean of the scaled points, then the path is stroked and filled using the source's
 * width and colours. Rotation, stroke and fill happen between save and restore, so nothing carries
 * over to later drawing.
 */
package com.jallelor.sdk.ui.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;

import com.jallelor.sdk.overlay.shapes.PolygonShape;

import java.util.List;

class PathShape extends Shape {
    private PolygonShape source;

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        List<PointF> points = this.source.getPoints();
        // With no points nothing is drawn and the canvas is only saved and restored; this also
        // keeps the point count used as a divisor below from being zero.
        if (points.size() > 0) {
            Path path = new Path();
            boolean first = true;
            float sumX = 0.0f;
            float sumY = 0.0f;
            // scalePoint truncates each point to whole pixels, and the sums use those pixel
            // values. For example, a triangle at (0,0), (100,0) and (0,100) pivots at about (33.3,
            // 33.3).
            for (PointF point : points) {
                Point scaled = scalePoint(point.x, point.y);
                if (first) {
                    path.moveTo(scaled.x, scaled.y);
                    first = false;
                } else {
                    path.lineTo(scaled.x, scaled.y);
                }
                sumX += scaled.x;
                sumY += scaled.y;
            }
            // Closing the path joins the last point back to the first, so the stroke includes the
            // final edge.
            path.close();
            // Rotate around the mean of the polygon's points
            canvas.rotate(this.source.getBounds().getAngle(), sumX / points.size(), sumY / points.size());
            this.paint.setStrokeWidth(this.source.getStrokeWidth());
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(this.source.getStrokeColour());
            canvas.drawPath(path, this.paint);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.source.getFillColour());
            canvas.drawPath(path, this.paint);
        }
        canvas.restore();
    }

    public PathShape(PolygonShape polygonShape, int width, int height) {
        super(width, height);
        this.source = polygonShape;
    }
}
