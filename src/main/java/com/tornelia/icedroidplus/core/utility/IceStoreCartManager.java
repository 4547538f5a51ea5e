/*
 * Keeps the cart's lines in an in-memory list and works out every total from them on each call
 * instead of storing sums. addItem and removeItem tell ActivityAccess and the registered
 * listeners; clearCart tells the listeners only. Tax comes from the lines, while gratuity and the
 * service fee come from the store info that StoreIceActivity holds statically, and both are zero
 * when none is set. The order time is derived from the lead time and checked against the menu
 * periods. submitOrder turns the cart and the guest's details into one JSON request and reads the
 * Result flag in the answer.
 */
package com.tornelia.icedroidplus.core.utility;

import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.OptionSet;
import com.tornelia.icedroidplus.core.domain.OptionSetModifier;
import com.tornelia.icedroidplus.core.domain.StoreInfo;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.enums.DayOfWeek;
import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The guest's cart in the open store: its lines, totals (tax and gratuity from the store's rates,
 * its service fee), the order's time, place and party size, and the order's submission to ICS.
 */
public class IceStoreCartManager {
    public static final String TAG = "IceStoreCartManager";
    public static final String SUBMIT_URL = "WSStore.asmx/submitOrder";

    /** Told when a line is added (true) or removed or changed (false). */
    public interface OnItemsChangedListener {
        void onItemsChanged(StoreItem item, boolean added);
    }

    /**
     * getItems hands out this list itself, not a copy.
     */
    private final List<StoreItem> items = new ArrayList<>();
    /**
     * Copy-on-write, so listeners may unregister during a notification.
     */
    private final List<OnItemsChangedListener> listeners = new CopyOnWriteArrayList<>();

    public String deliverLocation;
    public String deliveryOption;
    /** Minutes an order needs at least. */
    public int leadTime;
    /**
     * Sent as it is; clearCart resets it to 0.
     */
    public int numPeopleServed;
    /**
     * Set by updateOrderDateTime; null before that and after clearCart, and null is sent as an
     * empty time.
     */
    public DateTime orderDateTime;
    /**
     * The periods getMenuTime searches; when null, it finds none.
     */
    public List<StoreMenuTime> currentMenuTimes;

    public List<StoreItem> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    public void addItem(StoreItem item) {
        items.add(item);
        // The line is added before anyone is told, so listeners already see it counted.
        ActivityAccess.getInstance().onItemAdded(item);
        notifyItemsChanged(item, true);
    }

    public void removeItem(StoreItem item) {
        // Removes the first equal line. Nothing is notified when the item was not in the cart.
        if (items.remove(item)) {
            ActivityAccess.getInstance().onItemRemoved(item);
            notifyItemsChanged(item, false);
        }
    }

    public void clearCart() {
        items.clear();
        deliverLocation = null;
        deliveryOption = null;
        numPeopleServed = 0;
        orderDateTime = null;
        // A null item with false tells listeners the whole cart changed. leadTime and
        // currentMenuTimes survive the clear.
        notifyItemsChanged(null, false);
    }

    public void notifyItemsChanged(StoreItem item, boolean added) {
        for (OnItemsChangedListener listener : listeners) {
            listener.onItemsChanged(item, added);
        }
    }

    public void addOnItemsChangedListeners(OnItemsChangedListener listener) {
        // Repeated registrations are ignored, so each listener hears each change once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnItemsChangedListeners(OnItemsChangedListener listener) {
        listeners.remove(listener);
    }

    // Totals
    //========================================

    public Money getCartSubtotal() {
        // Each line's total is added into the running value; an empty cart gives a fresh Money.
        Money result = new Money();
        for (StoreItem item : items) {
            result.value = result.add(item.getItemTotalPrice());
        }
        return result;
    }

    public Money getCartTax() {
        Money result = new Money();
        for (StoreItem item : items) {
            result.value = result.add(item.getItemTotalTax());
        }
        return result;
    }

    /** The store's gratuity rate on the subtotal. */
    public Money getCartGratuity() {
        StoreInfo info = StoreIceActivity.STORE_INFO;
        if (info == null || items.isEmpty()) return new Money();
        // Based on the subtotal only, so tax and the service fee do not count toward the gratuity.
        return new Money(getCartSubtotal().multiply(info.gratuity));
    }

    /** The store's fee per order; none for an empty cart. */
    public Money getCartServiceFee() {
        StoreInfo info = StoreIceActivity.STORE_INFO;
        if (info == null || items.isEmpty()) return new Money();
        // A flat fee per order, not scaled by the number of lines or the subtotal.
        return new Money(info.serviceFee);
    }

    public Money getCartTotal() {
        // Every part is recomputed here, so the total matches the separate getters at the moment
        // of the call.
        Money result = getCartSubtotal();
        result.value = result.add(getCartTax());
        result.value = result.add(getCartGratuity());
        result.value = result.add(getCartServiceFee());
        return result;
    }

    // Time
    //========================================

    /** Whether the time of day lies in the period's hours (both ends included). */
    public boolean checkMenuTimeValid(DateTime dateTime, StoreMenuTime menuTime) {
        try {
            // Period bounds are text like "6:30 AM"; a bound that does not parse makes the period
            // invalid instead of throwing.
            LocalTime start = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(menuTime.startTime);
            LocalTime end = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(menuTime.endTime);
            LocalTime time = dateTime.toLocalTime();
            // With 6:00 AM to 10:30 AM, 10:30:00 exactly is inside and 10:31 is not.
            return !time.isBefore(start) && !time.isAfter(end);
        } catch (Exception e) {
            IceLogger.e(TAG, "Bad menu time", e);
            return false;
        }
    }

