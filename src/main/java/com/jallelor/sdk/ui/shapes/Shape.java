/*
 * Turns overlay shape models into drawable shapes sized for one canvas. create picks the drawable
 * subclass that matches the model's type, and each subclass converts normalized coordinates to
 * pixels through scalePoint, using the width and height passed in. Each instance has one Paint
 * shared with its subclass code, which resets the attributes it needs on every draw.
 */
package com.jallelor.sdk.ui.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.jallelor.sdk.overlay.shapes.EllipseShape;
import com.jallelor.sdk.overlay.shapes.PolygonShape;
import com.jallelor.sdk.overlay.shapes.RectShape;

public abstract class Shape {
    private int height;
    /**
     * Package-visible so subclasses can reuse a single Paint; settings from an earlier draw stay
     * on it until they are changed.
     */
    Paint paint = new Paint();
    private int width;

    public abstract void draw(Canvas canvas);

    Shape(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getWidth() {
        return this.width;
    }

    // Returns null for shape types that have no drawable counterpart
    public static Shape create(com.jallelor.sdk.overlay.shapes.Shape shape, int width, int height) {
        if (shape instanceof RectShape) {
            return new RectangleShape((RectShape) shape, width, height);
        }
        if (shape instanceof EllipseShape) {
            return new OvalShape((EllipseShape) shape, width, height);
        }
        if (shape instanceof PolygonShape) {
            return new PathShape((PolygonShape) shape, width, height);
        }
        if (shape instanceof com.jallelor.sdk.overlay.shapes.ImageShape) {
            return new ImageShape((com.jallelor.sdk.overlay.shapes.ImageShape) shape, width, height);
        }
        if (shape instanceof com.jallelor.sdk.overlay.shapes.TextShape) {
            return new TextShape((com.jallelor.sdk.overlay.shapes.TextShape) shape, width, height);
        }
        return null;
    }

    Point scalePoint(float x, float y) {
        // Multiplies normalized values by the canvas size and truncates toward zero; for example,
        // width 1080 and x 0.333 give 359 (359.64 truncated).
        return new Point((int) (this.width * x), (int) (this.height * y));
    }
}
