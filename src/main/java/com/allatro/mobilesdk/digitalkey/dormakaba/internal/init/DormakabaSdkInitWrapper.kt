/*
 * Steps for bringing the telmerex SDK up: starting it, registering with the app install and then a
 * token, checking and activating BLE, and destroying it. Two queries report whether it has started
 * and whether it is registered.
 */
package com.allatro.mobilesdk.digitalkey.dormakaba.internal.init

import com.allatro.mobilesdk.digitalkey.dormakaba.internal.DormakabaSdkWrapper
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import io.reactivex.Completable

/** Start, registration and teardown of the dormakaba (telmerex) SDK. */
internal interface DormakabaSdkInitWrapper {
    fun isSdkStarted(): Boolean
    fun isRegisteredToBackend(): Boolean
    fun getSdkWrapper(): DormakabaSdkWrapper
    fun startSdk(): Completable
    fun startRegistration(appInstall: AllatroAppInstall): Completable
    fun finishRegistration(token: String): Completable
    fun activateBleInterface(): Completable
    fun checkIfBleIsSupported(): Completable
    fun destroy(): Completable
}
