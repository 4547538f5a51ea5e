/*
 * Helpers for the mobile-key screens. Stored reservations are read from the persister, each is
 * checked against the digital key SDK, and only checked-in reservations with a key are kept and
 * sorted. That list feeds a floating action menu where each entry carries its Reservation back to
 * the caller's listener. Onboarding tap-target prompts are built only while a persisted per-screen
 * flag is unset, and the prompt sets that flag when it reaches certain states. Smaller helpers
 * hide the keyboard, start the digital key activity and look up "mobileKey" texts.
 */
package com.tornelia.icedroidplus.core.mobilekey

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.application.IceApp
import com.tornelia.icedroidplus.core.application.IceAllatroGlue
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation
import com.tornelia.icedroidplus.core.utility.IceDescriptions
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * The transformer flattens the list and queries the SDK with concatMapSingle, so one reservation
 * is checked at a time and the output keeps the input order. first(false) treats an empty
 * hasDigitalKey stream as "no key". An empty list yields an empty list, and any SDK error fails
 * the whole Single.
 */
val fetchKeyStatusForReservations = { iceAllatroGlue: IceAllatroGlue ->
    SingleTransformer<List<Reservation>, List<Reservation>> { reservations ->
        reservations.flatMapObservable { Observable.fromIterable(it) }
            .concatMapSingle { reservation ->
                iceAllatroGlue.sdk.flatMap { sdk ->
                    sdk.hasDigitalKey(reservation.id).first(false)
                        .map {
                            // The flag is written onto the same Reservation objects the persister
                            // returned, and no copies are made.
                            reservation.isKeyCreated = it
                            reservation
                        }
                }
            }.toList()
    }
}

/**
 * Only CHECKED_IN reservations with a key survive. Given room 12 (keyed), room 5 (keyed) and room
 * 3 (no key), the result is 5 then 12. Work runs on the io scheduler and results arrive on the
 * main thread, so callers may touch views directly.
 */
