/*
 * Dagger qualifier for same-typed bindings, runtime-retained and visible only inside this module.
 */
package com.allatro.mobilesdk.digitalkey.internal.di.annotation

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
internal annotation class KcsTicket
