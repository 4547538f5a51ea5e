/*
 * Holds the metadata of one image from a response, parsed from a JSON object by
 * initWithJSONObject.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AssureIDImage
{
    public int horizontalResolution;
    public String Id;
    public int light;
    public String mimeType;
    public int side;
    public String uri;
    /**
     * These are boxed, so an absent IsCropped or IsTampered stays null and can be told apart from
     * false. The int fields simply stay 0.
     */
    public Boolean isCropped;
    public Boolean isTampered;

    public int verticalResolution;

    private AssureIDImage()
    {
    }

    public static AssureIDImage initWithJSONObject(JSONObject jObject)
    {
        if (jObject != null)
        {
            AssureIDImage assureIDImage = new AssureIDImage();

            try
            {
                // Typed getters throw on a wrong-type value, which jumps past every later read. A
                // non-numeric Side leaves Light, both flags, Id, MimeType and Uri unset, with the
                // strings null rather than empty.
                if (jObject.has("HorizontalResolution"))
                    assureIDImage.horizontalResolution = jObject.getInt("HorizontalResolution");
                if (jObject.has("VerticalResolution"))
                    assureIDImage.verticalResolution = jObject.getInt("VerticalResolution");
                if (jObject.has("Side"))
                    assureIDImage.side = jObject.getInt("Side");
                if (jObject.has("Light"))
                    assureIDImage.light = jObject.getInt("Light");
                if (jObject.has("IsCropped"))
                    assureIDImage.isCropped = jObject.getBoolean("IsCropped");
                if (jObject.has("IsTampered"))
                    assureIDImage.isTampered = jObject.getBoolean("IsTampered");

                assureIDImage.Id = Utils.getStringValue(jObject, "Id");
                assureIDImage.mimeType = Utils.getStringValue(jObject, "MimeType");
                assureIDImage.uri = Utils.getStringValue(jObject, "Uri");
            } catch (JSONException ignore)
            {
            }

            return assureIDImage;
        }

        return null;
    }

}
