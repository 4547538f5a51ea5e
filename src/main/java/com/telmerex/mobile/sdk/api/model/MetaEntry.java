/*
 * Parses one metadata entry: a value payload, an optional system parameter and an optional custom
 * parameter name. When the system parameter name matches a SystemParam constant, the entry is
 * checked so that the payload holds exactly one value of the type that parameter needs, and a
 * mismatch fails the whole parse. Unrecognized system names are ignored and leave the system
 * parameter null.
 */
package com.telmerex.mobile.sdk.api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that allows to store information about metadata
 */
public class MetaEntry {

    private SystemParam systemParam;
    private String customParamName;
    private MetaPayload value;

    public SystemParam getSystemParam() {
        return systemParam;
    }

    public void setSystemParam(SystemParam systemParam) {
        this.systemParam = systemParam;
    }

    public String getCustomParamName() {
        return customParamName;
    }

    public void setCustomParamName(String customParamName) {
        this.customParamName = customParamName;
    }

    public MetaPayload getValue() {
        return value;
    }

    public void setValue(MetaPayload value) {
        this.value = value;
    }

    public static MetaEntry fromJson(JSONObject jsonObject) throws JSONException {

        MetaEntry metaEntry = new MetaEntry();

        // Without a value key the entry gets an empty payload, which fails validation if a known
        // system parameter is also given.
        if (jsonObject.has("value")) {
            metaEntry.setValue(MetaPayload.fromJson(jsonObject.getJSONObject("value")));
        }
        else {
            // No value given: keep an empty payload
            metaEntry.setValue(new MetaPayload());
        }

        // Names that are not SystemParam constants pass without error, leaving systemParam null.
        if (jsonObject.has("systemParamName") && isSystemParamName(jsonObject.getString("systemParamName"))) {

            metaEntry.setSystemParam(SystemParam.valueOf(jsonObject.getString("systemParamName")));

            if (!metaEntry.isValid()) {
                throw new JSONException("Invalid value type for system param " + metaEntry.getSystemParam().name());
            }
        }

        if (jsonObject.has("customParamName")) {
            metaEntry.setCustomParamName(jsonObject.getString("customParamName"));
        }

        return metaEntry;
    }

    /**
     * Tests a name by letting valueOf throw; a null or unknown name, such as foo, returns false.
     */
    private static boolean isSystemParamName(String name) {

        try {
            SystemParam.valueOf(name);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Each parameter needs one kind of value: text for displayName and description, base64 for
     * icon, and a long for vcp and both RF interface flags. For example, vcp with only stringValue
     * set passes the single-value check but has no long, so this returns false and fromJson
     * throws.
     */
    private boolean isValid() throws JSONException {


        if (this.systemParam == null) {

            // The SDK doesn't understand the meta payload.
            return false;
        }

        if (this.value == null || !this.value.hasSingleValue()) {

            // Only one value is allowed
            return false;
        }

        switch (this.systemParam) {
            case displayName:

                if (this.value.getStringValue() == null) {return false;}
                return true;

            case icon:

                if (this.value.getBase64BinaryValue() == null) {return false;}
                return true;

            case description:

                if (this.value.getStringValue() == null) {return false;}
                return true;

            case vcp:

                if (this.value.getLongValue() == null) {return false;}
                return true;

            case rfInterfaceBleEnabled:

                if (this.value.getLongValue() == null) {return false;}
                return true;

            case rfInterfaceHceEnabled:

                if (this.value.getLongValue() == null) {return false;}
                return true;

            default:
                break;
        }

        return false;
    }
}
