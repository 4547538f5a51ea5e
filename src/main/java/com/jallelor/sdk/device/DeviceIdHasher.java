/*
 * Derives a device identifier by reading the platform's Android ID, appending a fixed suffix and
 * returning the MD5 digest of the result as lowercase hex.
 */
package com.jallelor.sdk.device;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdHasher {
    public static String getDeviceId(Context context) {
        String value =  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            return md5Hex(value + "jalleLor");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns null when MD5 is unavailable, so callers must allow for a missing ID.
            return null;
        }
    }

    private static String md5Hex(String string) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(string.getBytes());
        byte[] digest = md.digest();
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xFF maps the signed byte to 0–255, so -1 yields ff rather than
            // ffffffff; the padding below turns 10 into 0a, keeping the output at 32 characters.
            String s = Integer.toHexString(0xFF & b);
            while (s.length() < 2) s = "0" + s;
            hex.append(s);
        }
        return hex.toString();
    }
}
