/*
 * Wraps JCA security failures so that cipher errors reach callers as a kind of StoreException.
 */
package com.telmerex.mobile.sdk.securestore.aes;

import com.telmerex.mobile.sdk.securestore.StoreException;

public class CipherException extends StoreException {
    public CipherException(final Throwable throwable) {
        super(throwable);
    }

}
