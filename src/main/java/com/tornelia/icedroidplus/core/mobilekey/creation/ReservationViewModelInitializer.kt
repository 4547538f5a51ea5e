/*
 * Supplies the fragment-scoped ReservationDetailsViewModel when invoked as a function. The factory
 * builds it from the application plus the mobile key state persister, ID verification state
 * persister and logger taken from IceApp's glue object. ViewModelProvider calls the factory only
 * when the fragment has no instance yet, so later invocations return that same instance.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tornelia.icedroidplus.core.application.IceApp

internal class ReservationViewModelInitializer(private val fragment: ReservationDetailsFragment) : () -> ReservationDetailsViewModel {
    override fun invoke(): ReservationDetailsViewModel {
        return ViewModelProvider(fragment,
            object : ViewModelProvider.Factory {
                // the unchecked cast assumes T is ReservationDetailsViewModel, which the get call
                // below ensures; requireActivity makes creation throw if the fragment isn't
                // attached.
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return ReservationDetailsViewModel(
                        fragment.requireActivity().application,
                        IceApp.get(
                            fragment.requireActivity().application
                        ).iceAllatroGlue.mobileKeyStatePersister,
                        IceApp.get(
                            fragment.requireActivity().application
                        ).iceAllatroGlue.idVerificationStatePersister,
                        IceApp.get(
                            fragment.requireActivity().application
                        ).iceAllatroGlue.logger
                    ) as T
                }
            }
        ).get(ReservationDetailsViewModel::class.java)
    }
}
