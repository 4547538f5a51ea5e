/*
 * Holds a capture device's reader flags, serial number and nested type, parsed from a response
 * object.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Device
{
    public boolean hasContactlessChipReader;
    public boolean hasMagneticStripeReader;

    public String serialNumber;

    public DeviceType type;

    private Device()
    {
    }

    public static Device initWithJsonObject(JSONObject jObject)
    {
        if(jObject != null){
            Device device = new Device();

            try
            {
                // Absent flags stay false. A flag of the wrong type throws and skips serialNumber
                // and type, leaving both null.
                if (jObject.has("HasContactlessChipReader"))
                    device.hasContactlessChipReader = jObject.getBoolean("HasContactlessChipReader");
                if (jObject.has("HasMagneticStripeReader"))
                    device.hasMagneticStripeReader = jObject.getBoolean("HasMagneticStripeReader");
                device.serialNumber = Utils.getStringValue(jObject, "SerialNumber");

                // type stays null unless a Type object is present.
                JSONObject jObjectRes = Utils.getObjectValue(jObject, "Type");
                if(jObjectRes !=null){
                    device.type = DeviceType.initWithJsonObject(jObjectRes);
                }
            } catch (JSONException ignore)
            {
            }

            return device;
        }
        return null;
    }

}
