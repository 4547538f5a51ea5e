package com.tornelia.icedroidplus.core.global.utility.device

import android.content.Context

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Fallback wrapper: reports the SDK as disabled and completes every operation immediately without
 * side effects.
 */
object NoOpDeviceSdkWrapper : DeviceSdkWrapper() {
    override fun isEnabled(context: Context): Single<Boolean> = Single.just(false)

    override fun init(context: Context): Completable = Completable.complete()

    override fun setPackagesSuspended(context: Context, packages: Array<String>, suspended: Boolean): Completable = Completable.complete()

    override fun stopAndClearUserData(context: Context, packages: Array<String>): Completable = Completable.complete()
}
