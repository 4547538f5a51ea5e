/*
 * Holds one document field from a response: its value, type and naming details, plus the reference
 * strings listed under DataFieldReferences.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentField
{
    /**
     * Null, not empty, when DataFieldReferences is absent or an empty array.
     */
    public ArrayList<String> dataFieldReferences;
    public boolean isImage;

    public int dataSource;
    public String description;
    public String Id;
    public String key;
    public String name;
    public String regionReference;
    public String type;
    public String value;


    private DocumentField()
    {
    }

    public static DocumentField initWithJsonObject(JSONObject jobject)
    {
        if (jobject != null)
        {
            DocumentField documentField = new DocumentField();

            try
            {
                // DataSource and IsImage use direct getters. A wrong-type value there throws and
                // skips every read after it, leaving those strings null instead of empty.
                if (jobject.has("DataSource"))
                    documentField.dataSource = jobject.getInt("DataSource");
                documentField.description = Utils.getStringValue(jobject, "Description");
                documentField.Id = Utils.getStringValue(jobject, "Id");
                if (jobject.has("IsImage"))
                    documentField.isImage = jobject.getBoolean("IsImage");
                documentField.key = Utils.getStringValue(jobject, "Key");
                documentField.name = Utils.getStringValue(jobject, "Name");
                documentField.regionReference = Utils.getStringValue(jobject, "RegionReference");
                documentField.type = Utils.getStringValue(jobject, "Type");
                documentField.value = Utils.getStringValue(jobject, "Value");

                JSONArray jArray = Utils.getArrayValue(jobject, "DataFieldReferences");
                if (jArray != null)
                {
                    if (jArray.length() > 0)
                    {
                        // The list is created only for a non-empty array. Each element is read as
                        // text in array order, and a failing element stops the loop with earlier
                        // entries kept.
                        documentField.dataFieldReferences = new ArrayList<>();
                        for (int i = 0; i < jArray.length(); i++)
                        {
                            String field = jArray.getString(i);
                            documentField.dataFieldReferences.add(field);
                        }
                    }
                }
            } catch (JSONException ignore)
            {

            }
            return documentField;
        }

        return null;
    }

}
