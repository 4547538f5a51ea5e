/*
 * Computes an AES-CMAC tag. init encrypts a zero block to derive two subkeys and sets the running
 * block to the given IV or to zeros. update chains full blocks through AES-ECB while always
 * holding back the newest bytes, up to one whole block, in the CmacState buffer. doFinal mixes
 * that tail with subkey1 if it is a full block, or pads it and uses subkey2, then encrypts once
 * more. Calls must come in the order init, any number of updates, then doFinal.
 */
package com.telmerex.mobile.sdk.crypto.aes;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public final class CmacEngine {
    private Cipher cipher;
    private CmacState subkeys;
    /**
     * Running chained value; null until init, and doFinal refuses to run while it is null.
     */
    private byte[] workingBlock;

    public CmacEngine() {
        this.cipher = null;
        this.subkeys = null;
        this.workingBlock = null;
    }

    /**
     * Returns the working array itself. Worked case: 5 buffered bytes XOR into positions 0 to 4,
     * position 5 gets 0x80, then subkey2 is applied; an empty message pads position 0.
     */
    byte[] doFinal() {
        if (this.workingBlock == null) {
            throw new IllegalStateException("CMAC not initialized");
        }
        if (this.subkeys.bufferLength == 16) {
            this.workingBlock = AesEngine.xorBlocks(this.workingBlock, this.subkeys.buffer);
            this.workingBlock = AesEngine.xorBlocks(this.workingBlock, this.subkeys.subkey1);
        } else {
            int i;
            for (i = 0; i < this.subkeys.bufferLength; i++) {
                this.workingBlock[i] = (byte) (this.workingBlock[i] ^ this.subkeys.buffer[i]);
            }
            // pad the incomplete last block with a single 1 bit
            this.workingBlock[i] = (byte) (this.workingBlock[i] ^ 128);
            this.workingBlock = AesEngine.xorBlocks(this.workingBlock, this.subkeys.subkey2);
        }
        try {
            this.workingBlock = this.cipher.doFinal(this.workingBlock);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            this.workingBlock = AesEngine.filledArray(16, (byte) 0);
        }
        // Only the count is reset; the working block now holds the tag, so an update without a new
        // init would chain from it.
        this.subkeys.bufferLength = 0;
        return this.workingBlock;
    }

    void init(Key key, AlgorithmParameterSpec algorithmParameterSpec) throws InvalidKeyException, InvalidAlgorithmParameterException {
        // A new CmacState per init discards earlier subkeys and buffered bytes.
        this.subkeys = new CmacState();
        if (algorithmParameterSpec != null) {
            this.workingBlock = ((IvParameterSpec) algorithmParameterSpec).getIV();
        } else {
            this.workingBlock = AesEngine.filledArray(16, (byte) 0);
        }
        try {
            this.cipher = Cipher.getInstance("AES/ECB/NoPadding");
            this.cipher.init(1, key);
            this.subkeys.bufferLength = 0;
            Arrays.fill(this.subkeys.subkey1, (byte) 0);
            try {
                // subkey1 first holds the encryption of the zero block, which the shifts below
                // turn into the first subkey.
                this.subkeys.subkey1 = this.cipher.doFinal(this.subkeys.subkey1);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                this.subkeys.subkey1 = AesEngine.filledArray(16, (byte) 0);
            }
            // first subkey: encrypted zero block shifted left by one bit, reduced with 0x87 on carry
            int carry1 = this.subkeys.subkey1[0] & 128;
            byte[] subkey1 = this.subkeys.subkey1;
            // Walking from byte 0 upward reads byte i+1 before it is shifted, so the 16 bytes move
            // as one 128-bit value; 0x01, 0x80, 0x00 becomes 0x03, 0x00, and so on.
            for (int i = 0; i < 15; i++) {
                subkey1[i] = (byte) (subkey1[i] << 1);
                if ((subkey1[i + 1] & 128) == 128) {
                    subkey1[i] = (byte) (subkey1[i] | 1);
                }
            }
            subkey1[15] = (byte) (subkey1[15] << 1);
            if (carry1 > 0) {
                subkey1[15] = (byte) (subkey1[15] ^ 135);
            }
            // second subkey: first subkey shifted the same way
            this.subkeys.subkey2 = Arrays.copyOf(this.subkeys.subkey1, this.subkeys.subkey1.length);
            // The carry is read before the loop overwrites byte 0. If byte 0 is 0xC1 the carry is
            // set, and byte 15 is XORed with 0x87 after its shift.
            int carry2 = this.subkeys.subkey2[0] & 128;
            byte[] subkey2 = this.subkeys.subkey2;
            for (int i = 0; i < 15; i++) {
                subkey2[i] = (byte) (subkey2[i] << 1);
                if ((subkey2[i + 1] & 128) == 128) {
                    subkey2[i] = (byte) (subkey2[i] | 1);
                }
            }
            subkey2[15] = (byte) (subkey2[15] << 1);
            if (carry2 > 0) {
                subkey2[15] = (byte) (subkey2[15] ^ 135);
            }
        } catch (NoSuchAlgorithmException e) {
            // A missing transformation is reported with a declared exception type.
            throw new InvalidAlgorithmParameterException();
        } catch (NoSuchPaddingException e) {
            throw new InvalidAlgorithmParameterException();
        }
    }

    void update(byte[] data) {
        processBlocks(data, data.length);
    }

    private void processBlocks(byte[] data, int length) {
        // With an empty buffer and 40 bytes, blocks at offsets 0 and 16 are encrypted, then 40 >
        // 48 fails and 8 bytes stay buffered; exactly 32 bytes encrypt one block and keep 16. With
        // 10 buffered and 10 new, 6 bytes fill the buffer and 4 remain.
        int offset = 0;
        // keep the last block buffered so doFinal can apply the subkey to it
        while (length + this.subkeys.bufferLength > offset + 16) {
            System.arraycopy(data, offset, this.subkeys.buffer, this.subkeys.bufferLength, 16 - this.subkeys.bufferLength);
            offset += 16 - this.subkeys.bufferLength;
            this.subkeys.bufferLength = (short) 0;
            this.workingBlock = AesEngine.xorBlocks(this.workingBlock, this.subkeys.buffer);
            try {
                this.workingBlock = this.cipher.doFinal(this.workingBlock);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                this.workingBlock = AesEngine.filledArray(16, (byte) 0);
            }
        }
        byte[] buffer = this.subkeys.buffer;
        short bufferLength = this.subkeys.bufferLength;
        int remaining = length - offset;
        System.arraycopy(data, offset, buffer, bufferLength, remaining);
        this.subkeys.bufferLength = (short) (this.subkeys.bufferLength + remaining);
    }
}
