/*
 * Mutable state of one CMAC run: a 16-byte pending block, its fill count, and both subkeys.
 */
package com.telmerex.mobile.sdk.crypto.aes;

/**
 * Running state of one CMAC computation: the pending partial block and the two derived subkeys.
 */
final class CmacState {
    byte[] buffer = new byte[16];
    short bufferLength = 0;
    byte[] subkey1 = new byte[16];
    byte[] subkey2 = new byte[16];
}
