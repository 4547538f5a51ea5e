package com.tornelia.icedroidplus.core.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.os.BatteryManager
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tornelia.IntelityDpcContracts
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.domain.GenericMenu
import com.tornelia.icedroidplus.core.domain.GenericSubSection
import com.tornelia.icedroidplus.core.domain.GuestUserInfo
import com.tornelia.icedroidplus.core.domain.OrderInfo
import com.tornelia.icedroidplus.core.domain.SectionItemDetail
import com.tornelia.icedroidplus.core.domain.StoreItem
import com.tornelia.icedroidplus.core.enums.RequestType
import com.tornelia.icedroidplus.core.global.domain.Message
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings
import com.tornelia.icedroidplus.core.global.utility.IceCache
import com.tornelia.icedroidplus.core.global.utility.IceLogger

import java.util.concurrent.Executors

import org.joda.time.DateTime

/**
 * Activity access that reports events to Firebase Analytics and Crashlytics.
 */
class ActivityAccessAnalytics(private val context: Context) : ActivityAccess() {
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    private val backgroundExecutor = Executors.newSingleThreadExecutor()

    /**
     * Observe changes of the analytics user fields provided by the DPC.
     */
    private val dpcAnalyticsObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            fetchUserPropertiesFromDpc()
        }
    }

    /**
     * Setup Firebase analytics user fields.
     */
    init {
        // With a null receiver, registerReceiver returns the last sticky battery intent; with a
        // receiver it returns that intent too, so the initial power state is set at once and later
        // broadcasts keep it current.
        firebaseAnalytics.setUserProperty(
            "power",
            getPowerAdapterState(
                context.registerReceiver(
                    object : BroadcastReceiver() {
                        override fun onReceive(context: Context, intent: Intent) {
                            firebaseAnalytics.setUserProperty("power", getPowerAdapterState(intent))
                        }
                    },
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                )
            )
        )

        // Runs after the power property so the observer registration and DPC fetch start as soon
        // as the instance exists.
        updateUserProperties()
    }

    /**
     * Selecting of an item.
     */
    override fun onItemSelected(item: StoreItem) {
        firebaseAnalytics.logEvent("select_content", item.toParams())
    }

    /**
     * Closing an item.
     */
    override fun onItemClosed(item: StoreItem) {
        firebaseAnalytics.logEvent("close_content", item.toParams())
    }

    /**
     * Adding an item to the cart.
     */
    override fun onItemAdded(item: StoreItem) {
        firebaseAnalytics.logEvent("add_to_cart", item.toParams())
    }

    /**
     * Removing an item.
     */
    override fun onItemRemoved(item: StoreItem) {
        firebaseAnalytics.logEvent("remove_from_cart", item.toParams())
    }

    /**
     * Selecting of a menu.
     */
    override fun onMenuSelected(menu: GenericMenu) {
        firebaseAnalytics.logEvent("select_content", menu.toParams())
    }

    /**
     * Closing a menu.
     */
    override fun onMenuClosed(menu: GenericMenu) {
        firebaseAnalytics.logEvent("close_content", menu.toParams())
    }

    /**
     * When delivery time is selected.
     */
    override fun onDeliveryTimeSelected(dateTime: DateTime?) {
        // A null time logs nothing rather than an event without a delivery time.
        if (dateTime == null) {
            return
        }

        val params = Bundle()
        params.putString("delivery_time", dateTime.toString())
        firebaseAnalytics.logEvent("delivery_time", params)
    }

    /**
     * User changed the notes of an item.
     */
    override fun onNotesChanged(item: StoreItem, notes: CharSequence?) {
        firebaseAnalytics.logEvent(
            "notes_updated",
            item.toParams().apply {
                // A null notes value stores a null string under "notes".
                putString("notes", notes?.toString())
            }
        )
    }

    /**
     * Triggered when an order of the cart is initiated.
     */
    override fun onOrderInitiated(cart: IceStoreCartManager) {
        firebaseAnalytics.logEvent("begin_checkout", cart.toParams())
    }

    /**
     * Triggered if the cart transaction is successful.
     */
    override fun onOrderSubmitted(cart: IceStoreCartManager) {
        firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.PURCHASE,
            cart.toParams().apply {
                // "success" is 1 on purchase and 0 on error so both events can be compared on the
                // same parameter.
                putLong("success", 1L)
            }
        )
    }

    /**
     * Triggered if the cart transaction is canceled.
     */
    override fun onOrderCanceled(cart: IceStoreCartManager) {
        firebaseAnalytics.logEvent("purchase_canceled", cart.toParams())
    }

    /**
     * Triggered if the cart transaction failed.
     */
    override fun onOrderError(cart: IceStoreCartManager) {
        firebaseAnalytics.logEvent(
            "purchase_error",
            cart.toParams().apply {
                putLong("success", 0L)
            }
        )
    }

    /**
     * Triggered when an SR transaction is initiated.
     */
    override fun onRequestInitiated(type: RequestType?) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type?.getName())
        firebaseAnalytics.logEvent("service_request_start", params)
    }

    /**
     * Triggered if an SR transaction is successful.
     */
    override fun onRequestSubmitted(type: RequestType?) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type?.getName())
        params.putLong("success", 1L)
        firebaseAnalytics.logEvent("service_request", params)
    }

    /**
     * Triggered if an SR transaction is canceled.
     */
    override fun onRequestCanceled(type: RequestType?) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type?.getName())
        firebaseAnalytics.logEvent("service_request_canceled", params)
    }

    /**
     * Triggered if an SR transaction failed.
     */
    override fun onRequestError(type: RequestType?) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type?.getName())
        // Mirrors the order events: 0 marks a failed request, 1 a submitted one.
        params.putLong("success", 0L)
        firebaseAnalytics.logEvent("service_request_error", params)
    }

    /**
     * App launched.
     */
    override fun onAppLaunch() {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null)
    }

    /**
     * Event triggered when the setting is changed.
     */
    override fun onSettingChanged(key: String, value: String?) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, key)
        params.putString("value", value)
        firebaseAnalytics.logEvent("app_settings", params)
    }

    /**
     * An event triggered when the radio is playing.
     */
    override fun onPlayRadio() {
        firebaseAnalytics.logEvent("radio_play", null)
    }

    override fun onIcsNotificationReceived(title: String?) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, title)
        firebaseAnalytics.logEvent("ics_notification_receive", params)
    }

    override fun onIcsNotificationClicked(title: String?) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, title)
        firebaseAnalytics.logEvent("ics_notification_open", params)
    }

    /**
     * An event triggered when the user navigates to the messages list.
     */
    override fun onNavigateMessages() {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "message")
        // The messages list and the folio share VIEW_ITEM_LIST and are told apart only by
        // CONTENT_TYPE.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params)
    }

    /**
     * An event trigger when the user views the message details.
     */
    override fun onNavigateMessageDetails(selectedMessage: Message) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, selectedMessage.toParams())
    }

    /**
     * An event trigger when the user views the folio.
     */
    override fun onNavigateFolio() {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "folio")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params)
    }

    /**
     * An event triggered when the folio details are viewed.
     */
    override fun onNavigateFolioDetails(orderInfo: OrderInfo) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, orderInfo.toParams())
    }

    /**
     * Event triggered when a section item detail info page is viewed.
     */
    override fun onViewInfoPage(sectionItemDetail: SectionItemDetail, url: String?, parent: String?) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "info_page_section_detail")
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, sectionItemDetail.itemName)
        params.putString(FirebaseAnalytics.Param.GROUP_ID, parent)
        params.putString("url", url)

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params)
    }

    /**
     * Event triggered when a generic subsection info page is viewed.
     */
    override fun onViewInfoPage(subSection: GenericSubSection, url: String?, parent: String?) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "info_page_section_generic")
        params.putString(FirebaseAnalytics.Param.ITEM_ID, subSection.sectionId)
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, subSection.sectionName)
        params.putString(FirebaseAnalytics.Param.GROUP_ID, parent)
        params.putString("url", url)

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params)
    }

    /**
     * Event logged when the user logs in from the profile page.
     */
    override fun onLogInFromProfile() {
        firebaseAnalytics.logEvent("login_from_profile", null)
    }

    /**
     * Event logged when the user logs out from the profile page.
     */
    override fun onLogOutFromProfile() {
        firebaseAnalytics.logEvent("logout_from_profile", null)
    }

    /**
     * Records a caught exception to Crashlytics.
     */
    override fun recordException(t: Throwable?) {
        // A null throwable is dropped, since Crashlytics needs an exception to record.
        if (t != null) {
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    }

    /**
     * Changes the user properties related to this device, such as the device id and the guest's sid.
     */
    override fun updateUserProperties() {
        registerDpcAnalyticsObserver()
        fetchUserPropertiesFromDpc()

        // Falls back to the bundled remote settings URL when none is cached, so the key is always
        // set.
        FirebaseCrashlytics.getInstance().setCustomKey(
            "remoteSettingsURL",
            IceCache.get(context, "remoteSettingsURL", context.getString(R.string.remote_settings_url))
        )
    }

    /**
     * Fetch certain in-room device info from the DPC to populate user properties for
     * Firebase Analytics.
     */
    private fun fetchUserPropertiesFromDpc() {
        // Runs on the single background thread so the DPC query stays off the caller's thread;
        // being single-threaded, refreshes from the observer and from updateUserProperties never
        // overlap and apply in order.
        backgroundExecutor.execute {
            firebaseAnalytics.setUserProperty("device", GlobalSettings.getInstance().deviceId)
            firebaseAnalytics.setUserProperty("sid", GlobalSettings.getInstance().guestSID)

            // populates in-room device fields and user details if it is an in-room device
            if (GlobalSettings.getInstance().isInRoomDevice) {
                try {
                    // A null cursor means the DPC provider could not be queried; user id then
                    // falls back to the guest user id, the same as when the query throws.
                    context.contentResolver.query(IntelityDpcContracts.Analytics.URI_ANALYTICS, null, null, null, null)?.use {
                        if (it.moveToFirst()) {
                            do {
                                // Column 0 is the property key and column 1 its value;
                                // "application_id" is reported as this app's package name rather
                                // than the DPC's value.
                                when (it.getString(0)) {
                                    "application_id" -> firebaseAnalytics.setUserProperty(
                                        it.getString(0),
                                        context.packageName
                                    )
                                    "user_id" -> {
                                        firebaseAnalytics.setUserId(it.getString(1))
                                        FirebaseCrashlytics.getInstance().setUserId(it.getString(1))
                                    }
                                    else -> firebaseAnalytics.setUserProperty(
                                        it.getString(0),
                                        it.getString(1)
                                    )
                                }
                            } while (it.moveToNext())
                        }
                    } ?: run {
                        firebaseAnalytics.setUserId(GuestUserInfo.getInstance().guestUserId)
                        FirebaseCrashlytics.getInstance().setUserId(GuestUserInfo.getInstance().guestUserId)
                    }
                } catch (e: Throwable) {
                    IceLogger.w("ActivityAccess", "Failed to populate analytics context", e)

                    firebaseAnalytics.setUserId(GuestUserInfo.getInstance().guestUserId)
                    FirebaseCrashlytics.getInstance().setUserId(GuestUserInfo.getInstance().guestUserId)
                }
            } else if (!GlobalSettings.getInstance().isGlobalUser) {
                firebaseAnalytics.setUserId(GuestUserInfo.getInstance().guestUserId)
                FirebaseCrashlytics.getInstance().setUserId(GuestUserInfo.getInstance().guestUserId)
            }
        }
    }

    /**
     * Observe the DPC analytics info so user properties for Firebase Analytics are
     * refreshed when it changes.
     */
    private fun registerDpcAnalyticsObserver() {
        try {
            val resolver = context.contentResolver

            // Unregistering first keeps repeated calls to updateUserProperties from registering
            // the same observer twice; unregistering one that is not registered does nothing.
            resolver.unregisterContentObserver(dpcAnalyticsObserver)
            // Descendant URIs are observed too, so a change to any row under the analytics URI
            // triggers a refresh.
            resolver.registerContentObserver(
                IntelityDpcContracts.Analytics.URI_ANALYTICS,
                true,
                dpcAnalyticsObserver
            )
        } catch (e: Throwable) {
            // ignored
        }
    }

    /**
     * Returns the current state of the power adapter.
     */
    private fun getPowerAdapterState(batteryIntent: Intent?): String {
        // No sticky battery broadcast yet gives "UNKNOWN" instead of a charge state.
        if (batteryIntent == null) {
            return "UNKNOWN"
        }
        val isCharging: Boolean
        // A missing status extra reads as -1 and so counts as discharging; a full battery counts
        // as charging, since it is still on external power.
        when(batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
            BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_FULL -> {
                isCharging = true
            }
            else -> {
                isCharging = false
            }
        }
        return when(isCharging) {
            true -> "CHARGING"
            else -> "DISCHARGING"
        }
    }

    /**
     * Default parameters for a store item.
     */
    private fun StoreItem.toParams(): Bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.ITEM_ID, id)
        putString(FirebaseAnalytics.Param.ITEM_NAME, name)
        putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item")
        putInt(FirebaseAnalytics.Param.QUANTITY, quantity)
    }

    /**
     * Default parameters for a menu.
     */
    private fun GenericMenu.toParams(): Bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.ITEM_ID, id)
        putString(FirebaseAnalytics.Param.ITEM_NAME, name)
        putString("system_function", systemFunction)
        putString(FirebaseAnalytics.Param.CONTENT_TYPE, "menu")
    }

    /**
     * Default parameters for the cart.
     */
    private fun IceStoreCartManager.toParams(): Bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.CURRENCY, GlobalSettings.getInstance().currencyCode)
        // Throws if the cart total has no value, so cart events must only fire after the total is
        // computed.
        putDouble(FirebaseAnalytics.Param.VALUE, cartTotal.value!!.toDouble())
    }

    /**
     * Default parameters for a message.
     */
    private fun Message.toParams(): Bundle = Bundle().apply {
        // The qualified this refers to the Message rather than the Bundle being built.
        putString(FirebaseAnalytics.Param.ITEM_ID, this@toParams.messageId)
        putString(FirebaseAnalytics.Param.CONTENT_TYPE, "message")
    }

    /**
     * Default parameters for the folio details.
     */
    private fun OrderInfo.toParams(): Bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.ITEM_ID, orderId)
        putString(FirebaseAnalytics.Param.CONTENT_TYPE, "folio")
        // "order_type" is a custom parameter, not a standard Firebase one.
        putString("order_type", type)
    }
}
