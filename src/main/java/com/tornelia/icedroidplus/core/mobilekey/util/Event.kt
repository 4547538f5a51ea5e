/*
 * A one-shot wrapper: the first read of contentIfNotHandled marks it handled and later reads give
 * null, while peekContent always returns the value.
 */
package com.tornelia.icedroidplus.core.mobilekey.util

/**
 * A value sent once through LiveData: contentIfNotHandled hands it out the first time only, so a
 * screen that observes again (after a configuration change) does not act on it twice.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    val contentIfNotHandled: T?
        get() = if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    fun peekContent(): T = content
}
