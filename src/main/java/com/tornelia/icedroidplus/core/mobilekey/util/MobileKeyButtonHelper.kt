/*
 * Runs a floating mobile-key button inside a RapidFloatingActionLayout. It hides the button when
 * no reservation has a key, starts lock scanning directly for a single reservation, and offers a
 * selection menu when there are several; it also shows an onboarding prompt until it has been
 * seen. Each action that needs the reservation list is pushed as a Consumer onto a
 * PublishProcessor. The subscription made in create loads the reservations for each action in turn
 * and passes the list to it, so create must run first and destroy ends all processing.
 */
package com.tornelia.icedroidplus.core.mobilekey.util

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewConfiguration
import android.widget.Toast

import androidx.core.view.ViewCompat

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.global.utility.IceLogger
import com.tornelia.icedroidplus.core.mobilekey.createMobileKeyOnboardingViewForMainScreenIfRequired
import com.tornelia.icedroidplus.core.mobilekey.createMobileKeyOnboardingViewForOfflineModeIfRequired
import com.tornelia.icedroidplus.core.mobilekey.getReservationsWithKeys
import com.tornelia.icedroidplus.core.mobilekey.getTintedKeyIcon
import com.tornelia.icedroidplus.core.mobilekey.setupMobileKeySelectionMenu
import com.tornelia.icedroidplus.core.mobilekey.startLockScanning
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.tornelia.icedroidplus.core.widget.RapidFloatingActionButtonPlus
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.processors.PublishProcessor

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

