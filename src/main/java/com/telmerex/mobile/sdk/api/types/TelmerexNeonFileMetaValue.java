/*
 * getLongValue returns a boxed Long, and base64 binary data comes back as text, not as bytes.
 */
package com.telmerex.mobile.sdk.api.types;

import com.telmerex.mobile.sdk.model.file.ValueType;

/**
 * One metadata value of a key file; which getter holds the value is told by its type.
 */
public interface TelmerexNeonFileMetaValue {
    ValueType getType();

    String getStringValue();

    Long getLongValue();

    String getBase64binaryValue();
}
