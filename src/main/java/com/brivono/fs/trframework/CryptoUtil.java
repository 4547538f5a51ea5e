/*
 * Supplies static cryptographic helpers: SHA-256 digests, an AES-driven stream cipher, AES-CBC for
 * text with optional compression, a CBC-MAC, and derivation of an initial vector and an
 * installation key. The stream cipher advances a caller-owned 16-byte state eight bytes per round.
 * The key chains a persisted random UUID, a product string and the device hardware identifier
 * through xorBytes and cbcMac. Failures are logged and returned as null instead of thrown, so
 * every caller has to test the result.
 */
package com.brivono.fs.trframework;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements cryptographic helpers used by the framework, including digests, XOR stream helpers,
 * AES block/CBC operations, CBC-MAC, and installation-scoped key material.
 */
final class CryptoUtil {
    private CryptoUtil() {
    } // Prevent this class from being instantiated.

    // +++ Digests +++

    /**
     * Computes the SHA-256 digest of some data.
     *
     * @param data The data to hash.
     * @return The digest, or null if data is null or hashing fails.
     */
    static byte[] sha256(byte[] data) {
        // Null input yields null without touching MessageDigest.
        byte[] digest = null;
        if (data != null) {
            try {
                digest = MessageDigest.getInstance("SHA-256").digest(data);
            } catch (Exception ex) {
                TrLogger.logInfoError(CryptoUtil.class, "sha256", ex);
            }
        }
        return digest;
    }

    /**
     * Encodes a string as UTF-16LE, which carries no byte order mark.
     *
     * @param s The string to encode.
     * @return The encoded bytes, or null on failure.
     */
    static byte[] unicodeBytesWithoutBom(String s) {
        byte[] result;
        try {
            // UTF-16LE writes two bytes per character, low byte first, with no byte order mark, so
            // "A" becomes 41 00. A null string throws, is logged and gives null.
            byte[] encoded = s.getBytes("UTF-16LE");
            int length = encoded.length;
            result = new byte[length];
            ByteUtil.copyBytes(encoded, 0, result, 0, length);
        } catch (Exception ex) {
            TrLogger.logInfoError(CryptoUtil.class, "unicodeBytesWithoutBom", ex);
            result = null;
        }
        return result;
    }

    /**
     * Computes the SHA-256 digest of the UTF-16LE encoding of a string.
     *
     * @param s The string to hash.
     * @return The digest, or null on failure.
     */
    static byte[] unicodeSha256(String s) {
        try {
            // A null from the encoding step passes through sha256 as null.
            return sha256(unicodeBytesWithoutBom(s));
        } catch (Exception ex) {
            TrLogger.logInfoError(CryptoUtil.class, "unicodeSha256", ex);
            return null;
        }
    }

    // +++ Event Data +++

    /**
     * Decrypts an event's data portion. The mangled timestamp is encrypted with AES (ECB mode,
     * no padding) and the first eight bytes of the result are XOR'ed with the input event.
     *
     * @param b16Key    A 16-byte encryption key.
     * @param mangledTs A 16-byte mangled timestamp.
     * @param m8InEvent An 8-byte input event. This will be XOR'ed with the result of AES'ing our
     *                  mangled timestamp.
     * @return An 8-byte decrypted event.
     */
    static byte[] decryptEventData(byte[] b16Key, byte[] mangledTs, byte[] m8InEvent) {
        // Encrypt our timestamp using AES, 128-bit, ECB mode, no padding.
        byte[] decryptedBlock = encryptEcbBlock(b16Key, mangledTs);

        // The block is key material, so its value is not logged.
        TrLogger.logDebug(CryptoUtil.class, "decryptEventData", "Decrypted Block computed");

        // Use our encrypted block to decrypt the input event.
        byte[] output = new byte[8];
        // Only the first eight bytes of the AES block are used. m8InEvent must hold at least eight
        // bytes, and mangledTs must be exactly 16 because the ECB cipher has no padding.
        for (int b = 0; b < 8; b++)
            output[b] = (byte) (m8InEvent[b] ^ decryptedBlock[b]);

        return output;
    }

