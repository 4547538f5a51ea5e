/*
 * Keeps at most one listener registered with the reader controller of the SDK singleton.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal.helper

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener

/** Registers one reader connection listener with the SDK's reader controller, and takes it off again. */
internal class ReaderRegisterWrapper {

    private var listener: ReaderConnectionListener? = null

    fun register(context: Context, listener: ReaderConnectionListener) {
        // Takes the earlier listener off first, so registering again never leaves two.
        unregister()
        MobileKeysApi.getInstance().readerConnectionController.addReaderConnectionListener(listener)
        this.listener = listener
    }

    fun unregister() {
        // When nothing is registered this does nothing, so calling it twice does no harm.
        listener?.let { MobileKeysApi.getInstance().readerConnectionController.removeReaderConnectionListener(it) }
        listener = null
    }
}
