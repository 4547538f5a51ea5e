/*
 * Contract for setting up a vendor lock SDK against the backend and tearing it down, each step
 * returned as a Completable that either completes or errors.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator

import com.allatro.mobilesdk.digitalkey.KeyCreatorApiClient
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import io.reactivex.Completable

internal interface VendorSdkInitializer {
    fun initialize(apiClient: KeyCreatorApiClient, appInstall: AllatroAppInstall): Completable
    fun destroy(): Completable
}
