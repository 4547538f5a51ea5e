/*
 * Shows one full-screen mobile key message, chosen from a fixed set of screen types. A companion
 * factory stores a screen-type string and a themable flag in the fragment arguments. onCreate
 * rejects a fragment that has no type. onViewCreated maps the string to a MobileKeyInfoScreenType
 * object, wires the dismiss button, and hands the object to initScreen, which fills the title,
 * text, button label and icon. The listener comes from the host context in onAttach or from
 * setListener, and the dismiss button reports to it.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.tornelia.android.widget.ActiveButtonPlus
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.utility.IceThemeUtils

class MobileKeyInfoScreen : Fragment() {

    companion object {
        val TAG: String = MobileKeyInfoScreen::class.java.simpleName
        private const val EXTRA_SCREEN_TYPE = "EXTRA_SCREEN_TYPE"
        private const val EXTRA_IS_THEMABLE = "EXTRA_IS_THEMABLE"
        private const val SCREEN_TYPE_RESERVATION_IMPORT_ERROR =
            "SCREEN_TYPE_RESERVATION_IMPORT_ERROR"
        private const val SCREEN_TYPE_KEY_ACTIVATION_SUCCESS = "SCREEN_TYPE_KEY_ACTIVATION_SUCCESS"
        private const val SCREEN_TYPE_KEY_NO_LONGER_AVAILABLE = "SCREEN_TYPE_KEY_NO_LONGER_AVAILABLE"
        private const val SCREEN_TYPE_RESERVATION_IS_CHECKED_OUT = "SCREEN_TYPE_RESERVATION_IS_CHECKED_OUT"
        private const val SCREEN_TYPE_NO_INTERNET_CONNECTION = "SCREEN_TYPE_NO_INTERNET_CONNECTION"
        private const val SCREEN_TYPE_LOCK_SCANNING_TIMEOUT = "SCREEN_TYPE_LOCK_SCANNING_TIMEOUT"

        fun createReservationImportErrorFragment(): MobileKeyInfoScreen =
            createFragment(SCREEN_TYPE_RESERVATION_IMPORT_ERROR)

        fun createKeyActivationSuccessFragment(): MobileKeyInfoScreen =
            createFragment(SCREEN_TYPE_KEY_ACTIVATION_SUCCESS)

        fun createKeyNoLongerAvailableFragment(): MobileKeyInfoScreen =
            createFragment(SCREEN_TYPE_KEY_NO_LONGER_AVAILABLE)

        fun createReservationIsCheckedOutFragment(): MobileKeyInfoScreen =
            createFragment(SCREEN_TYPE_RESERVATION_IS_CHECKED_OUT)

        fun createNoInternetConnectionFragment(): MobileKeyInfoScreen =
            createFragment(SCREEN_TYPE_NO_INTERNET_CONNECTION)

        fun createLockScanningTimeoutFragment(): MobileKeyInfoScreen =
                createFragment(SCREEN_TYPE_LOCK_SCANNING_TIMEOUT, false)

        /**
         * The type and flag travel in the arguments bundle, which Android restores when it
         * recreates the fragment. isThemable defaults to true, and among the factories only
         * createLockScanningTimeoutFragment passes false.
         */
        private fun createFragment(screenType: String, isThemable: Boolean = true): MobileKeyInfoScreen {
            return MobileKeyInfoScreen().apply {
                arguments = Bundle().apply { putString(EXTRA_SCREEN_TYPE, screenType)
                putBoolean(EXTRA_IS_THEMABLE, isThemable) }
            }
        }
    }

    /**
     * keySuccessScreenOnDismiss has a no-op default, so implementers must supply only
     * infoScreenOnDismiss. The activation-success screen calls keySuccessScreenOnDismiss instead
     * of infoScreenOnDismiss.
     */
    interface MobileKeyInfoScreenListener {
        fun infoScreenOnDismiss(screenType: MobileKeyInfoScreenType)

        fun keySuccessScreenOnDismiss() {
            // NO -OP
        }
    }

    private var listener: MobileKeyInfoScreenListener? = null
    /**
     * Lazy, so the context is read on first use, which happens in initScreen while the fragment is
     * attached, not at construction.
     */
    private val theme: IceThemeUtils by lazy {
        IceThemeUtils(context)
    }
    /**
     * Replaced from the arguments in onViewCreated. This false value survives only when there are
     * no arguments.
     */
    private var isThemable: Boolean = false

    /**
     * If it is called before onAttach, a host context that implements the listener replaces this
     * value.
     */
    fun setListener(listener: MobileKeyInfoScreenListener) {
        this.listener = listener
    }

    /**
     * Each subclass is a singleton object, so its getIceDescription lookups run once, when that
     * object is first accessed. The defaults are: text null, title size text_large, and button
     * label "OK".
     */
    sealed class MobileKeyInfoScreenType private constructor(
            @DrawableRes val iconRes: Int,
            val title: String,
            val text: String? = null,
            @DimenRes val titleFontSizeRes: Int = R.dimen.text_large,
            val buttonText: String = "OK"
    ) {
        /**
         * The only type with a smaller title font, R.dimen.text_small.
         */
        object ReservationImportError : MobileKeyInfoScreenType(
                R.drawable.ic_reservation_search,
                getIceDescription(key = "errorImportReservationTitle"),
                getIceDescription(key = "errorImportReservationDescription"),
                R.dimen.text_small
        )

        object KeyActivationSuccess : MobileKeyInfoScreenType(
                R.drawable.ic_key_activated,
                getIceDescription(key = "successKeyActivationTitle"),
                getIceDescription(key = "successKeyActivationDescription")
        )

        object KeyNoLongerAvailable : MobileKeyInfoScreenType(
                R.drawable.ic_key_no_longer_available,
                getIceDescription(key = "errorKeyNoLongerAvailableTitle"),
                getIceDescription(key = "errorKeyNoLongerAvailableDescription")
        )

        object ReservationIsCheckedOut : MobileKeyInfoScreenType(
                R.drawable.ic_key_no_longer_available,
                getIceDescription(key = "errorReservationIsCheckedOutTitle"),
                getIceDescription(key = "errorReservationIsCheckedOutDescription")
        )

        object NoInternetConnection : MobileKeyInfoScreenType(
                R.drawable.ic_no_internet,
                getIceDescription(key = "errorNoInternetConnectionTitle"),
                getIceDescription(key = "errorNoInternetConnectionDescription"),
                buttonText = getIceDescription(key = "tryAgainActionButton")
        )

        /**
         * It has no description text, so the text view keeps whatever the layout gives it.
         */
        object LockScanningTimeout : MobileKeyInfoScreenType(
            R.drawable.ic_timer_sand,
            getIceDescription(key = "lockscanningPausedTitle"),
            buttonText = getIceDescription(key = "lockscanningPausedButtonTitle")
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This fails at creation, so a fragment built without the factory never reaches
        // onViewCreated.
        if (arguments?.containsKey(EXTRA_SCREEN_TYPE) == true) {
            // do nothing
        } else {
            throw IllegalStateException("This fragment requires " +
                    "SCREEN_TYPE argument. " +
                    "Use createFragment method for a fragment creation")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_info_mobile_key, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // getBoolean returns false for an absent key, so the elvis fallback applies only when
        // arguments is null.
        isThemable = arguments?.getBoolean(EXTRA_IS_THEMABLE) ?: isThemable
        // Every SCREEN_TYPE constant needs a branch here. A string with no matching branch throws
        // instead of showing a blank screen.
        val screenType = when (arguments?.getString(EXTRA_SCREEN_TYPE)) {
            SCREEN_TYPE_RESERVATION_IMPORT_ERROR -> MobileKeyInfoScreenType.ReservationImportError
            SCREEN_TYPE_KEY_ACTIVATION_SUCCESS -> MobileKeyInfoScreenType.KeyActivationSuccess
            SCREEN_TYPE_KEY_NO_LONGER_AVAILABLE -> MobileKeyInfoScreenType.KeyNoLongerAvailable
            SCREEN_TYPE_RESERVATION_IS_CHECKED_OUT -> MobileKeyInfoScreenType.ReservationIsCheckedOut
            SCREEN_TYPE_NO_INTERNET_CONNECTION -> MobileKeyInfoScreenType.NoInternetConnection
            SCREEN_TYPE_LOCK_SCANNING_TIMEOUT -> MobileKeyInfoScreenType.LockScanningTimeout
            else -> throw IllegalStateException("Invalid screen type ${arguments?.getString(EXTRA_SCREEN_TYPE)}. See MobileKeyInfoScreenType subclasses")
        }

        view.findViewById<ActiveButtonPlus>(R.id.button_dismiss).apply {
            setOnClickListener {
                // The success screen uses its own callback, and every other type passes itself to
                // infoScreenOnDismiss. If no listener is set, the click does nothing.
                if (screenType == MobileKeyInfoScreenType.KeyActivationSuccess) {
                    listener?.keySuccessScreenOnDismiss()
                } else {
                    listener?.infoScreenOnDismiss(screenType)
                }
            }
        }

        initScreen(screenType)
    }

    private fun initScreen(screenType: MobileKeyInfoScreenType) {
        this.view?.findViewById<TextView>(R.id.title)?.text = screenType.title
        // getDimension returns pixels, and the textSize setter expects scaled units, so the value
        // is divided by density. For example, 48 px at density 3.0 gives a text size of 16.
        this.view?.findViewById<TextView>(R.id.title)?.textSize = resources.getDimension(screenType.titleFontSizeRes) / resources.displayMetrics.density
        // A null text leaves the text view's layout content unchanged.
        screenType.text?.let {
            this.view?.findViewById<TextView>(R.id.text)?.text = it
        }
        this.view?.findViewById<ActiveButtonPlus>(R.id.button_dismiss)?.text = screenType.buttonText
        // On the themable path, IceThemeUtils supplies the icon drawable, the button background
        // and both text colours. The other path sets only the raw icon resource and keeps the
        // layout's colours.
        if (isThemable) {
            this.view?.findViewById<ImageView>(R.id.icon)?.apply { setImageDrawable(theme.iconInfoScreen(this@MobileKeyInfoScreen.context, screenType.iconRes)) }
            this.view?.findViewById<ActiveButtonPlus>(R.id.button_dismiss)?.apply { background =
                theme.rectRoundCornerActiveColor(this@MobileKeyInfoScreen.context)
            }
            this.view?.findViewById<TextView>(R.id.title)?.apply { setTextColor(theme.contentBgFontColor) }
            this.view?.findViewById<ActiveButtonPlus>(R.id.button_dismiss)?.apply { setTextColor(theme.activeBgFontColor) }
        } else {
            this.view?.findViewById<ImageView>(R.id.icon)?.apply { setImageResource(screenType.iconRes) }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that implements the listener is picked up on every attach, including after
        // recreation. A listener passed through setListener is not kept across recreation.
        if (context is MobileKeyInfoScreenListener) {
            this.listener = context
        }
    }

}
