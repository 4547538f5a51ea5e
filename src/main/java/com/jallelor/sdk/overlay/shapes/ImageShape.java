/*
 * Image shape that reads its bounds from the JSON position keys and its bitmap from the "img" key
 * through JsonParser.
 */
package com.jallelor.sdk.overlay.shapes;

import android.graphics.Bitmap;

import com.jallelor.sdk.json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageShape extends Shape {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public ImageShape(JSONObject serialisedShape) throws JSONException {
        super(serialisedShape);
        this.bitmap = JsonParser.getBitmap(serialisedShape, "img");
    }
}