    // +++ Stream Encryption/Decryption +++

    /**
     * Encrypts data with an AES-based stream cipher, eight bytes per step. The stream state is
     * updated in place.
     *
     * @param b16EncryptionKey A 16-byte AES key (128-bit). Cannot be null.
     * @param b16StreamState   A 16-byte stream state used for the encryption process and modified
     *                         by the method. Cannot be null.
     * @param m8Source         The data to encrypt. Cannot be null.
     * @param numBits          The number of bytes to encrypt; also the size of the result.
     * @return The encrypted bytes.
     */
    static byte[] streamEncrypt(byte[] b16EncryptionKey, byte[] b16StreamState, byte[] m8Source,
                                int numBits) {
        // output holds numBits bytes, the unit the doc gives, and m8Source must have at least that
        // many.
        byte[] output = new byte[numBits];
        int clockSizeBytes = b16StreamState.length;
        // iterations is the last round index, giving ceil(numBits/8) rounds. For example, 20 gives
        // 2, and rounds 0 to 2 cover 24 bytes; 16 gives 2, decremented to 1, so two rounds. 0
        // gives -1 and no rounds, leaving the state unchanged.
        int iterations = numBits / 8;
        if (numBits % 8 == 0)
            iterations--;
        // Process the data eight bytes at a time.
        for (int block = 0; block <= iterations; block++) {
            // Encrypt a copy of the current stream state.
            byte[] state = new byte[clockSizeBytes];
            ByteUtil.copyBytes(b16StreamState, 0, state, 0, clockSizeBytes);
            byte[] roundState = aesBlockEncrypt(b16EncryptionKey, state);
            // The new state is the upper half of the encrypted block followed by the cipher text.
            for (int b = 0; b < 8; b++) {
                // The state shifts by half each round: its low eight bytes take the high half of
                // the keystream block, and its high eight bytes take the cipher text. Each round's
                // keystream therefore depends on the previous output, as in 64-bit cipher
                // feedback.
                b16StreamState[b] = roundState[b + 8];
                int numBitsRemaining = numBits - (8 * block + b);
                int index = 8 * block + b;
                // Past the end of the data the feedback byte is zero, exactly as streamDecrypt
                // feeds zero, so both sides finish with the same state and can continue from it.
                if (numBitsRemaining > 0) {
                    // The cipher text byte is the source byte XOR the low half of the keystream
                    // block.
                    b16StreamState[b + 8] = (byte) (m8Source[index] ^ roundState[b]);
                    output[index] = b16StreamState[b + 8];
                } else
                    b16StreamState[b + 8] = 0;
            }
        }

        return output;
    }

    /**
     * Decrypts data with an AES-based stream cipher, eight bytes per step. The stream state is
     * updated in place.
     *
     * @param b16EncryptionKey A 16-byte AES key (128-bit). Cannot be null.
     * @param b16StreamState   A 16-byte stream state used for the decryption process and modified
     *                         by the method. Cannot be null.
     * @param m8Source         The data to decrypt. Cannot be null.
     * @param numBits          The number of bytes to decrypt; also the size of the result.
     * @return The decrypted bytes.
     */
    static byte[] streamDecrypt(byte[] b16EncryptionKey, byte[] b16StreamState, byte[] m8Source,
                                int numBits) {
        byte[] output = new byte[numBits];
        int clockSizeBytes = b16StreamState.length;
        int iterations = numBits / 8;
        if (numBits % 8 == 0)
            iterations--;
        // Process the data eight bytes at a time.
        for (int block = 0; block <= iterations; block++) {
            // Encrypt a copy of the current stream state.
            byte[] state = new byte[clockSizeBytes];
            ByteUtil.copyBytes(b16StreamState, 0, state, 0, clockSizeBytes);
            // The keystream comes from the state exactly as in streamEncrypt, so the same key and
            // starting state recover the plain text.
            byte[] roundState = aesBlockEncrypt(b16EncryptionKey, state);
            for (int b = 0; b < 8; b++) {
                int numBitsRemaining = numBits - (8 * block + b);
                int index = 8 * block + b;
                byte cipherText = 0;
                if (numBitsRemaining > 0) {
                    cipherText = m8Source[index];
                    output[index] = (byte) (roundState[b] ^ cipherText);
                }
                // Past the end of the data, zero is fed back into the state.
                b16StreamState[b] = roundState[b + 8];
                // The cipher text, not the plain text, is fed back, which keeps this state equal
                // to the encryptor's.
                b16StreamState[b + 8] = cipherText;
            }
        }

        return output;
    }

