/*
 * Parses a mobile key's hex text into bytes once and hands out copies of them.
 */
package com.oblevex.justinmobile.sdk.model;

import com.oblevex.justinmobile.obscured.HexUtils;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;

/**
 * A mobile key as the backend issues it: hex text of the binary key the lock reads.
 */
public class MobileKey {

    private final byte[] data;

    /**
     * Surrounding whitespace is trimmed before the hex is parsed. Null, empty or blank input, and
     * text that HexUtils rejects with an IllegalArgumentException, all become INVALID_KEY_ERROR.
     */
    public MobileKey(final String keyData) throws JustinException {
        if (keyData == null || keyData.trim().isEmpty()) {
            throw new JustinException(JustinException.INVALID_KEY_ERROR, "Empty mobile key");
        }
        try {
            data = HexUtils.fromHex(keyData.trim());
        } catch (IllegalArgumentException e) {
            throw new JustinException(JustinException.INVALID_KEY_ERROR, "Mobile key is not hex: " + e.getMessage());
        }
    }

    /**
     * Returns a fresh copy on each call, so changes made by a caller never reach the stored key.
     */
    public byte[] getData() {
        return data.clone();
    }
}
