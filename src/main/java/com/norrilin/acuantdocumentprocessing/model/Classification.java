/*
 * Holds the classification result: mode, two change flags and the nested Type object parsed by
 * Type.initWithJsonObject.
 */
package com.norrilin.acuantdocumentprocessing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Classification
{
    public boolean orientationChanged;
    public boolean presentationChanged;

    public int mode;

    public Type type;

    private Classification(){}

    public static Classification initWithJsonObject(JSONObject jobject)
    {
        Classification classification = new Classification();

        try
        {
            // Mode is read without a has check. A missing or non-numeric Mode throws and leaves
            // the flags and type at their defaults. A missing Type object likewise leaves type
            // null.
            classification.mode = jobject.getInt("Mode");

            if (jobject.has("OrientationChanged"))
                classification.orientationChanged = jobject.getBoolean("OrientationChanged");

            if (jobject.has("PresentationChanged"))
                classification.presentationChanged = jobject.getBoolean("PresentationChanged");

            JSONObject jpko = jobject.getJSONObject("Type");
            if (jpko != null)
                classification.type = Type.initWithJsonObject(jpko);
        } catch (JSONException ignore)
        {
        }

        return classification;
    }
}
