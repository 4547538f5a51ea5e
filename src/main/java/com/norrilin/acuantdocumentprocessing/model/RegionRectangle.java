/*
 * Same shape as RegionOfInterest but a separate type; it can only be built through the factory,
 * which reads X, Y, Width and Height.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONObject;

/**
 * The rectangle of a document element on its image, in pixels; a null object gives null.
 */
public class RegionRectangle {
    public int x;
    public int y;
    public int width;
    public int height;

    private RegionRectangle() {
    }

    public static RegionRectangle initWithJSONObject(JSONObject jObject) {
        // An absent rectangle comes through as null rather than as a zero-sized region.
        if (jObject == null) {
            return null;
        }
        RegionRectangle region = new RegionRectangle();
        region.x = Utils.getIntValue(jObject, "X");
        region.y = Utils.getIntValue(jObject, "Y");
        region.width = Utils.getIntValue(jObject, "Width");
        region.height = Utils.getIntValue(jObject, "Height");
        return region;
    }
}
