/*
 * Adds stroke colour, fill colour and stroke width to a shape, read from the JSON keys
 * stroke_colour, fill_colour and stroke_width. Both constructors parse the same style keys and
 * differ only in where the bounds come from.
 */
package com.jallelor.sdk.overlay.shapes;

import com.jallelor.sdk.json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StrokedShape extends Shape {
    private int fillColour;
    private int strokeColour;
    private float strokeWidth;

    /**
     * Used when bounds are computed rather than read, as PolygonShape does from its points; both
     * colour keys must hold arrays, otherwise getJSONArray throws JSONException.
     */
    public StrokedShape(Bounds bounds, JSONObject properties) throws JSONException {
        super(bounds);
        this.strokeColour = JsonParser.getColour(properties.getJSONArray("stroke_colour"));
        this.fillColour = JsonParser.getColour(properties.getJSONArray("fill_colour"));
        this.strokeWidth = JsonParser.getFloat(properties, "stroke_width");
    }

    public int getStrokeColour() {
        return this.strokeColour;
    }

    public int getFillColour() {
        return this.fillColour;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    /**
     * Here the bounds come from the x, y, width, height and angle keys of the same object.
     */
    public StrokedShape(JSONObject properties) throws JSONException {
        super(properties);
        this.strokeColour = JsonParser.getColour(properties.getJSONArray("stroke_colour"));
        this.fillColour = JsonParser.getColour(properties.getJSONArray("fill_colour"));
        this.strokeWidth = JsonParser.getFloat(properties, "stroke_width");
    }
}
