package com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.UnlockResult

import io.reactivex.Observable

/**
 * Opens locks with a key already mapped to the vendor's own type.
 */
internal interface NoWalletLockOpener<VendorKey> {

    /** Starts scanning with the given vendor key and emits the unlock results */
    fun startScanning(vendorKey: VendorKey, logger: Logger): Observable<UnlockResult>
}
