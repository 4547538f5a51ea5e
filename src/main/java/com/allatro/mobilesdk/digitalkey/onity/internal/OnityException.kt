package com.allatro.mobilesdk.digitalkey.onity.internal

import com.brivono.fs.trframework.TRError

/**
 * Sealed runtime exception with two nested kinds; private constructors keep other subclasses out.
 */
internal sealed class OnityException : RuntimeException {
    /**
     * Message is the error's toString, cause its exception.
     */
    class OnityFrameworkException(val error: TRError) :
        OnityException(error.toString(), error.exception)

    class OnityAuthorizationException(message: String) : OnityException(message)

    private constructor(message: String) : super(message)
    private constructor(message: String, cause: Throwable?) : super(message, cause)
}
