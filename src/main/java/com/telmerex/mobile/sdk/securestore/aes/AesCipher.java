/*
 * A pair of AES/CBC/PKCS5Padding ciphers sharing one key and IV, plus a SecureRandom. init must
 * run first to create them. setKeys then initialises both ciphers with copies of the given IV and
 * key. encrypt and decrypt each run one doFinal, which leaves the cipher ready for the next whole
 * buffer under the same key and IV.
 */
package com.telmerex.mobile.sdk.securestore.aes;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private byte[] ivBytes;
    private byte[] keyBytes;
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private SecureRandom random;

    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;

    public AesCipher(Context context) {

    }

    /**
     * Depends on init, which creates the SecureRandom.
     */
    public byte[] randomBytes(final int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);

        return bytes;
    }

    public void init() throws CipherException {
        try {
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            random = new SecureRandom();

        } catch (GeneralSecurityException ex) {
            throw new CipherException(ex);
        }
    }

    /**
     * The IV must be 16 bytes and the key a valid AES length (16, 24 or 32 bytes); otherwise
     * Cipher.init fails and the error is reported as a CipherException.
     */
    public void setKeys(final byte[] iv, final byte[] keyBytes) throws CipherException {
        // Copies mean later changes to the caller's arrays cannot alter the stored key material.
        ivBytes = iv.clone();
        this.keyBytes = keyBytes.clone();

        try {
            keySpec = new SecretKeySpec(this.keyBytes, "AES");
            ivSpec = new IvParameterSpec(ivBytes);

            decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

        } catch (GeneralSecurityException ex) {
            throw new CipherException(ex);
        }
    }

    public byte[] decrypt(final byte[] buffer) throws CipherException {
        try {
            // A wrong key or corrupted input usually ends in a padding failure, which is reported
            // as a CipherException.
            return decryptCipher.doFinal(buffer);
        } catch (GeneralSecurityException ex) {
            throw new CipherException(ex);
        }
    }

    public byte[] encrypt(final byte[] buffer) throws CipherException {
        try {
            return encryptCipher.doFinal(buffer);
        } catch (GeneralSecurityException ex) {
            throw new CipherException(ex);
        }
    }
}
