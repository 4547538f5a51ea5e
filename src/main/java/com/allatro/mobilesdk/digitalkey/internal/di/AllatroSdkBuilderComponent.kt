/*
 * Declares the Dagger singleton graph built from the builder module. Its only entry point hands
 * out the SDK builder, and every @Singleton binding exists once per component.
 */
package com.allatro.mobilesdk.digitalkey.internal.di

import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import dagger.Component
import javax.inject.Singleton

/**
 * The SDK's root graph: one per build() call; its SdkBuilder makes the SDK once the app install
 * is known. Implemented by the hand-kept DaggerAllatroSdkBuilderComponent.
 */
@Singleton
@Component(modules = [AllatroSdkBuilderModule::class])
internal interface AllatroSdkBuilderComponent {
    fun sdkBuilder(): AllatroMobileSdkWithRx.Companion.SdkBuilder
}
