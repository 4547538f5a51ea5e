/*
 * Finds the installed packages that have an ACTION_MAIN activity, drops a fixed set of excluded
 * names plus any device or profile owner, and resets the rest through a device-specific subclass.
 * clearUserData is the entry point: when subscribed it reads the package list, passes every
 * package to stopAndClearUserData, and then passes a filtered subset to setPackagesSuspended.
 * Subclasses supply the four abstract operations; isEnabled and init are not called from this
 * class.
 */
package com.tornelia.icedroidplus.core.global.utility.device

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import io.reactivex.Completable
import io.reactivex.Single

abstract class DeviceSdkWrapper {

    abstract fun isEnabled(context: Context): Single<Boolean>

    abstract fun init(context: Context): Completable

    abstract fun stopAndClearUserData(context: Context, packages: Array<String>): Completable

    abstract fun setPackagesSuspended(context: Context, packages: Array<String>, suspended: Boolean): Completable

    fun clearUserData(context: Context, suspendPackages: Boolean): Completable {
        // fromCallable defers the package scan until subscription, so each subscribe rescans the
        // device and an exception in the scan arrives as onError instead of being thrown here.
        return Single.fromCallable { packagesWithUserData(context) }
            .flatMapCompletable {
                // Every collected package is stopped and cleared; only the filtered list below is
                // suspended or unsuspended.
                val stop = it.map { it.applicationInfo.packageName }
                stop.forEach { IceLogger.d(TAG, "stop=$it") }

                val suspend = it
                    .filter {
                        // already suspended packages stay in the list; otherwise system and persistent apps are skipped
                        when {
                            // Example: with suspendPackages false on API 24, a system app that
                            // already has FLAG_SUSPENDED is kept and gets unsuspended, while a
                            // system app that is not suspended is dropped; before API 24 only the
                            // system and persistent flags decide.
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !suspendPackages &&
                                    (it.applicationInfo.flags and ApplicationInfo.FLAG_SUSPENDED) != 0 -> true
                            else -> (it.applicationInfo.flags and (ApplicationInfo.FLAG_SYSTEM or
                                    ApplicationInfo.FLAG_PERSISTENT)) == 0
                        }
                    }
                    .map { it.applicationInfo.packageName }
                suspend.forEach { IceLogger.d(TAG, "suspend=$it") }

                // concatArray runs the steps in order: suspension starts only after clearing
                // completes, and an error from clearing ends the chain without the suspend step.
                Completable.concatArray(
                    stopAndClearUserData(context, stop.toTypedArray()),
                    setPackagesSuspended(context, suspend.toTypedArray(), suspendPackages)
                )
            }
    }

    protected fun packagesWithUserData(context: Context): Collection<PackageInfo> {
        val devicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as
                DevicePolicyManager

        // list the packages that have a main activity
        val pm = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN)
        val flags = when {
            // From API 24 disabled and disabled-until-used components also match, so apps that are
            // switched off are still collected.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ->
                PackageManager.MATCH_DISABLED_COMPONENTS or PackageManager.MATCH_DISABLED_UNTIL_USED_COMPONENTS
            else -> 0
        }

        val resolver = pm.queryIntentActivities(intent, flags)
        // An empty query result returns at once, so the downloads provider added below is not
        // returned either.
        if (resolver.isEmpty()) return emptyList()

        // The set removes duplicates when one package has several main activities.
        val packages = hashSetOf<String>().apply {
            // Falls back to the activity's own package name when its applicationInfo is null.
            resolver.mapNotNull { it.activityInfo.applicationInfo?.packageName
                    ?: it.activityInfo.packageName }
                .toCollection(this)
            // Added by name; like every other entry, it survives only if it passes the exclusions
            // and getPackageInfo finds it.
            add("com.android.providers.downloads")
        }
        // Every exclusion branch yields null and mapNotNull drops it, so the branch order does not
        // change the result; the name checks just run before the policy-manager queries.
        return packages.mapNotNull {
            val info = when {
                context.packageName == it -> null
                "com.allatro.access" == it -> null
                "com.google.android.gms" == it -> null
                "com.google.android.marvin.talkback" == it -> null
                "com.google.android.inputmethod.latin" == it -> null
                "android" == it -> null // system
                "com.android.provision" == it -> null
                "com.android.managedprovisioning" == it -> null
                "com.android.systemui" == it -> null
                "com.android.documentsui" == it -> null // file picker
                "com.android.settings" == it -> null // settings
                "com.android.server.telecom" == it -> null
                "com.android.vpndialogs" == it -> null
                "com.android.vending" == it -> null // play store
                "com.adups.fota" == it -> null // updater app
                it.startsWith("com.mediatek") -> null // mediatek
                it.startsWith("com.lenovo") -> null // lenovo
                it.startsWith("com.tblenovo") -> null // lenovo
                it.startsWith("io.esper") -> null // esper
                // Device and profile owners are skipped whatever their name.
                devicePolicyManager.isDeviceOwnerApp(it) -> null // device owner
                devicePolicyManager.isProfileOwnerApp(it) -> null // profile owner
                // The comparison is against a non-null name, so a null setting excludes nothing.
                it == GlobalSettings.getInstance().voipQuickAccessPackage ->
                    null // voip quick access app
                else ->
                    try {
                        // A name that is not installed, such as the added downloads provider on a
                        // device without it, throws NameNotFoundException and is dropped.
                        pm.getPackageInfo(it, 0)
                    } catch (ignore: PackageManager.NameNotFoundException) {
                        null
                    }
            }
            info
        }
    }

    /**
     * Removes any package with a allatro or intelity prefix, whatever list it is given.
     */
    protected fun filterIntelityPackages(packages: Array<String>) = packages.filterNot {
        it.startsWith("com.allatro") || it.startsWith("com.intelity")
    }.toTypedArray()

    companion object {
        private const val TAG = "DeviceSdkWrapper"
    }
}
