/*
 * Custom view that holds one Tile and redraws it on every onDraw. The tile's colour fills the
 * whole canvas first, then each shape description is made into a drawable sized to the view and
 * painted on top.
 */
package com.jallelor.sdk.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.jallelor.sdk.overlay.tiles.Tile;
import com.jallelor.sdk.ui.shapes.Shape;

/**
 * Shows one overlay tile: the screen lit in the tile's colour with its shapes drawn over it.
 */
public class ShapesView extends View {
    private Tile tile;

    public ShapesView(Context context) {
        super(context);
    }

    public ShapesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapes(Tile tile) {
        this.tile = tile;
        invalidate();
    }

    public Tile getShapes() {
        return tile;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tile == null) {
            return;
        }
        canvas.drawColor(tile.getColourCode());
        // The tile's shape data is named in full to avoid a clash with the imported drawable
        // Shape. A fresh drawable is made for the current width and height on each draw, and a
        // null from create is skipped.
        for (com.jallelor.sdk.overlay.shapes.Shape shape : tile.getShapes()) {
            Shape drawable = Shape.create(shape, getWidth(), getHeight());
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
