/*
 * An initializer whose initialize and destroy both complete immediately, doing no work and
 * touching no state.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator

import com.allatro.mobilesdk.digitalkey.KeyCreatorApiClient
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import io.reactivex.Completable

internal class NoOpSdkInitializer : VendorSdkInitializer {
    override fun initialize(apiClient: KeyCreatorApiClient, appInstall: AllatroAppInstall): Completable {
        return Completable.complete()
    }

    override fun destroy(): Completable = Completable.complete()
}