class MobileKeyButtonHelper :
    RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener<Reservation> { //NOPMD

    /**
     * Chooses both the onboarding view built in create and the persisted "already shown" flag
     * checked in refreshReservations.
     */
    private var offlineMode = false

    private var activity: Activity? = null
    private var container: RapidFloatingActionLayout? = null
    private var mobileKeyButton: RapidFloatingActionButtonPlus? = null
    private var rfabHelper: RapidFloatingActionHelper? = null
    /**
     * Null when the onboarding factory returns none; every later use is null-safe.
     */
    private var mobileKeyTutorialView: MaterialTapTargetPrompt? = null

    private val subscriptions = CompositeDisposable()
    /**
     * Queue of pending actions. Actions pushed before create subscribes, or after destroy, have no
     * subscriber and never run.
     */
    private val mobileKeySubject = PublishProcessor.create<Consumer<List<Reservation>>>()
    private val theme = IceThemeUtils()
    /**
     * Main-thread handler used only to delay collapsing the menu after an item is chosen.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun create(activity: Activity, offlineMode: Boolean,
        container: RapidFloatingActionLayout?) {

        this.offlineMode = offlineMode
        this.activity = activity
        this.container = container
        theme.loadStyle(activity)

        // If the container or the view is missing, the whole block below is skipped, including the
        // subscription, so queued actions never run.
        mobileKeyButton = container?.findViewById(R.id.mobileKeyButton)
        mobileKeyButton?.run {
            setOnClickListener { onMobileKeyButtonClick() }
            normalColor = theme.activeBgColor
            pressedColor = theme.pressedActiveBgColor
            val context = context
            buttonDrawable = getTintedKeyIcon(context, theme)

            build()

            mobileKeyTutorialView = if (offlineMode) {
                createMobileKeyOnboardingViewForOfflineModeIfRequired(
                    activity, R.id.mobileKeyButton)
            } else {
                createMobileKeyOnboardingViewForMainScreenIfRequired(activity, R.id.mobileKeyButton)
            }

            subscriptions.add(
                mobileKeySubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .concatMapSingle {
                        getReservationsWithKeys(activity)
                            .doOnSuccess(it)
                    }
                    .doOnError { IceLogger.e("MainIceActivity", "Mobile key issue", it) }
                    .retry()
                    .subscribe()
            )
        }
    }

    fun destroy() {
        // Once disposed, the subscription cannot be reused, so this helper cannot be restarted by
        // calling create again. Later callbacks that use requireNotNull(activity) throw.
        subscriptions.dispose()
        activity = null
    }

    private fun onMobileKeyButtonClick() {
        MobileKeyEventHandler.getInstance().onFloatingKeyTapped()
        mobileKeySubject.onNext(Consumer {
            // Chooses by count. With 0 keys it warns and refreshes, which hides the button. With 1
            // key it scans that lock at once. With 2 or more it opens or closes the menu, which
            // refreshReservations only builds for more than one.
            when {
                it.isEmpty() -> {
                    IceLogger.w(TAG, "Got no reservations with keys")
                    Toast.makeText(activity, "Got no reservations with keys", Toast.LENGTH_LONG).show()
                    refreshReservations()
                }
                it.size == 1 -> requireNotNull(activity).startLockScanning(it.single())
                else -> rfabHelper?.toggleContent()
            }
        })
    }

    @JvmOverloads
    fun refreshReservations(onTutorialShown: () -> Unit = {}) {
        mobileKeySubject.onNext(Consumer { reservationsWithKeys ->
            mobileKeyButton?.run {
                // The old menu is dropped on every refresh and rebuilt only for several
                // reservations, so rfabHelper is null whenever there are zero or one.
                rfabHelper?.collapseContent()
                rfabHelper = null
                if (reservationsWithKeys.isEmpty()) {
                    visibility = View.GONE
                } else {
                    // onFloatingKeyCreated fires only when the button turns visible, not on each
                    // refresh while it is already shown.
                    if (visibility != View.VISIBLE) {
                        MobileKeyEventHandler.getInstance().onFloatingKeyCreated()
                        visibility = View.VISIBLE
                    }
                    if (reservationsWithKeys.size > 1) {
                        val context: Context = requireNotNull(activity)
                        rfabHelper = setupMobileKeySelectionMenu(context, this@MobileKeyButtonHelper,
                            reservationsWithKeys, requireNotNull(container), this)
                            .apply {
                                // The last child of the layout gets half the button's elevation;
                                // for example, a button at 12 gives the menu 6.
                                val floatingActionLayout = obtainRFALayout()
                                // keep the selection menu below the key button
                                ViewCompat.setElevation(
                                    floatingActionLayout.getChildAt(floatingActionLayout.childCount - 1),
                                    ViewCompat.getElevation(this@run) / 2
                                )
                            }
                    }
                    mobileKeyTutorialView?.run {
                        val mobileKeyStatePersister =
                            IceApp.get(requireNotNull(activity)).iceAllatroGlue.mobileKeyStatePersister
                        // && binds tighter than ||, so the prompt shows only when the flag for the
                        // current mode is still unset; onTutorialShown runs right after show.
                        if (offlineMode && !mobileKeyStatePersister.getOnboardingIsShownForOfflineMode() ||
                            !offlineMode && !mobileKeyStatePersister.getOnboardingIsShownForMainScreen()) {
                            show()
                            onTutorialShown()
                        }
                    }
                }
                // Rebuilds the button after the visibility or menu change, in both the empty and
                // non-empty cases.
                build()
            }
        })
    }

    fun collapseAndHide() {
        // This is queued like the others, so it takes effect only after the actions already
        // waiting and their fetches complete.
        mobileKeySubject.onNext(Consumer {
            rfabHelper?.collapseContent()
            rfabHelper = null
            mobileKeyButton?.visibility = View.GONE
        })
    }

    /**
     * Unlike the queued methods, this acts immediately on the current menu and button.
     */
    fun collapseWithoutAnimation() {
        rfabHelper?.collapseContent()
        mobileKeyButton?.endAnimation()
    }

    fun onBackPressed(): Boolean {
        val mobileKey = rfabHelper?.obtainRFALayout()
        // Returns true, meaning the back press was consumed, only when a menu exists and is
        // expanded.
        return if (mobileKey?.isExpanded == true) {
            rfabHelper!!.collapseContent()
            true
        } else {
            false
        }
    }

    override fun onRFACItemLabelClick(position: Int, item: RFACLabelItem<Reservation>) {
        requireNotNull(activity).startLockScanning(requireNotNull(item.wrapper))
        // The collapse waits one double-tap timeout after scanning starts, instead of collapsing
        // during the tap.
        handler.postDelayed({ collapseWithoutAnimation() }, ViewConfiguration.getDoubleTapTimeout().toLong())
    }

    override fun onRFACItemIconClick(position: Int, item: RFACLabelItem<Reservation>) {
        requireNotNull(activity).startLockScanning(requireNotNull(item.wrapper))
        handler.postDelayed({ collapseWithoutAnimation() }, ViewConfiguration.getDoubleTapTimeout().toLong())
    }

    fun onConfigurationChanged() {
        dismissPromptIfShowing()
    }

    private fun dismissPromptIfShowing() {
        mobileKeyTutorialView?.run {
            // Only a prompt that is appearing or fully shown is dismissed; any other state is left
            // as is.
            if (state == MaterialTapTargetPrompt.STATE_REVEALING || state == MaterialTapTargetPrompt.STATE_REVEALED) {
                dismiss()
            }
        }
    }

    companion object {
        private const val TAG = "MobileKeyButtonHelper"
    }
}
