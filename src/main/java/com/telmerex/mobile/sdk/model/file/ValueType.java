package com.telmerex.mobile.sdk.model.file;

/**
 * Type of the value held by a MetaValue.
 */
public enum ValueType {
    unknownValue(0),
    stringValue(1),
    longValue(2),
    base64Value(3),
    emptyValue(4);

    private final int code;

    ValueType(int code) {
        this.code = code;
    }
}
