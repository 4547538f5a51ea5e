/*
 * Draws overlay text centred on a box scaled from the source's normalized bounds. The text and
 * font size are copied at construction, while the colour and angle are read from the source on
 * each draw. When the text is wider than the canvas width, characters are trimmed from both ends
 * so the middle part is shown.
 */
package com.jallelor.sdk.ui.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

class TextShape extends Shape {
    private Rect bounds;
    private com.jallelor.sdk.overlay.shapes.TextShape source;
    private String text;
    private float textSize;

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(this.source.getBounds().getAngle(), this.bounds.exactCenterX(), this.bounds.exactCenterY());
        this.paint.setColor(this.source.getFontColour());
        this.paint.setStrokeWidth(1.0f);
        this.paint.setTextSize(this.textSize);
        this.paint.setTextAlign(Paint.Align.CENTER);
        // Draw the middle part of the text that fits into the available width
        int breakText = this.paint.breakText(this.text, true, getWidth(), null);
        // Start offset that trims the overflow evenly; for example, 20 characters with 14 fitting
        // start at 3 and end at 17. When the overflow is odd, the extra character is dropped from
        // the end.
        int length = (this.text.length() - breakText) / 2;
        // With CENTER alignment x is the horizontal centre, but y is the baseline, so the text
        // sits above the box's vertical centre.
        canvas.drawText(this.text, length, length + breakText, this.bounds.exactCenterX(), this.bounds.exactCenterY(), this.paint);
        canvas.restore();
    }

    TextShape(com.jallelor.sdk.overlay.shapes.TextShape textShape, int width, int height) {
        super(width, height);
        this.source = textShape;
        Point origin = scalePoint(textShape.getBounds().getX(), textShape.getBounds().getY());
        Point size = scalePoint(textShape.getBounds().getWidth(), textShape.getBounds().getHeight());
        this.bounds = new Rect(origin.x, origin.y, origin.x + size.x, origin.y + size.y);
        this.text = textShape.getText();
        // The font size is used as given and is not scaled by the canvas size the way the bounds
        // are.
        this.textSize = textShape.getFontSize();
    }
}
