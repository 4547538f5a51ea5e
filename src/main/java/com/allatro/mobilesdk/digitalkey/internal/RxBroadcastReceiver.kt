/*
 * Turns Android broadcasts matching an intent filter into an Observable. The action-based
 * overloads build an IntentFilter and delegate to the filter-based one. The action-only overload
 * simply emits each Intent. A receiver is registered when someone subscribes and unregistered when
 * that subscription ends.
 */
package com.allatro.mobilesdk.digitalkey.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposables

class RxBroadcastReceiver {

    companion object {

        fun from(ctx: Context, action: String) = from<Intent>(ctx, action) { emitter, intent -> emitter.onNext(intent) }

        fun <T> from(ctx: Context,
                     action: String,
                     handleOnReceive: (ObservableEmitter<T>, Intent) -> Unit): Observable<T> {
            val filter = IntentFilter(action)
            return from(ctx, filter, handleOnReceive)
        }

        fun <T> from(context: Context,
                     intentFilter: IntentFilter,
                     handleOnReceive: (ObservableEmitter<T>, Intent) -> Unit): Observable<T> {
            // Each subscriber gets its own receiver and its own registration.
            return Observable.create { observableEmitter ->
                val receiver = object : BroadcastReceiver() {

                    override fun onReceive(context: Context, intent: Intent) {
                        // The callback decides what is emitted; if it calls onError or onComplete,
                        // the emitter ends and the receiver is unregistered.
                        handleOnReceive(observableEmitter, intent)
                    }
                }
                // The emitter runs this on dispose and also on onError or onComplete, so the
                // receiver is never left registered after the stream ends.
                observableEmitter.setDisposable(Disposables.fromRunnable { context.unregisterReceiver(receiver) })
                context.registerReceiver(receiver, intentFilter)
            }
        }
    }
}
