/*
 * Maps the SDK's integer release codes, numbered 1 to 13 in release order, to name strings.
 * getSDKReleaseName looks a code up in a table. getSupportedSdkVersions builds that table lazily
 * on first use and keeps it in a static field for later calls.
 */
package io.esper.devicesdk.utils;

import android.util.SparseArray;

public class EsperSDKVersions {

    public static final int TESSARION = 1;
    public static final int TESSARION_MR1 = 2;
    public static final int TESSARION_MR2 = 3;
    public static final int TESSARION_MR3 = 4;
    public static final int TESSARION_MR4 = 5;
    public static final int TESSARION_MR5 = 6;
    public static final int TESSARION_MR6 = 7;
    public static final int TESSARION_MR7 = 8;
    public static final int TESSARION_MR8 = 9;
    public static final int TESSARION_MR9 = 10;
    public static final int TESSARION_MR10 = 11;
    public static final int TESSARION_MR11 = 12;
    public static final int TESSARION_MR12 = 13;
    /**
     * Has no table entry, so getSDKReleaseName(0) yields the text "null".
     */
    public static final int INVALID_VERSION = 0;

    /**
     * Null until the first lookup; after that the same map serves every call.
     */
    private static SparseArray<String> supportedSdkVersions;

    /**
     * Unknown codes such as 0 or 14 give the four-character string "null", not a null reference.
     * The raw-typed lookup returns Object, and String.valueOf turns null into text.
     */
    public static String getSDKReleaseName(int version) {
        return String.valueOf(getSupportedSdkVersions().get(version));
    }

    private static SparseArray getSupportedSdkVersions() {
        if (supportedSdkVersions == null) {
            supportedSdkVersions = new SparseArray<>();
            supportedSdkVersions.put(TESSARION, "TESSARION");
            supportedSdkVersions.put(TESSARION_MR1, "TESSARION_MR1");
            supportedSdkVersions.put(TESSARION_MR2, "TESSARION_MR2");
            supportedSdkVersions.put(TESSARION_MR3, "TESSARION_MR3");
            supportedSdkVersions.put(TESSARION_MR4, "TESSARION_MR4");
            supportedSdkVersions.put(TESSARION_MR5, "TESSARION_MR5");
            supportedSdkVersions.put(TESSARION_MR6, "TESSARION_MR6");
            supportedSdkVersions.put(TESSARION_MR7, "TESSARION_MR7");
            supportedSdkVersions.put(TESSARION_MR8, "TESSARION_MR8");
            supportedSdkVersions.put(TESSARION_MR9, "TESSARION_MR9");
            supportedSdkVersions.put(TESSARION_MR10, "TESSARION_MR10");
            supportedSdkVersions.put(TESSARION_MR11, "TESSARION_MR11");
            supportedSdkVersions.put(TESSARION_MR12, "TESSARION_MR12");
        }
        return supportedSdkVersions;
    }
}