    // +++ AES +++

    /**
     * Encrypts a block with AES using the provider's default mode and padding, returning only as
     * many bytes as were passed in.
     *
     * @param m16Key   A 16-byte key. Cannot be null.
     * @param m16Input A sequence of 16 bytes. Cannot be null.
     * @return The encrypted block or null on failure.
     */
    private static byte[] aesBlockEncrypt(byte[] m16Key, byte[] m16Input) {
        try {
            SecretKeySpec key = new SecretKeySpec(m16Key, 0, m16Key.length, "AES");
            // "AES" alone leaves mode and padding to the provider. With the usual ECB and PKCS5
            // default, a 16-byte block comes back as 32 bytes, and the first 16 are the block's
            // encryption.
            Cipher encryptor = Cipher.getInstance("AES");
            encryptor.init(Cipher.ENCRYPT_MODE, key);
            // Drop the padding block from the result.
            byte[] paddedEncryptionResults = encryptor.doFinal(m16Input);
            // Truncating to the input length drops the trailing padding block.
            int validResults = m16Input.length;
            byte[] results = new byte[validResults];
            System.arraycopy(paddedEncryptionResults, 0, results, 0, validResults);
            return results;
        } catch (Exception ex) {
            TrLogger.logInfoError(CryptoUtil.class, "aesBlockEncrypt", ex);
        }
        return null;
    }

    /**
     * Encrypts some text using AES and Base64 algorithms.
     *
     * @param m16Key             The 16-byte AES encryption key.
     * @param m16InitVector      The 16-byte initial vector.
     * @param uncompressedString The string to be encrypted.
     * @param compressData       Whether or not to compress the string before encrypting it.
     * @return The encrypted text as a Base64 encoded string.
     */
    static String encryptText(byte[] m16Key, byte[] m16InitVector, String uncompressedString,
                              boolean compressData) {
        // Characters above U+00FF become '?' in Latin-1, and a null string gives null bytes.
        byte[] nsdata = StringUtil.latin1Bytes(uncompressedString);
        if (compressData)
            nsdata = Compression.compress(nsdata);
        return encryptToBase64(m16Key, m16InitVector, nsdata);
    }

    /**
     * Decrypts text from a Base64 encoded source string using AES.
     *
     * @param m16Key          The 16-byte AES encryption key.
     * @param m16InitVector   The 16-byte initial vector.
     * @param encryptedString The encrypted text encoded as a Base64 string.
     * @param uncompressData  A flag which indicates if the the data should be decompressed as
     *                        part of the decryption process.
     * @return The decrypted text or null on failure.
     */
    static String decryptBase64Text(byte[] m16Key, byte[] m16InitVector, String encryptedString,
                                    boolean uncompressData) {
        // Decodes with NO_WRAP. Malformed Base64 throws IllegalArgumentException, which is not
        // caught here.
        byte[] data = Base64.decode(encryptedString, Base64.NO_WRAP);
        return decryptToString(m16Key, m16InitVector, data, uncompressData);
    }

