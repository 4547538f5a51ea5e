/*
 * Holds one extracted data field from a response, including its reliability and an optional region
 * of interest.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataField
{
    public boolean isImage;
    public double reliability;

    public int dataSource;
    public String description;
    public String Id;
    public String key;
    public String regionReference;
    public String type;
    public String value;

    public RegionOfInterest regionOfInterest;

    private DataField()
    {
    }

    public static DataField initWithJSONObject(JSONObject jobject)
    {
        if (jobject != null)
        {
            DataField dataField = new DataField();

            try
            {
                // Most reads go through Utils and cannot throw. Absent strings become "", absent
                // numbers 0, and an absent IsImage false.
                if (jobject.has("DataSource"))
                    dataField.dataSource = Utils.getIntValue(jobject, "DataSource");
                dataField.description = Utils.getStringValue(jobject, "Description");
                dataField.Id = Utils.getStringValue(jobject, "Id");
                if (jobject.has("IsImage"))
                    dataField.isImage = Utils.getBooleanValue(jobject, "IsImage");

                dataField.key = Utils.getStringValue(jobject, "Key");

                // getObjectValue yields null when RegionOfInterest is absent, and that null is
                // passed to RegionOfInterest.initWithJSONObject as is.
                JSONObject jObject = Utils.getObjectValue(jobject, "RegionOfInterest");
                dataField.regionOfInterest = RegionOfInterest.initWithJSONObject(jObject);

                dataField.regionReference = Utils.getStringValue(jobject, "RegionReference");

                // Reliability is the only direct getter. A non-numeric value throws and skips the
                // reads of type and value, which then stay null.
                if (jobject.has("Reliability"))
                    dataField.reliability = jobject.getDouble("Reliability");

                dataField.type = Utils.getStringValue(jobject, "Type");
                dataField.value = Utils.getStringValue(jobject, "Value");

            } catch (JSONException ignore)
            {
            }
            return dataField;
        }
        return null;
    }

}
