/*
 * Runs the digital key unlock flow in one child container, swapping child fragments whenever the
 * presenter's currentView LiveData emits a new state object. The presenter comes from a
 * ViewModelProvider whose factory reads the reservation id, room number and isAssaAbloy flag from
 * the hosting DigitalKeyActivity, plus the SDK and logger from IceApp. Pause, resume and view
 * teardown are forwarded to the presenter. Each state replaces the child in
 * fullscreenFragmentRoot, restyles the status bar and toolbar icon, and may vibrate. Info and
 * how-to screens carry TAG_ON_BACK_PRESSABLE so that back presses can be delegated to them.
 */
package com.tornelia.icedroidplus.core.mobilekey.scanning.content

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.mobilekey.DigitalKeyActivity
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyInfoScreen
import com.tornelia.icedroidplus.core.utility.OnBackPressable
import timber.log.Timber

/**
 * Container fragment that switches between the digital key opening, error, success,
 * info and [HowToUseDigitalKeyFragment] screens.
 *
 */
class DigitalKeyFragment : Fragment(), OnBackPressable {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_digital_key, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ties the observer to this view's lifetime, so a
        // recreated view gets one observer rather than piling up stale ones.
        presenter.currentView.observe(viewLifecycleOwner, Observer {
            renderView(it)
        })
    }

    override fun onPause() {
        super.onPause()
        Timber.d("DigitalKeyFragment onPause()...")
        // Each access runs the presenter getter, but ViewModelProvider returns the stored
        // instance, so pause and resume reach the same presenter object.
        presenter.pause()
    }

    override fun onResume() {
        super.onResume()
        Timber.d("DigitalKeyFragment onResume()...")
        presenter.resume()
    }

    /**
     * OnBackPressable interface method.
     *
     * @return boolean value indicating if the event was handled.
     */
    override fun onBackPressed(): Boolean {
        // Only the child tagged TAG_ON_BACK_PRESSABLE is asked; if it is absent or not
        // OnBackPressable, the cast yields null and the method returns false.
        val onBackPressableFrag =
            childFragmentManager.findFragmentByTag(TAG_ON_BACK_PRESSABLE)
                    as? OnBackPressable

        // A true answer from the child pops this fragment's child back stack and reports the event
        // as handled; otherwise the host activity handles back.
        if (onBackPressableFrag?.onBackPressed() == true) {
            childFragmentManager.popBackStackImmediate()

            return true
        }

        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.unsubscribe()
    }

    /**
     * Dispatches on the state's runtime type, and types not listed are ignored. A timer status
     * only reaches the opening screen if a fragment with TAG_UNLOCKING is currently found.
     */
    private fun renderView(viewModel: DigitalKeyFragmentModel) {
        if (viewModel is UnlockingModel) {
            setLightStatusBarStyle()

            var unlockingFrag =
                childFragmentManager.findFragmentByTag(TAG_UNLOCKING) as?
                        DigitalKeyOpeningFragment
            // The opening screen is created only when the back stack is empty and none exists.
            // Repeated UnlockingModel emissions then just update progress; with the how-to screen
            // stacked (count 1), nothing is rebuilt.
            if (childFragmentManager.backStackEntryCount == 0 && unlockingFrag == null) {
                unlockingFrag = DigitalKeyOpeningFragment()
                unlockingFrag.arguments = Bundle().apply {
                    putBoolean("show_aah_logo", viewModel.assaAbloyLogoVisible)
                    putString("room_number", viewModel.roomNumber)
                }
                unlockingFrag.setHowToButtonListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        showHowToScreen()
                    }
                })
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.fullscreenFragmentRoot, unlockingFrag, TAG_UNLOCKING)
                    .commitNow()
            }

            // When no opening fragment exists and none was created, unlockingFrag stays null and
            // no progress is toggled.
            unlockingFrag?.toggleKeyLoadingProgress(viewModel.isKeyLoading)
        } else if (viewModel is UnlockErrorModel) {
            setLightStatusBarStyle()

            // The error screen replaces whatever is shown, with no tag and no back stack entry, so
            // onBackPressed finds no delegate while it is displayed.
            val fragment = DigitalKeyErrorFragment()
            fragment.arguments = Bundle().apply {
                putBoolean("show_aah_logo", viewModel.assaAbloyLogoVisible)
            }

            childFragmentManager
                .beginTransaction()
                .replace(R.id.fullscreenFragmentRoot, fragment)
                .commitNow()

            performErrorVibrationFeedback()
        } else if (viewModel is UnlockSuccessModel) {
            setDarkStatusBarStyle()

            // Success uses the dark status bar style, unlike the other screens.
            childFragmentManager
                .beginTransaction()
                .replace(R.id.fullscreenFragmentRoot, DigitalKeySuccessFragment())
                .commitNow()

            performSuccessVibrationFeedback()
        } else if (viewModel is UnlockTimerStatus) {
            (childFragmentManager.findFragmentByTag(TAG_UNLOCKING)
                    as? DigitalKeyOpeningFragment)
                ?.updateTimerCountdown(viewModel.secondsRemaining)
        } else if (viewModel is ScanningTimeoutDialog) {
            showScanningTimeoutScreen()
        } else if (viewModel is KeyExpiredDialog) {
            showKeyExpiredScreen()
        } else if (viewModel is StopScanning) {
            // StopScanning ends the whole host activity, not just this fragment.
            requireActivity().finish()
        }
    }

    private fun setLightStatusBarStyle() {
        val activity = activity

        // The light style is applied only when the host is an AppCompatActivity, while the dark
        // style applies to any activity.
        if (activity != null && activity is AppCompatActivity) {
            activity.window.apply {
                // The colour resource is set first. On API 23+ it is overridden with transparent
                // plus the light status bar flag, a flag that only exists from M.
                statusBarColor = ContextCompat.getColor(activity,
                    R.color.lollipop_status_bar_background)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    statusBarColor = Color.TRANSPARENT
                    decorView.systemUiVisibility = decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }

            // The navigation icon is tinted black to pair with the light status bar;
            // setDarkStatusBarStyle tints it white.
            activity.findViewById<Toolbar>(R.id.toolbar)?.navigationIcon?.setColorFilter(
                ContextCompat.getColor(activity, R.color.black),
                PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    private fun setDarkStatusBarStyle() {
        val activity = activity

        if (activity != null) {
            activity.window.apply {
                statusBarColor = Color.TRANSPARENT
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // ANDing with the inverted flag clears only the light status bar bit and keeps
                    // every other system UI flag set.
                    decorView.systemUiVisibility = decorView.systemUiVisibility and
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            }

            activity.findViewById<Toolbar>(R.id.toolbar)?.navigationIcon?.setColorFilter(
                ContextCompat.getColor(activity, R.color.white),
                PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    /**
     * The factory throws IllegalArgumentException when reservationId or roomNumber is null on the
     * activity. It also fails on the cast if the host is not a DigitalKeyActivity. It only runs
     * when no DigitalKeyFragmentViewModelImpl is stored yet.
     */
    private val presenter: DigitalKeyFragmentViewModel
        get() {
            return ViewModelProvider(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    var reservationParam =
                        (requireActivity() as DigitalKeyActivity).reservationId ?: throw
                        IllegalArgumentException("reservationID has to be passed to " +
                                "DigitalKeyActivity")
                    var roomNumberParam = (requireActivity() as DigitalKeyActivity)
                        .roomNumber ?:
                        throw IllegalArgumentException("roomNumber has to be passed to " +
                                "DigitalKeyActivity")

                    val assaAbloyParam = (requireActivity() as DigitalKeyActivity).isAssaAbloy

                    return (DigitalKeyFragmentViewModelImpl(reservationParam,
                        assaAbloyParam,
                        roomNumberParam,
                        IceApp.get(requireActivity()).iceAllatroGlue.sdk,
                        IceApp.get(requireActivity())
                            .iceAllatroGlue.logger)) as T
                }
            }).get(DigitalKeyFragmentViewModelImpl::class.java)
        }

    private fun showScanningTimeoutScreen() {

        // The opening fragment is looked up before the replace below, so the dismiss callback can
        // still reset its countdown.
        val unlockingFrag =
            childFragmentManager.findFragmentByTag(TAG_UNLOCKING) as?
                    DigitalKeyOpeningFragment

        setLightStatusBarStyle()

        val scanningTimeoutFragment = MobileKeyInfoScreen
            .createLockScanningTimeoutFragment()

        scanningTimeoutFragment.setListener(object :
            MobileKeyInfoScreen.MobileKeyInfoScreenListener {
            override fun infoScreenOnDismiss(screenType: MobileKeyInfoScreen.MobileKeyInfoScreenType) {
                // Popping restores the screen shown before the timeout screen. The countdown is
                // then reset and the presenter is told to retry scanning.
                childFragmentManager.popBackStackImmediate()
                // Reset the countdown shown on the opening screen before scanning again.
                unlockingFrag?.updateTimerCountdown(30)
                presenter.onScanningRetryResult(true)
            }
        })

        // Uses commit rather than commitNow because commitNow cannot be combined with
        // addToBackStack.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fullscreenFragmentRoot, scanningTimeoutFragment, TAG_ON_BACK_PRESSABLE)
            .addToBackStack(null)
            .commit()

        // The timeout vibration fires only if the opening screen was present when the timeout
        // arrived.
        if (unlockingFrag != null) {
            performTimeoutVibrationFeedback()
        }
    }

    private fun showKeyExpiredScreen() {
        setLightStatusBarStyle()

        val keyExpiredFragment = MobileKeyInfoScreen
            .createKeyNoLongerAvailableFragment()

        keyExpiredFragment.setListener(object :
            MobileKeyInfoScreen.MobileKeyInfoScreenListener {
            override fun infoScreenOnDismiss(screenType: MobileKeyInfoScreen.MobileKeyInfoScreenType) {
                // Dismissing hands control to the activity's back handling, since this screen was
                // not added to the back stack.
                requireActivity().onBackPressed()
            }
        })

        childFragmentManager
            .beginTransaction()
            .replace(R.id.fullscreenFragmentRoot, keyExpiredFragment, TAG_ON_BACK_PRESSABLE)
            .commit()
        performTimeoutVibrationFeedback()
    }

    private fun showHowToScreen() {
        val scanningFragment =
            childFragmentManager.findFragmentByTag(TAG_UNLOCKING)

        // The how-to screen opens only while the opening fragment is found by its tag.
        if (scanningFragment != null) {
            val detailedInstructionsFragment = HowToUseDigitalKeyFragment()

            childFragmentManager
                .beginTransaction()
                .replace(R.id.fullscreenFragmentRoot,
                    detailedInstructionsFragment, TAG_ON_BACK_PRESSABLE)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit()
        }
    }

    private fun performSuccessVibrationFeedback() {
        // A vibration pattern starts with a delay and then alternates on and off durations in
        // milliseconds. Here that is 0 ms delay followed by 150 ms on.
        val pattern = longArrayOf(0, 150)
        performVibrationFeedback(pattern)
    }

    private fun performErrorVibrationFeedback() {
        // The error pattern gives two 100 ms pulses separated by a 50 ms pause.
        val pattern = longArrayOf(0, 100, 50, 100)
        performVibrationFeedback(pattern)
    }

    private fun performTimeoutVibrationFeedback() {
        val pattern = longArrayOf(0, 50)
        performVibrationFeedback(pattern)
    }

    private fun performVibrationFeedback(pattern: LongArray) {
        // The context is null once the fragment is detached; the vibrator lookup then yields null
        // and nothing vibrates.
        val vibrator = (context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)
        if (vibrator != null && vibrator.hasVibrator()) {
            // A repeat index of -1 plays the pattern once instead of looping.
            vibrator.vibrate(pattern, -1)
        }
    }

    companion object {
        /**
         * TAG_UNLOCKING stays private, while TAG_ON_BACK_PRESSABLE is public for use outside this
         * class.
         */
        private const val TAG_UNLOCKING = "DigitalKeyOpeningFragment"
        const val TAG_ON_BACK_PRESSABLE = "TAG_ON_BACK_PRESSABLE"
    }
}