    /**
     * Decrypts text from an AES source.
     *
     * @param m16Key         The 16-byte AES encryption key.
     * @param m16InitVector  The 16-byte initial vector.
     * @param m8Data         The data to be decrypted.
     * @param uncompressData A flag which indicates if the the data should be decompressed as
     *                       part of the decryption process.
     * @return The decrypted text or null on failure.
     */
    static String decryptToString(byte[] m16Key, byte[] m16InitVector, byte[] m8Data,
                                  boolean uncompressData) {
        // uncompressData selects the padding: compressed data is decrypted without padding, and
        // uncompressed data has its zero padding stripped.
        byte[] m8ByteArray = decryptCbc(m16Key, m16InitVector, m8Data, !uncompressData);
        if (uncompressData)
            m8ByteArray = Compression.decompress(m8ByteArray);
        if (m8ByteArray == null) {
            return null;
        } else {
            // Each byte becomes one character, and conversion stops at the first zero byte, so
            // zero bytes left after decryption do not reach the string.
            return StringUtil.bytesToAsciiRange(m8ByteArray, 0, m8ByteArray.length);
        }
    }

    /**
     * Encrypts data using AES and encodes the result as Base64.
     *
     * @param m16Key        The 16-byte encryption key.
     * @param m16InitVector The 16-byte initial vector.
     * @param m8Data        The data to encrypt.
     * @return The encrypted data as a Base64 string.
     */
    static String encryptToBase64(byte[] m16Key, byte[] m16InitVector, byte[] m8Data) {
        byte[] cipherText = encryptCbcRaw(m16Key, m16InitVector, m8Data);
        return Base64.encodeToString(cipherText, Base64.NO_WRAP);
    }

    /**
     * Encrypts data using AES in CBC mode with zero padding. Returns the raw cipher text bytes.
     *
     * @param m16Key        The 16-byte encryption key.
     * @param m16InitVector The 16-byte initial vector.
     * @param m8Data        The data to be encrypted
     * @return The encrypted data, or null on failure.
     */
    static byte[] encryptCbcRaw(byte[] m16Key, byte[] m16InitVector, byte[] m8Data) {
        // Zero-byte padding fills the last block with zeros. On decryption all trailing zero bytes
        // are removed, including any that belonged to the data.
        return cryptZeroPadded(m16Key, m16InitVector, m8Data, Cipher.ENCRYPT_MODE);
    }

    /**
     * Decrypts data using AES in CBC mode.
     *
     * @param m16Key               The 16-byte encryption key.
     * @param m16InitVector        The 16-byte initial vector.
     * @param m8Data               The data to be decrypted.
     * @param originalIsZeroPadded Whether the source data is zero-padded; otherwise no padding
     *                             is used.
     * @return The decrypted data, or null on failure.
     */
    static byte[] decryptCbc(byte[] m16Key, byte[] m16InitVector, byte[] m8Data,
                             boolean originalIsZeroPadded) {
        if (originalIsZeroPadded)
            return cryptZeroPadded(m16Key, m16InitVector, m8Data, Cipher.DECRYPT_MODE);

        // NoPadding needs a length that is a multiple of 16; otherwise doFinal throws and aesCrypt
        // returns null.
        return aesCrypt(m16Key, m16InitVector, m8Data, Cipher.DECRYPT_MODE, "AES/CBC/NoPadding");
    }

    /**
     * Encrypts or decrypts using AES with zero padding
     *
     * @param m16Key        The 16-byte encryption key.
     * @param m16InitVector The 16-byte initial vector.
     * @param m8Data        The data to be processed.
     * @param cryptMode     Mode to specify encrypting or decrypting
     * @return The processed data, or null on failure.
     */
    private static byte[] cryptZeroPadded(byte[] m16Key, byte[] m16InitVector, byte[] m8Data, int cryptMode) {
        String algorithm = "AES/CBC/ZeroBytePadding";
        return aesCrypt(m16Key, m16InitVector, m8Data, cryptMode, algorithm);
    }

