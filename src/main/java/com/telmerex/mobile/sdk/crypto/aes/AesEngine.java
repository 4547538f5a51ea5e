/*
 * Wraps JCE AES-128 around a single key loaded by setKey, offering ECB and CBC without padding,
 * plus a CMAC held in a separate CmacEngine with its own key. Every block operation first checks
 * that the input is a non-empty multiple of 16 bytes and re-initializes its Cipher, so no chaining
 * carries over between calls and callers pass the IV each time. initCmac sets up the CMAC once;
 * after that, startCmac restarts it with a new IV, updateCmac feeds it and finishCmac closes it.
 * Library failures are rethrown as CryptoException with a short message.
 */
package com.telmerex.mobile.sdk.crypto.aes;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesEngine {
    /**
     * Shared by all instances; the static randomBytes draws from it.
     */
    private static SecureRandom random = new SecureRandom();
    private Cipher cbcCipher;
    private CmacEngine cmac;
    private IvParameterSpec cmacIv;
    private SecretKeySpec cmacKey;
    private Cipher ecbCipher;
    /**
     * Null until setKey; every ECB or CBC call throws "No such key" before then.
     */
    private SecretKeySpec aesKey = null;

    /**
     * All three catch arms produce the same message, so an object is only returned once both
     * ciphers and the CMAC engine exist.
     */
    public AesEngine() throws CryptoException {
        this.ecbCipher = null;
        this.cbcCipher = null;
        this.cmac = null;
        this.cmacIv = null;
        this.cmacKey = null;
        try {
            this.ecbCipher = Cipher.getInstance("AES/ECB/NoPadding");
            this.cbcCipher = Cipher.getInstance("AES/CBC/NoPadding");
            this.cmac = new CmacEngine();
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("Error during Crypto Lib init", e);
        } catch (NoSuchPaddingException e) {
            throw new CryptoException("Error during Crypto Lib init", e);
        } catch (Exception e) {
            throw new CryptoException("Error during Crypto Lib init", e);
        }
    }

    /**
     * Returns true or throws, never false. (length & 15) == 0 tests for a multiple of 16: 32
     * passes, 20 fails as unaligned, and 0 passes alignment but fails the minimum size. Any other
     * algorithm is rejected.
     */
    private boolean checkAlgorithm(AlgorithmTypes.Algorithm algorithm, int length) throws CryptoException {
        if (algorithm == AlgorithmTypes.Algorithm.eAlgo_AES128) {
            if ((length & 15) == 0) {
                if (length >= 16) {
                    return true;
                }
                throw new CryptoException("Be at least as large as the minimum block size");
            }
            throw new CryptoException("Data is not block aligned");
        }
        throw new CryptoException("Not supported Algorithm");
    }

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE. The IV must be 16 bytes, and without padding the output has
     * the input's length, so its last 16 bytes are the final ciphertext block. Checks run in
     * order: key, then cipher, then alignment.
     */
    public final byte[] encryptCbc(byte[] data, byte[] iv) throws CryptoException {
        if (this.aesKey != null) {
            Cipher cipher = this.cbcCipher;
            if (cipher != null) {
                try {
                    checkAlgorithm(AlgorithmTypes.Algorithm.eAlgo_AES128, data.length);
                    cipher.init(1, this.aesKey, new IvParameterSpec(iv));
                    return cipher.doFinal(data);
                } catch (InvalidKeyException e) {
                    throw new CryptoException("Invalid key", e);
                } catch (InvalidAlgorithmParameterException e) {
                    throw new CryptoException("Wrong IV", e);
                } catch (IllegalBlockSizeException e) {
                    throw new CryptoException("Wrong Block size", e);
                } catch (BadPaddingException e) {
                    throw new CryptoException("Wrong or missing padding", e);
                }
            }
            throw new CryptoException("CBC Algorithm not ready");
        }
        throw new CryptoException("No such key");
    }

    /**
     * Returns a new array of length bytes, all set to value; used here for zero blocks.
     */
    static byte[] filledArray(int length, byte value) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = value;
        }
        return result;
    }

    private void initCmacEngine(SecretKeySpec secretKeySpec, IvParameterSpec ivParameterSpec) throws InvalidKeyException, InvalidAlgorithmParameterException {
        this.cmac.init(secretKeySpec, ivParameterSpec);
    }

    /**
     * Zero length is refused; otherwise returns length fresh bytes from the shared SecureRandom.
     */
    public static byte[] randomBytes(int length) throws CryptoException {
        if (length != 0) {
            byte[] result = new byte[length];
            try {
                random.nextBytes(result);
                return result;
            } catch (Exception e) {
                throw new CryptoException("Error during random generator", e);
            }
        }
        throw new CryptoException("Wrong length");
    }

    /**
     * Mode 2 is Cipher.DECRYPT_MODE. Works like encryptCbc but adds a catch-all arm, so any other
     * library failure also surfaces as CryptoException.
     */
    public final byte[] decryptCbc(byte[] data, byte[] iv) throws CryptoException {
        if (this.aesKey != null) {
            Cipher cipher = this.cbcCipher;
            if (cipher != null) {
                try {
                    checkAlgorithm(AlgorithmTypes.Algorithm.eAlgo_AES128, data.length);
                    cipher.init(2, this.aesKey, new IvParameterSpec(iv));
                    return cipher.doFinal(data);
                } catch (InvalidKeyException e) {
                    throw new CryptoException("Invalid key", e);
                } catch (InvalidAlgorithmParameterException e) {
                    throw new CryptoException("Wrong IV", e);
                } catch (IllegalBlockSizeException e) {
                    throw new CryptoException("Wrong block size", e);
                } catch (BadPaddingException e) {
                    throw new CryptoException("Wrong or missing padding", e);
                } catch (Exception e) {
                    throw new CryptoException("Crypt Lib Error", e);
                }
            }
            throw new CryptoException("CBC Algorithm not ready");
        }
        throw new CryptoException("No such key");
    }

    /**
     * Encrypts each 16-byte block independently under aesKey; one block in gives one block out,
     * which is how challenges and session keys are produced.
     */
    public final byte[] encryptEcb(byte[] data) throws CryptoException {
        if (this.aesKey != null) {
            Cipher cipher = this.ecbCipher;
            if (cipher != null) {
                try {
                    checkAlgorithm(AlgorithmTypes.Algorithm.eAlgo_AES128, data.length);
                    cipher.init(1, this.aesKey);
                    return cipher.doFinal(data);
                } catch (InvalidKeyException e) {
                    throw new CryptoException("Invalid key", e);
                } catch (IllegalBlockSizeException e) {
                    throw new CryptoException("Wrong Block size", e);
                } catch (BadPaddingException e) {
                    throw new CryptoException("Wrong or missing padding", e);
                } catch (IllegalStateException e) {
                    throw new CryptoException("Wrong state, not initialized for encryption or decryption", e);
                } catch (Exception e) {
                    throw new CryptoException("Crypto Lib Error", e);
                }
            }
            throw new CryptoException("ECB Algorithm not ready");
        }
        throw new CryptoException("No such key");
    }

    /**
     * Returns the 16-byte tag of everything fed since the last start or init; the engine's
     * buffered length is reset to zero.
     */
    public byte[] finishCmac() throws CryptoException {
        CmacEngine cmacEngine = this.cmac;
        if (cmacEngine != null) {
            try {
                return cmacEngine.doFinal();
            } catch (Exception e) {
                throw new CryptoException("Crypto Lib Error", e);
            }
        }
        throw new CryptoException("CMAC engine not ready");
    }

    /**
     * Stores the CMAC key and optional IV for later restarts; a null IV makes the engine start
     * from a zero block. Only 16-byte keys are accepted.
     */
    public void initCmac(byte[] key, byte[] iv) throws CryptoException {
        if (this.cmac != null) {
            if (key.length == 16) {
                try {
                    this.cmacKey = new SecretKeySpec(key, "AES");
                    if (iv == null) {
                        this.cmacIv = null;
                    } else {
                        this.cmacIv = new IvParameterSpec(iv);
                    }
                    initCmacEngine(this.cmacKey, this.cmacIv);
                    return;
                } catch (IllegalArgumentException | InvalidKeyException e) {
                    throw new CryptoException("Wrong key", e);
                } catch (Exception e) {
                    throw new CryptoException("Crypto Lib Error", e);
                }
            }
            throw new CryptoException("Wrong key length");
        }
        throw new CryptoException("CMAC engine not ready");
    }

    /**
     * Replaces the key used by all ECB and CBC calls and leaves the CMAC key alone; anything but
     * 16 bytes is rejected, so only AES-128 is possible.
     */
    public void setKey(byte[] key) throws CryptoException {
        if (key.length == 16) {
            try {
                this.aesKey = new SecretKeySpec(key, "AES");
                return;
            } catch (IllegalArgumentException e) {
                throw new CryptoException("Wrong key", e);
            } catch (Exception e) {
                throw new CryptoException("Crypto Lib Error", e);
            }
        }
        throw new CryptoException("Wrong key length");
    }

    /**
     * Reruns the CMAC setup with the key stored by initCmac and this IV, then feeds the first
     * length bytes. Before any initCmac the stored key is null, and the setup fails as "Crypto Lib
     * Error".
     */
    public void startCmac(byte[] data, int length, byte[] iv) throws CryptoException {
        CmacEngine cmacEngine = this.cmac;
        if (cmacEngine != null) {
            try {
                initCmacEngine(this.cmacKey, new IvParameterSpec(iv));
                updateCmac(data, length);
            } catch (Exception e) {
                throw new CryptoException("Crypto Lib Error", e);
            }
        } else {
            throw new CryptoException("CMAC engine not ready");
        }
    }

    /**
     * Copies exactly length bytes so the engine sees only that prefix; 40 bytes with length 32
     * feeds 32. Length 0 feeds an empty chunk, and a length past the array fails inside the try.
     */
    public void updateCmac(byte[] data, int length) throws CryptoException {
        CmacEngine cmacEngine = this.cmac;
        if (cmacEngine == null) {
            throw new CryptoException("CMAC engine not ready");
        }
        try {
            byte[] chunk = new byte[length];
            if (length > 0) {
                System.arraycopy(data, 0, chunk, 0, length);
            }
            cmacEngine.update(chunk);
        } catch (Exception e) {
            throw new CryptoException("Crypto Lib Error", e);
        }
    }

    /**
     * XORs other into target in place and returns target itself. If the lengths differ or are not
     * 16, it returns a new empty array and leaves target untouched.
     */
    static byte[] xorBlocks(byte[] target, byte[] other) {
        if (target.length != other.length) {
            return new byte[0];
        }
        if (target.length != 16) {
            return new byte[0];
        }
        target[0] = (byte) (target[0] ^ other[0]);
        target[1] = (byte) (target[1] ^ other[1]);
        target[2] = (byte) (target[2] ^ other[2]);
        target[3] = (byte) (target[3] ^ other[3]);
        target[4] = (byte) (target[4] ^ other[4]);
        target[5] = (byte) (target[5] ^ other[5]);
        target[6] = (byte) (target[6] ^ other[6]);
        target[7] = (byte) (target[7] ^ other[7]);
        target[8] = (byte) (target[8] ^ other[8]);
        target[9] = (byte) (target[9] ^ other[9]);
        target[10] = (byte) (target[10] ^ other[10]);
        target[11] = (byte) (target[11] ^ other[11]);
        target[12] = (byte) (target[12] ^ other[12]);
        target[13] = (byte) (target[13] ^ other[13]);
        target[14] = (byte) (target[14] ^ other[14]);
        target[15] = (byte) (target[15] ^ other[15]);
        return target;
    }
}
