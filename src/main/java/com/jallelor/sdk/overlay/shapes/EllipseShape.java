/*
 * Ellipse with JSON-read bounds plus the stroke and fill data StrokedShape parses.
 */
package com.jallelor.sdk.overlay.shapes;

import org.json.JSONException;
import org.json.JSONObject;

public class EllipseShape extends StrokedShape {
    public EllipseShape(JSONObject serialisedShape) throws JSONException {
        super(serialisedShape);
    }
}
