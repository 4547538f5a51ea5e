package com.tornelia.icedroidplus.core.mobilekey.creation.manual

import android.app.Application
import android.telephony.PhoneNumberUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.util.Event
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.PhoneValidationChannel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * [ViewModel] for validating the phone number tied to a reservation when enabling it manually.
 */
class ReservationImportValidatePhoneViewModel(
	application: Application,
	private val handle: SavedStateHandle,
	private val logger: Logger
) : AndroidViewModel(application) {

	companion object {
		private const val STATE_LAST_NAME = "last_name"
		private const val STATE_PHONE_NUMBER = "phone_number"
		private const val STATE_PHONE_VALIDATION_CHANNEL = "phone_validation_channel"
	}

	/**
	 * Holds both the pre-fill and validation requests so onCleared can dispose them together.
	 */
	private val subscriptions = CompositeDisposable()

	sealed class ReservationImportValidatePhoneScreenState {
		data class UserInfoLoadedForPreFill(
			val phoneNumber: String?,
			val channel: PhoneValidationChannel?,
			val lastName: String
		) : ReservationImportValidatePhoneScreenState()

		object InProgress : ReservationImportValidatePhoneScreenState()
		data class Success(
			val phoneNumber: String,
			val channel: PhoneValidationChannel,
			val lastName: String
		) : ReservationImportValidatePhoneScreenState()

		data class Error(val error: Throwable) : ReservationImportValidatePhoneScreenState()
	}

	/**
	 * Each state is wrapped in Event so a given state is handled once per emission rather than on
	 * every re-observe.
	 */
	private val mutableScreenState = MutableLiveData<Event<ReservationImportValidatePhoneScreenState>>()

	val screenState: LiveData<Event<ReservationImportValidatePhoneScreenState>>
		get() = mutableScreenState

	/**
	 * Try to pre-fill the name and phone number with the last validated values, defaulting to
	 * the SDK user info last name if there's no validated values.
	 */
	fun tryToPreFillFields() {
		// An empty saved last name counts as absent, so a cleared field falls back to the SDK
		// user's last name instead of pre-filling blank.
		handle.get<String>(STATE_LAST_NAME)?.takeIf { it.isNotEmpty() }?.let {
			mutableScreenState.value = Event(ReservationImportValidatePhoneScreenState.UserInfoLoadedForPreFill(
				phoneNumber = handle.get(STATE_PHONE_NUMBER),
				channel = PhoneValidationChannel.values()
					.find { channel -> channel.name == handle.get<String>(STATE_PHONE_VALIDATION_CHANNEL) },
				lastName = it
			))
		} ?: run {
			IceApp.get(getApplication()).iceAllatroGlue
				.sdk
				.flatMap { sdk ->
					sdk.getUserInfo().map { userInfo -> userInfo.lastName }
				}
				.onErrorReturn {
					// A user info failure still yields a pre-fill state with an empty last name,
					// so the error branch below only sees failures from the SDK lookup itself.
					logger.error("Failed to retrieve user info", it)

					""
				}.map { lastName ->
					ReservationImportValidatePhoneScreenState.UserInfoLoadedForPreFill(
						phoneNumber = handle.get(STATE_PHONE_NUMBER),
						channel = PhoneValidationChannel.values()
							.find { channel -> channel.name == handle.get<String>(STATE_PHONE_VALIDATION_CHANNEL) },
						lastName = lastName
					)
				}
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.onTerminateDetach()
				.subscribe({
					mutableScreenState.value = Event(it)
				}, {
					// Unwraps one level so the emitted error is the underlying failure rather than
					// a wrapper; errors with no cause are passed through as they are.
					mutableScreenState.value = Event(ReservationImportValidatePhoneScreenState.Error(it.cause ?: it))
				})
				.addTo(subscriptions)
		}
	}

	/**
	 * Called to persist the state of the fields in the view.
	 */
	fun onFieldsUpdated(
		lastName: String? = null,
		channel: PhoneValidationChannel? = null,
		phoneNumber: String? = null
	) {
		// Every call overwrites all three keys, so an omitted argument erases that field's saved
		// value rather than keeping it.
		handle.set(STATE_LAST_NAME, lastName)
		handle.set(STATE_PHONE_NUMBER, phoneNumber)
		// The channel is stored by enum name and matched back by name on pre-fill; an unknown or
		// missing name yields a null channel.
		handle.set(STATE_PHONE_VALIDATION_CHANNEL, channel?.name)
	}

	/**
	 * Validate the user-entered [phoneNumber] with the SDK API.
	 *
	 * @param channel Preferred [PhoneValidationChannel] for receiving the verification code
	 * @param locale Language/country of the phone number to use for verification code
	 */
	fun validatePhoneNumber(
		phoneNumber: String,
		channel: PhoneValidationChannel,
		lastName: String,
		locale: Locale
	) {
		// Persist the field values in the saved state.
		onFieldsUpdated(lastName = lastName, phoneNumber = phoneNumber, channel = channel)

		// Each call starts a new request without disposing earlier ones, so overlapping calls can
		// emit results out of order.
		IceApp.get(getApplication()).iceAllatroGlue
			.sdk
			.flatMap { sdk ->
				val formattedNumber = formatNumberToE164(phoneNumber, locale) ?: phoneNumber
				// The verified number reported in Success is the E.164 form when formatting
				// worked, otherwise the raw input, so callers must not assume a leading +.
				sdk.verifyPhoneNumber(
					formattedNumber,
					channel,
					locale
				).toSingleDefault(
					ReservationImportValidatePhoneScreenState.Success(
						formattedNumber,
						channel,
						lastName
					)
				)
			}
			.toFlowable()
			.cast(ReservationImportValidatePhoneScreenState::class.java)
			.startWith(ReservationImportValidatePhoneScreenState.InProgress)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.onTerminateDetach()
			.subscribe({
				// Observers first receive InProgress from startWith, then either Success or Error.
				mutableScreenState.value = Event(it)
			}, {
				mutableScreenState.value = Event(ReservationImportValidatePhoneScreenState.Error(it.cause ?: it))
			})
			.addTo(subscriptions)
	}

	/**
	 * Format the phone number in E.164 format, or return null if that fails.
	 */
	@Suppress("DEPRECATION")
	fun formatNumberToE164(phoneNumber: String, locale: Locale): String? {
		// If formatting gives nothing, try again with a leading +.
		return PhoneNumberUtils.formatNumberToE164(phoneNumber, locale.country)
			?.takeIf { it.isNotEmpty() }
			?: PhoneNumberUtils.formatNumberToE164("+$phoneNumber", locale.country)
	}

	override fun onCleared() {
		// Disposing here stops pending requests from posting to screenState after the ViewModel is
		// gone.
		subscriptions.dispose()
	}
}
