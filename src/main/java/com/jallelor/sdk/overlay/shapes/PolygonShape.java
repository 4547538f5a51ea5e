/*
 * Polygon shape built from a "points" array of [x, y] pairs; its bounds are not read from JSON but
 * computed as the axis-aligned box around those points, with angle 0, and handed to StrokedShape.
 */
package com.jallelor.sdk.overlay.shapes;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolygonShape extends StrokedShape {
    private List<PointF> points;

    // Axis-aligned bounding box of the polygon's points
    private static Bounds boundsOf(List<PointF> points) {
        // Min and max start from the first point, so an empty list throws
        // IndexOutOfBoundsException; e.g. points (1,5), (4,2), (3,7) give Bounds(1, 2, 3, 5, 0).
        float minX = points.get(0).x;
        float maxX = minX;
        float minY = points.get(0).y;
        float maxY = minY;
        for (PointF p : points) {
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
        }
        return new Bounds(minX, minY, maxX - minX, maxY - minY, 0.0f);
    }

    public List<PointF> getPoints() {
        return Collections.unmodifiableList(this.points);
    }

    private static List<PointF> parsePoints(JSONObject serialised, String attributeName) throws JSONException {
        List<PointF> points = new ArrayList<>();
        JSONArray pointArray = serialised.getJSONArray(attributeName);
        for (int i = 0; i < pointArray.length(); i++) {
            // A missing coordinate defaults to 0, so the pair [4] becomes the point (4, 0).
            points.add(new PointF((float) pointArray.optJSONArray(i).optDouble(0, 0.0d), (float) pointArray.optJSONArray(i).optDouble(1, 0.0d)));
        }
        return points;
    }

    public PolygonShape(JSONObject serialisedShape) throws JSONException {
        // The points are parsed once for the bounds and again for the field because super must run
        // first; both parses read the same array and give equal lists.
        super(boundsOf(parsePoints(serialisedShape, "points")), serialisedShape);
        this.points = parsePoints(serialisedShape, "points");
    }
}
