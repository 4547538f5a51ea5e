/*
 * Text shape carrying a string, font size and font colour alongside bounds read from the same JSON
 * object.
 */
package com.jallelor.sdk.overlay.shapes;

import com.jallelor.sdk.json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class TextShape extends Shape {
    private int fontColour;
    private float fontSize;
    private String text;

    public float getFontSize() {
        return this.fontSize;
    }

    public int getFontColour() {
        return this.fontColour;
    }

    public String getText() {
        return this.text;
    }

    public TextShape(JSONObject serialisedShape) throws JSONException {
        super(serialisedShape);
        // optString means a missing "c" key does not throw, unlike font_colour, whose array must
        // be present.
        this.text = serialisedShape.optString("c");
        this.fontSize = JsonParser.getFloat(serialisedShape, "font_size");
        this.fontColour = JsonParser.getColour(serialisedShape.getJSONArray("font_colour"));
    }
}
