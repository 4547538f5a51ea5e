// Stand-in for the device-access host app (a device-owner program, package com.allatro.access): installs itself in
// Robolectric's package manager and answers the inserts of its provider (AllatroAccessContracts): permission grants,
// package suspension and the clearing of installed apps' data, and the reset of the device's accounts.
package standin.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.allatro.access.contracts.AllatroAccessContracts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DeviceAccessHost extends HostProvider {
    public static final String PACKAGE = "com.allatro.access";

    public final Set<String> granted = new HashSet<>();
    public final Set<String> suspended = new HashSet<>();
    public final List<String> cleared = new ArrayList<>();
    public int accountResets;

    /** Installs the host app and registers its provider. */
    public static DeviceAccessHost install() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(info);
        return Robolectric.setupContentProvider(DeviceAccessHost.class, AllatroAccessContracts.AUTHORITY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.equals(AllatroAccessContracts.AccountManagement.URI)) {
            accountResets++;
            return uri;
        }
        if (!uri.equals(AllatroAccessContracts.PackageManagerAccess.URI) || values == null) {
            throw new IllegalArgumentException("Unknown request " + uri);
        }
        String pkg = values.getAsString("com.allatro.EXTRA_PACKAGES");
        String action = values.getAsString("action");
        switch (action) {
            case "com.allatro.ACTION_GRANT_PERMISSIONS":
                granted.add(pkg);
                break;
            case "com.allatro.ACTION_SUSPEND_PACKAGES":
                if (Boolean.TRUE.equals(values.getAsBoolean("com.allatro.EXTRA_SUSPEND"))) {
                    suspended.add(pkg);
                } else {
                    suspended.remove(pkg);
                }
                break;
            case "com.allatro.ACTION_DELETE_USER_DATA":
                try {
                    getContext().getPackageManager().getPackageInfo(pkg, 0);
                    cleared.add(pkg);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new IllegalArgumentException("Not installed: " + pkg);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown action " + action);
        }
        return Uri.withAppendedPath(uri, pkg);
    }
}
