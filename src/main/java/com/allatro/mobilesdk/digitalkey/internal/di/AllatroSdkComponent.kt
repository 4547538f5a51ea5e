/*
 * Dagger subcomponent, scoped singleton, whose graph comes from AllatroSdkModule and which exposes
 * the Rx SDK entry point.
 */
package com.allatro.mobilesdk.digitalkey.internal.di

import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import dagger.Subcomponent
import javax.inject.Singleton

@Singleton
@Subcomponent(
    modules = [
        AllatroSdkModule::class
    ]
)
internal interface AllatroSdkComponent {

    fun allatroMobileSdkWithRx(): AllatroMobileSdkWithRx

    @Subcomponent.Builder
    interface Builder {

        /**
         * The module has constructor arguments, so it must be set here before build().
         */
        fun allatroSdkModule(allatroSdkModule: AllatroSdkModule): Builder

        fun build(): AllatroSdkComponent
    }
}
