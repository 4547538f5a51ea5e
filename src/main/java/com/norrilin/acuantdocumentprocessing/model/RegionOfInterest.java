/*
 * The private constructor makes the static factory, which copies four integer keys from a JSON
 * object, the only way to build one.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONObject;

/**
 * Where on the document image a data field was read, in pixels; a null object gives null.
 */
public class RegionOfInterest {
    public int x;
    public int y;
    public int width;
    public int height;

    private RegionOfInterest() {
    }

    public static RegionOfInterest initWithJSONObject(JSONObject jObject) {
        // Lets callers pass an absent sub-object straight through, without checking it first.
        if (jObject == null) {
            return null;
        }
        RegionOfInterest region = new RegionOfInterest();
        region.x = Utils.getIntValue(jObject, "X");
        region.y = Utils.getIntValue(jObject, "Y");
        region.width = Utils.getIntValue(jObject, "Width");
        region.height = Utils.getIntValue(jObject, "Height");
        return region;
    }
}
