/*
 * Wraps a JSON array of document field objects as a list of DocumentField, one per element, in
 * order.
 */
package com.norrilin.acuantdocumentprocessing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Fields
{
    public ArrayList<DocumentField> dataFieldReferences;

    private Fields()
    {
    }

    /**
     * Returns null for a null or empty array. A non-object element stops the loop, keeping the
     * entries already added.
     */
    public static Fields initWithJsonArray(JSONArray jArray)
    {
        if (jArray != null)
        {
            if (jArray.length() > 0)
            {
                Fields fields = new Fields();
                try
                {
                    fields.dataFieldReferences = new ArrayList<>();
                    for (int i = 0; i < jArray.length(); i++)
                    {

                        DocumentField documentField = DocumentField.initWithJsonObject(jArray.getJSONObject(i));
                        fields.dataFieldReferences.add(documentField);
                    }
                } catch (JSONException ignore)
                {
                }

                return fields;
            }
        }
        return null;
    }

}
