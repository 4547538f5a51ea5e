/*
 * Package-private holder for three fixed 16-byte arrays that SecureStore.loadKeys combines with
 * stored values. Each must stay 16 bytes long, because mixBytes returns an empty array for any
 * other length.
 */
package com.telmerex.mobile.sdk.securestore;

final class DefaultKeys {
    static final byte[] firstKey = new byte[]{ (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};

    static final byte[] secondKey = new byte[]{ (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};

    static final byte[] zeroIv = new byte[]{ (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
}
