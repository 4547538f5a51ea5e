/*
 * Builds every content URI from one authority that the access host app's provider answers; each
 * nested class holds the URI for one kind of request.
 */
package com.allatro.access.contracts;

import android.net.Uri;

/**
 * Content-provider contract of the device-access host app (package com.allatro.access): a guest
 * app inserts its requests (grant permissions, suspend packages, delete their data, reset the
 * accounts) into these URIs.
 */
public final class AllatroAccessContracts {
    public static final String AUTHORITY = "com.allatro.access.contracts";
    static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    private AllatroAccessContracts() {
    }

    public static final class PackageManagerAccess {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "package_manager");
    }

    public static final class AccountManagement {
        public static final Uri URI = Uri.withAppendedPath(BASE_URI, "account_management");
    }
}
