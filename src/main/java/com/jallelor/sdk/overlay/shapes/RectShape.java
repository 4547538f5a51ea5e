/*
 * Rectangle with JSON-read bounds plus the stroke and fill data StrokedShape parses.
 */
package com.jallelor.sdk.overlay.shapes;

import org.json.JSONException;
import org.json.JSONObject;

public class RectShape extends StrokedShape {
    public RectShape(JSONObject serialisedShape) throws JSONException {
        super(serialisedShape);
    }
}
