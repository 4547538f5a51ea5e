/*
 * Adds endpoint key refresh, as a Completable, to the common vendor initializer.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import com.allatro.mobilesdk.digitalkey.internal.keycreator.VendorSdkInitializer
import io.reactivex.Completable

/** Vendor initializer of the mobile keys SDK; it also refreshes the endpoint's keys from the vendor's server. */
internal interface AssaAbloySdkInitializer : VendorSdkInitializer {
    fun updateEndpoint(): Completable
}
