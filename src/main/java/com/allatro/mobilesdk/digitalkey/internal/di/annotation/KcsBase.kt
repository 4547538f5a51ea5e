/*
 * Dagger qualifier distinguishing same-typed bindings, retained at runtime for reflection.
 */
package com.allatro.mobilesdk.digitalkey.internal.di.annotation

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class KcsBase