    /**
     * Encrypts or decrypts using AES with the given transformation.
     *
     * @param m16Key        The 16-byte encryption key.
     * @param m16InitVector The 16-byte initial vector.
     * @param m8Data        The data to be processed.
     * @param cryptMode     Mode to specify encrypting or decrypting
     * @param padding       The cipher transformation to be used
     * @return The processed data, or null on failure.
     */
    private static byte[] aesCrypt(byte[] m16Key, byte[] m16InitVector, byte[] m8Data, int cryptMode, String padding) {
        try {
            // A key of other than 16, 24 or 32 bytes, or an IV of other than 16 bytes, makes
            // construction or init throw, which yields null.
            SecretKeySpec key = new SecretKeySpec(m16Key, 0, m16Key.length, "AES");
            IvParameterSpec iv = new IvParameterSpec(m16InitVector, 0, m16InitVector.length);

            // padding holds the whole transformation string, not only the padding name.
            Cipher c = Cipher.getInstance(padding);
            c.init(cryptMode, key, iv);
            return c.doFinal(m8Data);
        } catch (Exception ex) {
            TrLogger.logInfoError(CryptoUtil.class, "aesCrypto", ex);
        }
        return null;
    }

    /**
     * Calculates a CBC-MAC: the last key-length bytes of the zero-padded AES-CBC encryption of
     * the data.
     * <p>
     * Note: If any of the arguments are null, null is returned.
     *
     * @param m8Data        The data to check.
     * @param m16Key        The 16-byte encryption key.
     * @param m16InitVector The 16-byte initial vector.
     * @return The checksum, as long as the key, or null if the inputs are invalid.
     */
    static byte[] cbcMac(byte[] m8Data, byte[] m16Key, byte[] m16InitVector) {
        if ((m16Key == null) || (m16InitVector == null) || (m8Data == null)) {
            TrLogger.logDebug(CryptoUtil.class, "cbcMac", " **** ALERT **** CBC-MAC assumes non nil key and initial vector!");
            return null;
        }
        // The source data has to be a multiple of the key length.
        if ((m16Key.length > 0) && (m8Data.length > 0) &&
                (m8Data.length % m16Key.length != 0)) {
            String theMsg = String.format(Locale.US, " **** ALERT **** CBC-MAC assumes input data to be non-zero and a " +
                            "multiple of the key length, key length: %d, input length: %d",
                    m16Key.length,
                    m8Data.length);
            TrLogger.logDebug(CryptoUtil.class, "cbcMac", theMsg);
            return null;
        }
        // Our key length must match our iv length.
        if (m16Key.length != m16InitVector.length) {
            String theMsg = String.format(Locale.US, " **** ALERT **** CBC-MAC assumes key length and iv length to be the same, key length: %d, iv length: %d",
                    m16Key.length,
                    m16InitVector.length);
            TrLogger.logDebug(CryptoUtil.class, "cbcMac", theMsg);
            return null;
        }
        // Encrypt with AES-CBC and return the last key-length bytes.
        byte[] cbc = encryptCbcRaw(m16Key, m16InitVector, m8Data);
        byte[] ret = new byte[m16Key.length];
        ByteUtil.copyBytes(cbc, cbc.length - ret.length, ret, 0, ret.length);
        return ret;
    }

    // +++ Installation-scoped Key and Initial Vectors +++