    /** The current menu period that is open now, or null. */
    public StoreMenuTime getMenuTime() {
        if (currentMenuTimes == null) return null;
        DateTime now = IceCalendarManager.getTrimmedInstance();
        // A period named DAILY applies every day, and any other period applies when its name
        // equals today's name from DayOfWeek. The first applicable period in list order that
        // covers now is returned.
        String day = DayOfWeek.fromValue(now.getDayOfWeek()).getName();
        for (StoreMenuTime time : currentMenuTimes) {
            if (("DAILY".equals(time.period) || day.equals(time.period)) && checkMenuTimeValid(now, time)) {
                return time;
            }
        }
        return null;
    }

    /** Sets and returns the first order time the lead time allows: now plus the lead time, up to the next five minutes. */
    public DateTime updateOrderDateTime() {
        // Example: now 12:07 with a 20-minute lead time gives 12:27; 27 % 5 is 2, so 3 minutes are
        // added to reach 12:30. A time already on a five-minute mark is kept.
        DateTime earliest = IceCalendarManager.getTrimmedInstance().plusMinutes(leadTime);
        int over = earliest.getMinuteOfHour() % 5;
        orderDateTime = over == 0 ? earliest : earliest.plusMinutes(5 - over);
        return orderDateTime;
    }

    // Submission
    //========================================

    /**
     * Sends the order to ICS; true when ICS took it. Runs on the caller's thread.
     */
    public boolean submitOrder(String comments, String guest, String room, String sms, String providerId, String phone,
                               String contactlessInstructions, String paymentInstructions) throws Exception {
        // Without store info, an empty store id is sent instead of failing.
        StoreInfo info = StoreIceActivity.STORE_INFO;
        JSONArray lines = new JSONArray();
        for (StoreItem item : items) {
            JSONObject line = new JSONObject();
            line.put("ItemId", item.id);
            line.put("Quantity", item.quantity);
            line.put("Instructions", item.buildFullInstructions());
            JSONArray modifiers = new JSONArray();
            // Only selected modifiers are sent, depth first, each followed by the ids selected in
            // its own nested sets.
            collectSelected(item.optionSets, modifiers);
            line.put("Modifiers", modifiers);
            // The line's total as an exact string, the same amount the cart totals add up.
            line.put("Price", item.getItemTotalPrice().toExactString());
            // Lines without a time of their own send no Time field.
            if (item.itemDateTime != null) {
                line.put("Time", IceCalendarManager.getDateTimeFormatICS("MM/dd/yyyy h:mm a").print(item.itemDateTime));
            }
            lines.put(line);
        }
        // Non-empty notes are joined with newlines in a fixed order: comments and payment
        // instructions alone give two lines.
        List<String> instructions = new ArrayList<>();
        if (!Utility.isStringNullOrEmpty(comments)) instructions.add(comments);
        if (!Utility.isStringNullOrEmpty(contactlessInstructions)) instructions.add(contactlessInstructions);
        if (!Utility.isStringNullOrEmpty(paymentInstructions)) instructions.add(paymentInstructions);

        JSONBuilder builder = new JSONBuilder();
        builder.addField("storeId", info == null ? "" : info.storeId);
        builder.addField("storeType", StoreIceActivity.STORE_TYPE == null ? "" : StoreIceActivity.STORE_TYPE.getSystemFunction());
        builder.addField("guestId", GuestUserInfo.getInstance().guestUserId);
        builder.addField("guestName", guest);
        builder.addField("roomNo", room);
        builder.addField("sms", sms);
        builder.addField("smsProviderId", providerId);
        builder.addField("guestPhone", phone);
        // Printed in the same month/day/year format as the line times.
        builder.addField("orderDateTime", orderDateTime == null ? "" : IceCalendarManager.getDateTimeFormatICS("MM/dd/yyyy h:mm a").print(orderDateTime));
        builder.addField("numPeopleServed", numPeopleServed);
        builder.addField("deliveryLocation", deliverLocation);
        builder.addField("deliveryOption", deliveryOption);
        builder.addField("instructions", android.text.TextUtils.join("\n", instructions));
        builder.addField("items", lines);
        // The total is recomputed at send time from the current lines.
        builder.addField("total", getCartTotal().toExactString());

        ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + SUBMIT_URL, builder.toString());
        // A failed call returns false rather than throwing. An answer that is not a JSON object
        // throws from the JSONObject constructor, and a missing Result reads as false.
        if (!response.success()) return false;
        return new JSONObject(response.mResponse).optBoolean("Result");
    }

    /**
     * Recursion stops at modifiers that are not selected, so choices nested under an unselected
     * modifier are never sent.
     */
    private static void collectSelected(List<OptionSet> optionSets, JSONArray out) {
        for (OptionSet optionSet : optionSets) {
            for (OptionSetModifier modifier : optionSet.modifiers) {
                if (modifier.selected) {
                    out.put(modifier.id);
                    collectSelected(modifier.modifierOptionSets, out);
                }
            }
        }
    }

}
