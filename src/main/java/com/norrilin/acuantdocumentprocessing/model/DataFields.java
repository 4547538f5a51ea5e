/*
 * Wraps a JSON array of data field objects as a list of DataField, one per element, in order.
 */
package com.norrilin.acuantdocumentprocessing.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DataFields
{
    public ArrayList<DataField> dataFields;

    private DataFields()
    {
    }

    /**
     * Returns null for a null or empty array. A non-object element stops the loop, keeping the
     * fields already added.
     */
    public static DataFields initWithJsonArray(JSONArray jArray)
    {
        if (jArray != null)
        {
            if (jArray.length() > 0)
            {
                DataFields dataFields = new DataFields();
                try
                {
                    dataFields.dataFields = new ArrayList<>();
                    for (int i = 0; i < jArray.length(); i++)
                    {
                        DataField dataField = DataField.initWithJSONObject(jArray.getJSONObject(i));
                        dataFields.dataFields.add(dataField);
                    }
                } catch (JSONException ignore)
                {
                }

                return dataFields;
            }
        }

        return null;
    }
}
