/*
 * Observes LiveData holding Event wrappers. The callback runs only when contentIfNotHandled yields
 * a non-null value, so a null event or already-consumed content is skipped.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

inline fun <T> LiveData<Event<T>>.observeEvent(owner: LifecycleOwner, crossinline onEventUnhandledContent: (T) -> Unit) {
    observe(owner, Observer { event ->
        event?.contentIfNotHandled?.let { value -> onEventUnhandledContent(value) }
    })
}
