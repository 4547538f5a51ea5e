/*
 * Base for overlay shapes, holding only the bounding box, either passed in ready-made or read from
 * the shape's JSON.
 */
package com.jallelor.sdk.overlay.shapes;

import org.json.JSONObject;

public abstract class Shape {
    private Bounds bounds;

    public Shape(Bounds bounds) {
        this.bounds = bounds;
    }

    public Bounds getBounds() {
        return this.bounds;
    }

    public Shape(JSONObject properties) {
        this.bounds = new Bounds(properties);
    }
}
