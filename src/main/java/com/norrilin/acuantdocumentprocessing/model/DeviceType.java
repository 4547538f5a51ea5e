/*
 * Holds a device's manufacturer, model and sensor type from a nested response object.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONObject;

public class DeviceType
{
    public int sensorType;

    public String manufacturer;
    public String model;

    private DeviceType()
    {
    }

    /**
     * Every read goes through Utils, so nothing throws here. Absent strings become "" and an
     * absent SensorType stays 0. A null object gives null.
     */
    public static DeviceType initWithJsonObject(JSONObject jObject)
    {
        if (jObject != null)
        {
            DeviceType deviceType = new DeviceType();

            deviceType.manufacturer = Utils.getStringValue(jObject, "Manufacturer");
            deviceType.model = Utils.getStringValue(jObject, "Model");

            if (jObject.has("SensorType"))
                deviceType.sensorType = Utils.getIntValue(jObject, "SensorType");

            return deviceType;
        }

        return null;
    }
}
