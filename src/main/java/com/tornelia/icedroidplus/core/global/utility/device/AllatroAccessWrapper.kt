package com.tornelia.icedroidplus.core.global.utility.device

import android.content.ContentValues
import android.content.Context
import android.os.Build

import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.allatro.access.contracts.AllatroAccessContracts

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

object AllatroAccessWrapper : DeviceSdkWrapper() {
    private const val TAG = "AllatroAccessWrapper"

    override fun init(context: Context): Completable = Completable.complete()

    override fun isEnabled(context: Context): Single<Boolean> {
        return Single.fromCallable {
            runCatching {
                // A missing package throws NameNotFoundException, which is treated as not enabled.
                context.packageManager.getApplicationInfo("com.allatro.access", 0).enabled
            }.getOrDefault(false)
        }.map { packageEnabled ->
            if (packageEnabled) {
                // The SDK counts as enabled only if the permission grant insert succeeds; any
                // exception yields false.
                runCatching {
                    context.contentResolver.insert(AllatroAccessContracts.PackageManagerAccess.URI, ContentValues().apply {
                        put("action", "com.allatro.ACTION_GRANT_PERMISSIONS")
                        put("com.allatro.EXTRA_PACKAGES", context.packageName)
                    })
                }.onFailure { e ->
                    IceLogger.w(TAG, "ExampleAccess isn't accessible", e)
                }.isSuccess
            } else {
                false
            }
        }
    }

    override fun setPackagesSuspended(context: Context, packages: Array<String>, suspended: Boolean): Completable {
        return Completable.defer {
            // Suspension is sent only below Android P; on P and above this completes without doing
            // anything.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // Packages are filtered before sending, and each remaining package is sent as its
                // own insert.
                Flowable.fromArray(*filterIntelityPackages(packages))
                    .doOnNext {
                        context.contentResolver.insert(AllatroAccessContracts.PackageManagerAccess.URI, ContentValues().apply {
                            put("action", "com.allatro.ACTION_SUSPEND_PACKAGES")
                            put("com.allatro.EXTRA_SUSPEND", suspended)
                            put("com.allatro.EXTRA_PACKAGES", it)
                        })
                    }.ignoreElements()
            } else {
                Completable.complete()
            }
        }
    }

    override fun stopAndClearUserData(context: Context, packages: Array<String>): Completable {
        // Delay-error merge lets the account reset and every per-package delete run even if one
        // fails, then reports the error at the end.
        return Completable.mergeArrayDelayError(
            Completable.fromAction {
                context.contentResolver.insert(AllatroAccessContracts.AccountManagement.URI, null)
            },
            Flowable.fromArray(*packages)
                .doOnNext {
                    ContentValues()

                    context.contentResolver.insert(AllatroAccessContracts.PackageManagerAccess.URI, ContentValues().apply {
                        put("action", "com.allatro.ACTION_DELETE_USER_DATA")
                        put("com.allatro.EXTRA_PACKAGES", it)
                    })
                }.ignoreElements()
        )
    }
}
