/*
 * Static helpers for the core layer: building SdkStatus errors, converting between Base64, hex,
 * UTF-8 and big-endian byte arrays, SHA-256 hashing, parsing an X.509 certificate, and logging.
 * The error builders all funnel into buildError, and the Base64 helpers turn any library failure
 * into an SdkEncodingException, which encodeIpToBase64 catches and wraps again.
 */
package com.telmerex.mobile.sdk.core;

import android.util.Base64;
import android.util.Log;

import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core2.SdkException;
import com.telmerex.mobile.sdk.core2.StatusReason;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SdkUtils {

    /**
     * If cause is a SdkException, its status is reused as is, and code, errorCode and message
     * are ignored. Any other cause has its message added after a space, e.g. "Error while encode
     * to base64 null" when getMessage() returns null.
     */
    public static SdkStatus buildError(SdkStatus.Code code, int errorCode, String message, Throwable cause) {
        SdkStatus status;
        if (cause != null) {
            // The instanceof tests the core2 SdkException imported here; the core SdkException and
            // SdkEncodingException both extend it, so their statuses pass through unchanged.
            if (cause instanceof SdkException) {
                status = ((SdkException) cause).getStatus();
            } else {
                String combinedMessage = message + " " + cause.getMessage();
                status = new SdkStatus(code, new StatusReason(errorCode, combinedMessage));
            }
        } else {
            status = new SdkStatus(code, new StatusReason(errorCode, message));
        }
        return status;
    }

    public static SdkStatus buildCoreError(CoreErrorCode errorCode) {
        // Empty message and no cause, e.g. FILE_NOT_FOUND gives a CORE_ERROR status whose reason
        // is 21 with "".
        return SdkUtils.buildError(SdkStatus.Code.CORE_ERROR, errorCode.getValue(), "", null);
    }

    public static SdkStatus buildCoreErrorWithCause(CoreErrorCode errorCode, String message, Throwable cause) {
        return SdkUtils.buildError(SdkStatus.Code.CORE_ERROR, errorCode.getValue(), message, cause);
    }

    public static SdkStatus buildCoreErrorWithMessage(CoreErrorCode errorCode, String message) {
        return SdkUtils.buildCoreErrorWithCause(errorCode, message, null);
    }

    public static String encodeIpToBase64(String ipAddress) throws SdkEncodingException {
        try {
            byte[] byteArray = new byte[4];
            String[] parts = ipAddress.split("\\.");
            for (int i = 0; i < 4; i++) {
                if (i < parts.length) {
                    byteArray[i] = (byte)((Integer.parseInt(parts[i]) & 0xff));
                } else {
                    byteArray[i] = 0;
                }
            }
            return SdkUtils.encodeBase64(byteArray);
        } catch (Exception e) {
            // A non-numeric part or a null address lands here. An exception from encodeBase64 is
            // an SdkEncodingException, so buildError reuses its GENERAL_ERROR status instead of
            // making a CORE_ERROR one.
            SdkStatus status = buildCoreErrorWithCause(CoreErrorCode.GENERAL_ERROR, "Error while encode to base64", e);
            throw new SdkEncodingException(status, e);
        }
    }

    public static String toHexString(byte[] data) {
        // Null gives an empty string rather than an exception.
        if (data == null)
            return "";

        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : data) {
            // Formatter treats a Byte as unsigned 8 bits, so {0x0A, (byte) 0xFF} gives "0AFF".
            stringBuilder.append(String.format("%02X", b));
        }
        return stringBuilder.toString();
    }

    public static byte[] toUtf8Bytes(String str) {
        try {
            // The default-charset fallback runs only if UTF-8 is reported unsupported; a null str
            // throws NullPointerException either way.
            return str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException exception) {
            return str.getBytes(Charset.defaultCharset());
        }
    }

    public static void logDebug(String tag, String... strings) {
        // Parts are joined with no separator and logged at verbose level under one fixed tag:
        // logDebug("Net", "a", "b") logs "Net:ab", and a null tag drops the prefix and colon.
        StringBuilder stringBuilder = new StringBuilder();
        if (tag != null) {
            stringBuilder.append(tag);
            stringBuilder.append(":");
        }
        for (String s : strings) {
            stringBuilder.append(s);
        }
        Log.v("TELMEREX-SDK-Core", stringBuilder.toString());
    }

    public static byte[] sha256(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data);
            // data is replaced only on success; if SHA-256 is unavailable, the input array itself
            // comes back unhashed.
            data = digest.digest();
        } catch (NoSuchAlgorithmException e) {
        }
        return data;
    }

    public static Certificate parseCertificate(String val) {

        byte[] certsBuffer;
        try {
            certsBuffer = SdkUtils.decodeBase64(val);
        } catch (SdkEncodingException e) {
            // An undecodable string leaves an empty buffer, which the certificate factory then
            // rejects, so the method returns null.
            certsBuffer = new byte[0];
        }

        ByteArrayInputStream input = new ByteArrayInputStream(certsBuffer);
        CertificateFactory certFactory;
        try {
            certFactory = CertificateFactory.getInstance("X509");
            return (X509Certificate) certFactory.generateCertificate(input);
        } catch (Exception ignored) {
        }

        return null;
    }

    public static String encodeBase64(byte[] input) throws SdkEncodingException {
        try {
            return Base64.encodeToString(input, Base64.NO_WRAP);
        } catch (Exception pE) {
            // The status uses Code.GENERAL_ERROR with reason 1, not CORE_ERROR; decodeBase64 below
            // builds the same code with a decode message.
            SdkStatus status = new SdkStatus(SdkStatus.Code.GENERAL_ERROR, new StatusReason(1,"Error while encode base64."));
            throw new SdkEncodingException(status);
        }
    }

    public static byte[] decodeBase64(String input) throws SdkEncodingException {
        try {
            return Base64.decode(input, Base64.NO_WRAP);
        } catch (Exception pE) {
            SdkStatus status = new SdkStatus(SdkStatus.Code.GENERAL_ERROR, new StatusReason(1,"Error while decode base64."));
            throw new SdkEncodingException(status);
        }
    }

    public static int bytesToInt(byte[] b) {
        // Big-endian over the first four bytes: {0x00, 0x00, 0x01, 0x02} gives 258. Fewer than
        // four elements makes indexing throw; extra bytes are ignored.
        return (b[3] & 0xFF | (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF)<< 16 | (b[0] & 0xFF) << 24);
    }

    /**
     * Get long value of 8-byte array.
     * @param bytes Byte array (size 8).
     * @return Long value of byte array.
     */
    public static long bytesToLong(byte[] bytes) {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            // Shifting before the OR leaves bytes[0] as the top byte, and the 0xFF mask stops a
            // negative byte from sign-extending over bits already set.
            result <<= 8;
            result |= (bytes[i] & 0xFF);
        }
        return result;
    }

    /**
     * Create 8-byte array of long value.
     * @param x Long value.
     * @return Byte array of long value (size 8).
     */
    public static byte[] longToBytes(long x) {
        byte[] buffer = new byte[8];

        for (int i = 7; i >= 0; i--) {
            buffer[i] = (byte) (x & 0xFF);
            // The arithmetic shift pulls in sign bits, but each byte is taken before they reach
            // it, so longToBytes(-1) gives eight 0xFF bytes and bytesToLong turns them back into
            // -1.
            x >>= 8;
        }
        return buffer;
    }

    /**
     * Create big-endian 4-byte array of int value.
     */
    public static byte[] intToBytes(int val) {
        byte[] value = new byte[4];
        // Inverse of bytesToInt: 258 gives {0, 0, 1, 2}.
        value[0] = (byte)((val >> 24) & 0xff);
        value[1] = (byte)(((val >> 16) & 0xff));
        value[2] = (byte)(((val >> 8) & 0xff));
        value[3] = (byte)((val) & 0xff);
        return value;
    }
}
