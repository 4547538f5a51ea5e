/*
 * Answers ServerConnector requests by looking up the key in the bound SdkCore.
 */
package com.telmerex.mobile.sdk.backend.impl.adapter;

import com.telmerex.mobile.sdk.api.service.ServerConnector;
import com.telmerex.mobile.sdk.core.SdkCore;
import com.telmerex.mobile.sdk.core.SdkException;
import com.telmerex.mobile.sdk.core2.StatusException;

/**
 * Internal adapter class for various callbacks
 */
public class TextDecoderAdapter implements ServerConnector {
    private SdkCore core;

    public TextDecoderAdapter(SdkCore core) {
        this.core = core;
    }

    public String request(String key) throws StatusException {
        try {
            // An SdkException from the lookup is rethrown as StatusException, keeping status and
            // cause.
            return core.getValueByKey(key);
        } catch (SdkException e) {
            throw new StatusException(e.getStatus(), e);
        }
    }

}
