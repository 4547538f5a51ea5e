/*
 * Holds one located element of a document: its numeric kind, identifiers, the image it refers to
 * and an optional rectangle.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONObject;

public class DocumentElement
{
    public int documentElement;
    public String Id;
    public String imageReference;
    public String key;

    public RegionRectangle rectangle;

    private DocumentElement()
    {
    }

    /**
     * All reads use Utils, so nothing throws. Absent strings become "", an absent DocumentElement
     * stays 0, and rectangle stays null unless Rectangle holds an object.
     */
    public static DocumentElement initWithJSONObject(JSONObject jObject)
    {
        if (jObject != null)
        {
            DocumentElement documentElement = new DocumentElement();

            if (jObject.has("DocumentElement"))
                documentElement.documentElement = Utils.getIntValue(jObject, "DocumentElement");
            documentElement.Id = Utils.getStringValue(jObject, "Id");
            documentElement.imageReference = Utils.getStringValue(jObject, "ImageReference");
            documentElement.key = Utils.getStringValue(jObject, "Key");

            if (jObject.has("Rectangle"))
            {
                JSONObject jObjectRes = Utils.getObjectValue(jObject, "Rectangle");
                if (jObjectRes != null)
                {
                    documentElement.rectangle = RegionRectangle.initWithJSONObject(jObjectRes);
                }
            }
            return documentElement;
        }

        return null;
    }

}
