/*
 * Loads a payment refresh token and public key for the hotel of a given reservation, pairs them
 * with a MyCheck environment, and publishes the result as a PaymentTokenInformation through
 * LiveData. The data path runs from a reservation lookup by id, to an SDK token request for that
 * reservation's hotelId zipped with the environment, to mycheckTokenLiveData, which observers
 * reach through listenForMyCheckToken. Saving and deleting a credit-card token go straight to the
 * injected persister, and their outcomes are only logged. The fetch subscription is held in a
 * CompositeDisposable that onCleared empties.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.application.MyCheckEnvironment
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class CreditCardViewModel(application: Application, private val persister: MobileKeyFlowStatePersister, private val logger: Logger) : AndroidViewModel(application) {
    private val subscriptions = CompositeDisposable()
    /**
     * LiveData keeps only the latest token info, so an observer that subscribes after a fetch has
     * finished still receives it.
     */
    private val mycheckTokenLiveData = MutableLiveData<PaymentTokenInformation>()

    fun listenForMyCheckToken(): LiveData<PaymentTokenInformation> = mycheckTokenLiveData

    fun fetchPaymentToken(reservationId: String) {
        // The glue is looked up from the application on each call, so every fetch uses the SDK and
        // environment sources it currently exposes.
        val iceAllatroGlue = IceApp.get(getApplication<Application>()).iceAllatroGlue
        // subscribeOn and observeOn both use Schedulers.io, so the lookup and the flatMap that
        // starts the zip run off the main thread. Only the final callbacks switch to the main
        // thread.
        iceAllatroGlue.mobileKeyStatePersister.getReservation(reservationId)
                .toSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { reservation ->
                    Single.zip(
                            iceAllatroGlue.sdk.flatMap { it.getPaymentRefreshToken(reservation.hotelId) },
                            iceAllatroGlue.myCheckEnvironment,
                            BiFunction<AllatroMobileSdkWithRx.PaymentRefreshToken, MyCheckEnvironment, PaymentTokenInformation> { refreshTokenData, myCheckEnvironment ->
                                PaymentTokenInformation(refreshTokenData.refreshToken, refreshTokenData.publicKey, myCheckEnvironment) }
                    )
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            mycheckTokenLiveData.postValue(it)
                        },
                        {
                            // If any step fails, only a log entry is written and the LiveData
                            // keeps its previous value.
                            logger.error("Error during payment token fetch", it)
                        }
                )
                .addTo(subscriptions)
    }

    /**
     * Forwards the card token and the card details shown here to the persister under the
     * reservation id. The caller learns nothing of success or failure, which is only logged.
     */
    fun saveCreditCardToken(reservationId: String, cardToken: String, cardType: String, first6Digits: String,
                            last4Digits: String, expirationMonth: Int, expirationYear: Int) {
        persister.saveCreditCardToken(reservationId, cardToken, cardType, first6Digits, last4Digits, expirationMonth, expirationYear)
                .subscribe(
                        {
                            logger.debug("Credit card token for $reservationId was saved")
                        },
                        {
                            logger.error("Error during saving credit card token for $reservationId")
                        }
                )
    }

    /**
     * Deletes the stored card token for the reservation through the persister, and only logs
     * whether it succeeded.
     */
    fun removeCreditCardToken(reservationId: String) {
        persister.deleteCreditCardToken(reservationId)
                .subscribe(
                        {
                            logger.debug("Credit card token for $reservationId was removed")
                        },
                        {
                            logger.error("Error during removing credit card token for $reservationId")
                        }
                )
    }

    override fun onCleared() {
        // clear disposes the pending fetch so its callbacks cannot run after the ViewModel is
        // gone, while leaving the container reusable.
        subscriptions.clear()
    }

    /**
     * Carries what the card-entry step needs: the refresh token as token, the public key, and the
     * MyCheck environment.
     */
    data class PaymentTokenInformation(
            val token: String,
            val publicKey: String,
            val environment: MyCheckEnvironment
    )
}
