package com.telmerex.mobile.sdk.model.file;

import com.telmerex.mobile.sdk.api.model.MetaPayload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a single meta value, either a string value, a long value or a
 * base64 encoded binary value. The 'ValueType' tells which of the values
 * is set.
 */
public final class MetaValue {

    private String stringValue;
    private Long longValue;
    private String base64Value;

    /**
     * Package-private so the static factories in this class and package can set it directly.
     */
    ValueType type;

    /**
     * All values start non-null so equals can compare them without null checks.
     */
    public MetaValue() {
        this.stringValue = "";
        this.longValue = (long) 0;
        this.base64Value = "";
        this.type = ValueType.emptyValue;
    }

    /**
     * Create an instance of a MetaValue as a string or base64 type.
     * The value is only stored if the given value type is either set to
     * ValueType.stringValue or ValueType.base64Value.
     *
     * @param value the value to be used
     * @param type the type of the value
     */
    public MetaValue(String value, ValueType type) {

        this();
        // A type that does not match the constructor leaves every value at its default but keeps
        // the given type.
        this.type = type;

        if (this.type == ValueType.stringValue) {
            this.stringValue = value;
        }
        else if (this.type == ValueType.base64Value) {
            this.base64Value = value;
        }
    }

    /**
     * Create an instance of a MetaValue holding a long value.
     * The value is only stored if the given value type is set to
     * ValueType.longValue.
     *
     * @param value the value to be used
     * @param type the type of the value
     */
    public MetaValue(long value, ValueType type) {

        this();
        this.type = type;

        if (this.type == ValueType.longValue) {

             this.longValue = value;
        }
    }

    /**
     * Method to inspect the type of the value as provided by the
     * instance of the MetaValue class.
     *
     * @return the value type as stored in this MetaValue instance.
     */
    public ValueType getType() {
        return type;
    }

    /**
     * The base64 encoded binary value provided by this instance of the MetaValue
     * class.
     *
     * @return base64 value
     */
    public String getBase64Value() {
        return base64Value;
    }

    /**
     * The long value provided by this instance of the MetaValue
     * class.
     *
     * @return long value
     */
    public Long getLongValue() {
        return longValue;
    }

    /**
     * The string value provided by this instance of the MetaValue
     * class.
     *
     * @return string value
     */
    public String getStringValue() {
        return stringValue;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MetaValue metaValue = (MetaValue) o;

        // Type is not compared, so an empty value and a string value holding "" with other
        // defaults are equal. hashCode likewise ignores the type, keeping the two consistent.
        return this.stringValue.equals(metaValue.stringValue) &&
                this.longValue.equals(metaValue.longValue) && this.base64Value.equals(metaValue.base64Value);
    }

    @Override
    public int hashCode() {

        final int oddValue = 37;

        int result = 242905;
        result = result + (this.stringValue != null ? this.stringValue.hashCode() : 0) + 6565;
        result = result + oddValue * result + (this.longValue != null ? this.longValue.hashCode() : 0);
        result = result + oddValue * result + (this.base64Value != null ? this.base64Value.hashCode() : 0);

        return result;
    }

    /**
     * Fields are checked in the order string, long, base64 and the first non-null wins, so a
     * payload with several values keeps only one.
     */
    public static MetaValue fromPayload(MetaPayload payload) {

        MetaValue metaValue = new MetaValue();

        if (payload.getStringValue() != null)
        {
            metaValue.stringValue = payload.getStringValue();
            metaValue.type = ValueType.stringValue;
            return metaValue;
        }

        if (payload.getLongValue() != null) {

            metaValue.longValue = payload.getLongValue();
            metaValue.type = ValueType.longValue;
            return metaValue;
        }

        if (payload.getBase64BinaryValue() != null) {

            metaValue.base64Value = payload.getBase64BinaryValue();
            metaValue.type = ValueType.base64Value;
            return metaValue;
        }

        metaValue.type = ValueType.emptyValue;
        return metaValue;

    }

    /**
     * Keys are checked in the same order as fromPayload, and an object with none of them becomes
     * an empty value.
     */
    public static MetaValue fromJson(JSONObject object) throws JSONException {

        // parse meta value
        MetaValue metaValue = new MetaValue();
        // Overwritten in every branch below, so the result is never of unknown type.
        metaValue.type = ValueType.unknownValue;

        if (object.has("stringValue")) {

            metaValue.stringValue = object.getString("stringValue");
            metaValue.type = ValueType.stringValue;
        }
        else if (object.has("longValue")) {

            metaValue.longValue = object.getLong("longValue");
            metaValue.type = ValueType.longValue;
        }
        else if (object.has("base64BinaryValue")) {

            metaValue.base64Value = object.getString("base64BinaryValue");
            metaValue.type = ValueType.base64Value;
        }
        else {
            metaValue.type = ValueType.emptyValue;
        }

        return metaValue;
    }

    public static JSONObject toJson(MetaValue metaValue) throws JSONException {

        // convert meta value
        JSONObject jsonObject = new JSONObject();

        switch (metaValue.type) {
            case stringValue:
                jsonObject.put("stringValue", metaValue.getStringValue());
                break;
            case longValue:
                jsonObject.put("longValue", metaValue.getLongValue());
                break;
            case base64Value:
                jsonObject.put("base64BinaryValue", metaValue.getBase64Value());
                break;
            // Only unknown fails; an empty value becomes an empty JSON object.
            case unknownValue:
                throw new JSONException("Unknown meta value type");
            default:
                break;
        }

        return jsonObject;
    }
}
