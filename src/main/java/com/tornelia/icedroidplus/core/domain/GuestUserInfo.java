/*
 * Keeps one shared record of the logged-in guest. parseJson fills it from the web service's JSON,
 * clearUser empties it, and clearCachedData separately empties what the guest typed. The premium
 * flag is only ever changed through setPremiumAllowed. That method posts each real change to the
 * main thread, where every registered PremiumAdapter is told the new value. Adapters stay
 * registered until removeAdapter is called, so whatever registers one must also remove it.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Handler;
import android.os.Looper;

import com.tornelia.icedroidplus.core.adapters.PremiumAdapter;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The guest logged in on this device, as the web service returns it, and what the guest typed
 * when authenticating an order (mAuth*).
 */
public class GuestUserInfo {
    private static final GuestUserInfo instance = new GuestUserInfo();

    public String guestUserId;
    public String guestName;
    public String errorMessage;
    public String roomNo;
    public DateTime checkOutDate;
    private boolean premiumAllowed;

    public String mAuthRoomNumber;
    public String mAuthLastName;
    public String mAuthFullName;
    public DateTime mAuthArrivalDate;

    /**
     * A copy-on-write list lets the posted loop iterate while adapters are registered or removed
     * from other threads, without a ConcurrentModificationException.
     */
    private final List<PremiumAdapter> adapters = new CopyOnWriteArrayList<>();

    public static GuestUserInfo getInstance() {
        return instance;
    }

    public void parseJson(String json) throws JSONException {
        parseJson(new JSONObject(json));
    }

    public void parseJson(JSONObject object) {
        guestUserId = object.optString("GuestUserId");
        guestName = object.optString("GuestName");
        errorMessage = object.optString("ErrorMessage");
        roomNo = object.optString("RoomNo");
        String checkOut = object.optString("CheckOutDate");
        // A missing or empty CheckOutDate gives null. Otherwise the text is read as month/day/year
        // without leading zeros, for example "3/7/2025".
        checkOutDate = checkOut.isEmpty() ? null : IceCalendarManager.getDateTimeFormatICS("M/d/yyyy").parseDateTime(checkOut);
        // Either a JSON boolean true or a string such as "TRUE" or "true" turns premium on.
        // Anything else, including a missing key, turns it off.
        setPremiumAllowed(object.optBoolean("IsPremium") || "true".equalsIgnoreCase(object.optString("IsPremium")));
    }

    /** Forgets the guest (before logging in again). */
    public void clearUser() {
        guestUserId = null;
        guestName = null;
        errorMessage = null;
        roomNo = null;
        checkOutDate = null;
        // Going through the setter rather than the field tells registered adapters when a premium
        // guest is cleared.
        setPremiumAllowed(false);
    }

    /** Forgets what the previous guest typed. */
    public void clearCachedData() {
        mAuthRoomNumber = null;
        mAuthLastName = null;
        mAuthFullName = null;
        mAuthArrivalDate = null;
    }

    public boolean isPremiumAllowed() {
        return premiumAllowed;
    }

    private void setPremiumAllowed(boolean allowed) {
        // An unchanged value posts nothing, so repeated parses of the same guest cause no
        // notifications. The field is set before posting, so isPremiumAllowed already returns the
        // new value when the adapters run.
        if (premiumAllowed != allowed) {
            premiumAllowed = allowed;
            // The lambda captures this call's value, so every adapter receives the value of this
            // particular change even if a later change happens before the post runs.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (PremiumAdapter adapter : adapters) adapter.notifyPremiumChanged(allowed);
            });
        }
    }

    public void registerAdapter(PremiumAdapter adapter) {
        // The contains check keeps an adapter in the list once, so it is notified once per change
        // no matter how often it registers.
        if (!adapters.contains(adapter)) adapters.add(adapter);
    }

    public void removeAdapter(PremiumAdapter adapter) {
        adapters.remove(adapter);
    }
}