    /**
     * Derives a 16-byte initial vector. The server challenge is rotated by the low seven bits of
     * the byte sum of both arrays, then XOR'ed with the product salt and with a 16-byte block
     * holding two integer fields followed by the module name.
     *
     * @param m16ProductSalt     The 16-byte product salt.
     * @param m16ServerChallenge The 16-byte server challenge.
     * @param theModuleName      The module name; at most 14 bytes of it are used.
     * @return A 16-byte initial vector.
     */
    static byte[] buildIv(byte[] m16ProductSalt, byte[] m16ServerChallenge, String theModuleName) {
        // The sum adds signed bytes (-128 to 127), so it can be negative. Masking with 127 still
        // gives a rotation of 0 to 127 bits; a sum of -3, for example, gives 125.
        int shiftOffsetSum = 0;
        byte[] customPaddedUni8ModuleName = new byte[16];

        for (byte b : m16ServerChallenge)
            shiftOffsetSum += b;
        for (byte b : m16ProductSalt)
            shiftOffsetSum += b;

        byte[] rotatedM12 = ByteUtil.rotateBitsRight(m16ServerChallenge, shiftOffsetSum & 127);

        // Lay out a zero field, the module name length and then the module name.
        int offset = 0;
        // writeUnsignedByte returns the count it wrote, which advances offset. Byte 0 is zero,
        // byte 1 is the name's character count, and bytes 2 to 15 take up to 14 bytes of the name;
        // unwritten bytes stay zero.
        offset += ByteUtil.writeUnsignedByte(customPaddedUni8ModuleName, offset, 0);

        int passedInLength = theModuleName.length();
        offset += ByteUtil.writeUnsignedByte(customPaddedUni8ModuleName, offset, passedInLength);

        ByteUtil.writeString(customPaddedUni8ModuleName, offset, theModuleName, 14);

        // Every challenge byte is XORed with the salt and the layout block. The salt must
        // therefore be at least as long as the challenge, and the challenge at most 16 bytes.
        for (int c = 0; c < m16ServerChallenge.length; c++) {
            rotatedM12[c] ^= m16ProductSalt[c];
            rotatedM12[c] ^= customPaddedUni8ModuleName[c];
        }

        // The challenge must be at least 16 bytes for this copy.
        byte[] returnedInitVector = new byte[16];
        System.arraycopy(rotatedM12, 0, returnedInitVector, 0, 16);
        return returnedInitVector;
    }

    /**
     * Encrypts a single block with AES in ECB mode without padding.
     *
     * @param m16Key   The 16-byte encryption key.
     * @param keyBytes The block to encrypt.
     * @return The encrypted block, or null on failure.
     */
    private static byte[] encryptEcbBlock(byte[] m16Key, byte[] keyBytes) {
        try {
            SecretKeySpec key = new SecretKeySpec(m16Key, 0, m16Key.length, "AES/ECB/NoPadding");
            String padding = "AES/ECB/NoPadding";

            // Without padding the block must be a multiple of 16 bytes; otherwise doFinal throws
            // and null is returned.
            Cipher c = Cipher.getInstance(padding);
            c.init(Cipher.ENCRYPT_MODE, key);
            return c.doFinal(keyBytes);
        } catch (Exception ex) {
            TrLogger.logInfoError(CryptoUtil.class, "aesEncryptEcbBlock", ex);
        }

        return null;
    }

    /**
     * Derives a 16-byte key from a product salt, the installation identifier, a product GUID and
     * the device's hardware identifier, using a CBC-MAC.
     *
     * @param context              The application context (necessary to obtain the installation
     *                             and device identifiers).
     * @param productDependentGuid A product GUID combined with the hardware identifier.
     * @return A 16-byte key, or null if it could not be derived.
     */
    static byte[] buildCryptoKey(Context context, String productDependentGuid) {
        // The salt is the first 16 UTF-8 bytes of the product string. It serves as both the XOR
        // mask and the CBC-MAC key.
        byte[] m16ProductSalt = uuidToBytes(secondaryGuid(), 16);
        if (m16ProductSalt == null)
            return null;

        // The installation id bytes, the first 16 characters of the stored UUID text, are the
        // CBC-MAC IV. Clearing the app's preferences creates a new UUID and so a different key.
        byte[] m16InstallationId = uuidToBytes(installationGuid(context), 16);
        if (m16InstallationId == null)
            return null;

        // The product GUID and the hardware identifier are concatenated before UTF-8 encoding.
        byte[] codeSample = StringUtil.utf8Bytes(productDependentGuid + DeviceInfo.getHardwareId(context));
        if (codeSample == null)
            return null;

        // Combine the codeSample and m16ProductSalt by XOR.
        byte[] m8Hash = ByteUtil.xorBytes(codeSample, m16ProductSalt);

        // cbcMac returns null unless the length of m8Hash is a multiple of 16.
        return cbcMac(m8Hash, m16ProductSalt, m16InstallationId);
    }

