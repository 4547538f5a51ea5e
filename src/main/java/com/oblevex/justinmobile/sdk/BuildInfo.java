/*
 * Fixed build constants for this SDK: version code and name, application id, release build type,
 * empty flavor, debugging off.
 */
package com.oblevex.justinmobile.sdk;

public final class BuildInfo {
    public static final int VERSION_CODE = 20300900;

    public static final String APPLICATION_ID = "com.oblevex.justinmobile.sdk";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final String VERSION_NAME = "2.3.0";
}
