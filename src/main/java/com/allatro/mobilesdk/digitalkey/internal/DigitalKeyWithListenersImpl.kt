/*
 * Adapts the Rx key to a callback listener. Each scan runs on the io scheduler and delivers
 * results to the listener on the Android main thread, and every subscription is kept so
 * stopScanning can end them all.
 */
package com.allatro.mobilesdk.digitalkey.internal

import com.allatro.mobilesdk.digitalkey.listeners.DigitalKeyWithListeners
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

internal class DigitalKeyWithListenersImpl(private val rxKey : DigitalKeyWithRx) : DigitalKeyWithListeners {

    private val subscriptions = CompositeDisposable()

    override fun startScanning(listener: DigitalKeyWithListeners.LockScanningListener) {
        val subscription = rxKey.startScanning()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result -> listener.onUnlockResultReceived(result) }
        // Each call adds one more subscription, so repeated calls run several scans at once until
        // stopScanning.
        subscriptions.addAll(subscription)
    }

    override fun stopScanning() {
        // clear disposes all current scans but leaves the container usable for a later
        // startScanning.
        subscriptions.clear()
    }
}