fun getReservationsWithKeys(context: Context): Single<List<Reservation>> {
    return IceApp.get(context).iceAllatroGlue.mobileKeyStatePersister
            .getAllReservations()
            .compose(fetchKeyStatusForReservations(IceApp.get(context.applicationContext).iceAllatroGlue))
            .map {
                // Ordered by room number; the id only breaks ties between equal room numbers.
                it
                    .filter { it.state == AllatroReservationState.CHECKED_IN && it.isKeyCreated }
                    .sortedWith(compareBy({ it.roomNumber }, { it.id }))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

/**
 * The extension and hideKeyboard(View) would compile to the same static JVM signature, so the
 * extension gets its own JVM name.
 */
@JvmName("hideKeyboardOf")
fun View.hideKeyboard() = hideKeyboard(this)

fun hideKeyboard(view: View) {
    // If the input method service is unavailable, the call does nothing.
    val mgr = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    if (mgr != null) {
        mgr.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun Activity.startLockScanning(reservation: Reservation) = startLockScanning(this, reservation)

fun startLockScanning(activityContext: Context, reservation: Reservation) {
    val intent = DigitalKeyActivity.startActivityIntent(
        activityContext,
        reservation.id,
        reservation.isAssaAbloyLock,
        reservation.roomNumber
    )
    activityContext.startActivity(intent)
}

@JvmName("getTintedKeyIcon")
fun getTintedKeyIcon(context: Context, themeUtils: IceThemeUtils): Drawable {
    // mutate() gives this drawable its own state, so the tint does not leak into other users of
    // the same resource. Each menu item calls this and gets a separate copy. A missing resource
    // throws through requireNotNull.
    val wrappedKey = requireNotNull(ContextCompat.getDrawable(context, R.drawable.allatro_key)).mutate()
    DrawableCompat.setTint(wrappedKey, themeUtils.activeBgFontColor)
    return wrappedKey
}

@JvmOverloads
fun setupMobileKeySelectionMenu(
    context: Context,
    listener: RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener<Reservation>,
    reservationsWithKeys: List<Reservation>,
    container: RapidFloatingActionLayout,
    button: RapidFloatingActionButton
): RapidFloatingActionHelper {
    // Each reservation becomes one label item. The wrapper holds the Reservation so the listener
    // receives it on click. If "roomLabel" resolves to "Room" and the room number is 12, the label
    // reads "Room 12".
    val rfaContent = RapidFloatingActionContentLabelList(context)
    rfaContent.setOnRapidFloatingActionContentLabelListListener(listener)
    val items = ArrayList<RFACLabelItem<Reservation>>()
    val themeUtils = IceThemeUtils(context)
    val activeBgColor = themeUtils.activeBgColor
    val activeBgPressedColor = themeUtils.pressedActiveBgColor
    reservationsWithKeys.forEach {
        items.add(
            RFACLabelItem<Reservation>()
                .setLabel("${getIceDescription(context, "roomLabel")} ${it.roomNumber}")
                .setDrawable(getTintedKeyIcon(context, themeUtils))
                .setWrapper(it)
                .setIconNormalColor(activeBgColor)
                .setIconPressedColor(activeBgPressedColor)
        )
    }
    // The library's setter takes a raw list of label items.
    @Suppress("UNCHECKED_CAST")
    rfaContent.items = items as List<RFACLabelItem<Any>>

    // build() joins the content, layout and button. The returned helper is the handle the caller
    // keeps for the menu.
    return RapidFloatingActionHelper(
        context, container, button, rfaContent
    ).build()
}

@JvmOverloads
fun createMobileKeyOnboardingViewForMainScreenIfRequired(
    activity: Activity, fabResId: Int
): MaterialTapTargetPrompt? {
    // The prompt is built only while the main-screen flag is false. Otherwise null is returned and
    // no prompt is created.
    val mobileKeyStatePersister = IceApp.get(activity.applicationContext).iceAllatroGlue.mobileKeyStatePersister
    return if (!mobileKeyStatePersister.getOnboardingIsShownForMainScreen()) {
        createMobileKeyOnboardingView(activity, fabResId,
            getIceDescription(activity, "floatingActionButtonCasePrimary"),
            getIceDescription(activity, "floatingActionButtonCaseSecondary")) {
            mobileKeyStatePersister.saveOnboardingIsShownForMainScreen(true)
        }
    } else null
}

@JvmOverloads
fun createMobileKeyOnboardingViewForOfflineModeIfRequired(
    activity: Activity, fabResId: Int
): MaterialTapTargetPrompt? {
    val mobileKeyStatePersister = IceApp.get(activity.applicationContext).iceAllatroGlue.mobileKeyStatePersister
    // Same pattern as the main-screen variant, but it uses the offline-mode flag and texts, so
    // each screen's onboarding is tracked separately.
    return if (!mobileKeyStatePersister.getOnboardingIsShownForOfflineMode()) {
        createMobileKeyOnboardingView(activity, fabResId,
            getIceDescription(activity, "floatingActionButtonOfflineCasePrimary"),
            getIceDescription(activity, "floatingActionButtonOfflineCaseSecondary")) {
            mobileKeyStatePersister.saveOnboardingIsShownForOfflineMode(true)
        }
    } else null
}

@JvmName("getIceDescription")
fun getIceDescription(context: Context? = null, key: String): String {
    // Texts are looked up under the "mobileKey" group. Literal backslash-n pairs in the stored
    // text become real line breaks, so "A\nB" written as two characters renders on two lines.
    return IceDescriptions.get(context, "mobileKey", key).replace("\\n", "\n")
}

/**
 * An explicit JVM name is needed because this extension and getIceDescription(Context?, String)
 * would otherwise share one JVM signature.
 */
@JvmName("getIceDescriptionFor")
fun Context?.getIceDescription(key: String): String = getIceDescription(this, key)

fun getIceDescription(key: String): String = getIceDescription(null, key)

private fun createMobileKeyOnboardingView(
    activity: Activity,
    fabResId: Int,
    primaryText: String,
    secondaryText: String,
    onDismissAction: () -> Unit
): MaterialTapTargetPrompt? {
    // Colours come from the theme, while text sizes, gaps and paddings are passed as dimension
    // resource ids. Both text parts share the active font colour.
    val themeUtils = IceThemeUtils(activity)
    return MaterialTapTargetPrompt.Builder(activity)
        .setTarget(fabResId)
        .setPrimaryText(primaryText)
        .setSecondaryText(secondaryText)
        .setBackgroundColour(themeUtils.mobileKeyTutorialBgColor)
        .setTextGravity(Gravity.END)
        .setPrimaryTextSize(R.dimen.text_xxlarge)
        .setPrimaryTextColour(themeUtils.activeBgFontColor)
        .setSecondaryTextSize(R.dimen.text_small)
        .setSecondaryTextColour(themeUtils.activeBgFontColor)
        .setTextSeparation(R.dimen.mobile_key_onboarding_primary_secondary_text_gap)
        .setFocalPadding(R.dimen.mobile_key_button_onboarding_focal_padding)
        .setTextPadding(R.dimen.mobile_key_button_onboarding_text_padding)
        .setPromptStateChangeListener { _, state ->
            when (state) {
                // Only states 3 and 8 run the dismiss action. For any other state the shown-flag
                // stays unset, so the matching IfRequired function builds the prompt again on its
                // next call.
                3,
                8 -> onDismissAction.invoke()
            }
        }.create()
}
