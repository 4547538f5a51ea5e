/*
 * Holds a shape's position, size and rotation angle as floats that are set only at construction,
 * either from explicit values or from a serialised JSON object.
 */
package com.jallelor.sdk.overlay.shapes;

import com.jallelor.sdk.json.JsonParser;

import org.json.JSONObject;

public class Bounds {
    private float angle;
    private float height;
    private float width;

    private float x;

    private float y;

    public float getAngle() {
        return this.angle;
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public Bounds(float x, float y, float width, float height, float angle) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.angle = angle;
    }

    /**
     * The x, y, width, height and angle keys are each optional; an absent one takes the 0 default
     * passed here, so an empty object yields a zero-sized box at the origin.
     */
    public Bounds(JSONObject serialisedShape) {
        this.x = JsonParser.optFloat(serialisedShape, "x", 0.0f);
        this.y = JsonParser.optFloat(serialisedShape, "y", 0.0f);
        this.width = JsonParser.optFloat(serialisedShape, "width", 0.0f);
        this.height = JsonParser.optFloat(serialisedShape, "height", 0.0f);
        this.angle = JsonParser.optFloat(serialisedShape, "angle", 0.0f);
    }
}
