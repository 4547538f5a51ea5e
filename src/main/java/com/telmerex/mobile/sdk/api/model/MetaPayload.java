/*
 * Carries one metadata value as a string, a long or a base64 binary string; fromJson fills
 * whichever fields are present and rejects payloads that set more than one.
 */
package com.telmerex.mobile.sdk.api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payload object for each metadata specified as parameter value pair
 */
public class MetaPayload {
    private String stringValue;
    private Long longValue;
    private String base64BinaryValue;

    public String getBase64BinaryValue() {
        return base64BinaryValue;
    }
    public void setBase64BinaryValue(String value) {
        this.base64BinaryValue = value;
    }

    public Long getLongValue() {
        return longValue;
    }

    public void setLongValue(Long value) {
        this.longValue = value;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String value) {
        this.stringValue = value;
    }

    /**
     * Counts the non-null fields and requires exactly one, so an empty payload returns false, as
     * does one with two fields set.
     */
    public boolean hasSingleValue() {

        int valueCount = 0;

        if (longValue != null) {
            valueCount++;
        }

        if (stringValue != null) {
            valueCount++;
        }

        if (base64BinaryValue != null) {
            valueCount++;
        }

        return valueCount == 1;
    }

    /**
     * Same count as hasSingleValue, but true only for two or three fields, so an empty payload
     * passes.
     */
    private boolean hasMultipleValues() {

        int valueCount = 0;

        if (longValue != null) {
            valueCount++;
        }

        if (stringValue != null) {
            valueCount++;
        }

        if (base64BinaryValue != null) {
            valueCount++;
        }

        return valueCount > 1;
    }

    /**
     * For example, stringValue plus longValue gives a count of two and throws, while an object
     * with none of the keys returns an empty payload, which MetaEntry later treats as invalid for
     * a system parameter.
     */
    public static MetaPayload fromJson(JSONObject json) throws JSONException {
        MetaPayload metaPayload = new MetaPayload();

        if (json.has("stringValue")) {
            metaPayload.setStringValue(json.getString("stringValue"));
        }

        if (json.has("longValue")) {
            metaPayload.setLongValue(json.getLong("longValue"));
        }

        if (json.has("base64BinaryValue")) {
            metaPayload.setBase64BinaryValue(json.getString("base64BinaryValue"));
        }

        if (metaPayload.hasMultipleValues()) {

           throw new JSONException("Multiple values set!");
        }

        return metaPayload;
    }

}