    /**
     * @return The product GUID used for the installation key.
     */
    private static String primaryGuid() {
        return "PRIMARY_PRODUCT_GUID_PLACEHOLDER";
    }

    /**
     * @return The product salt.
     */
    private static String secondaryGuid() {
        return "SECONDARY_PRODUCT_GUID_PLACEHOLDER";
    }

    /**
     * Derives the installation-scoped key.
     *
     * @param context The application context.
     * @return A 16-byte key, or null if it could not be derived.
     */
    static byte[] installationKey(Context context) {
        return buildCryptoKey(context, primaryGuid());
    }

    /**
     * Derives the installation-scoped key of the user's password.
     */
    static byte[] installationKey(Context context, String userPassword) {
        // The password is appended to the product GUID, so each password derives a different key.
        return buildCryptoKey(context, primaryGuid() + userPassword);
    }

    /**
     * Returns the installation identifier, generating and storing a random UUID if none exists
     * yet.
     *
     * @param context The application context.
     * @return The installation identifier (or null upon error).
     */
    private static String installationGuid(Context context) {
        // The first call generates and stores a random UUID; later calls return the stored one, so
        // the value lasts as long as the app's private preferences.
        final String preferenceKey = "TRFrameworkInstallationGuid";
        String _installationGuid = null;
        try {
            final SharedPreferences prefs = context.getSharedPreferences("TRFrameworkInternalPrefs", Context.MODE_PRIVATE);
            String storedGuid = null;
            if (prefs.contains(preferenceKey))
                storedGuid = prefs.getString(preferenceKey, null);
            if (storedGuid == null) {
                // No persisted value yet, so generate and store one.
                storedGuid = UUID.randomUUID().toString();
                SharedPreferences.Editor ePrefs = prefs.edit();
                ePrefs.putString(preferenceKey, storedGuid);
                // commit writes before returning, so the value is in place before it is used to
                // build a key.
                ePrefs.commit();
            }
            _installationGuid = storedGuid;
        } catch (Exception ex) {
            // Any exception, such as from a null context, is logged and null is returned, which
            // makes buildCryptoKey return null.
            TrLogger.logInfoError(CryptoUtil.class, "installationGuid", ex);
        }

        return _installationGuid;
    }

    /**
     * Takes the first bytes of a string's UTF-8 encoding.
     *
     * @param uuidDelimitedString The input string.
     * @param length              The number of bytes to take.
     * @return The bytes, or null unless the encoding is longer than length.
     */
    private static byte[] uuidToBytes(String uuidDelimitedString, int length) {
        byte[] utf8Bytes = StringUtil.utf8Bytes(uuidDelimitedString);
        // The encoding must be strictly longer than length. A 36-character UUID string yields the
        // bytes of its first 16 characters, while a string of exactly 16 bytes yields null.
        if ((utf8Bytes != null) && (utf8Bytes.length > length)) {
            byte[] result = new byte[length];
            ByteUtil.copyBytes(utf8Bytes, 0, result, 0, length);
            return result;
        } else
            return null;
    }

    /**
     * Generates cryptographically secure random bytes.
     *
     * @param count The number of bytes.
     * @return The random bytes.
     */
    static byte[] randomBytes(int count) {
        // A new SecureRandom is created on each call.
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }
}
