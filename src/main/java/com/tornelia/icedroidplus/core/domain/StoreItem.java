/*
 * Builds menu items from the web service's JSON and serves as the cart's line type. Dining items
 * carry their own tax and availability periods. Items of other stores get their tax from the
 * loaded store's rate and use a start and end hour instead. Up-sells are parsed recursively as
 * StoreItems flagged upsell. Line totals add the option sets' modifier amounts to a single item,
 * then multiply by quantity. The parcel form writes and reads the same fields in the same order.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An item of a store menu, or a line of the cart: price and tax of one, the quantity, the guest's
 * instructions, its option sets with the chosen modifiers, when it can be ordered and the items
 * offered with it (up-sells).
 */
public class StoreItem implements Parcelable {
    public static final String TAG = "StoreItem";

    public String id;
    public String name;
    public String topMenuName;
    public String description;
    public String imageMedium;
    /**
     * price and tax are for a single item. Line totals come from getItemTotalPrice and
     * getItemTotalTax.
     */
    public Money price = new Money();
    public Money tax = new Money();
    public int quantity = 1;
    public String specialInstructions = "";
    public List<OptionSet> optionSets = new ArrayList<>();
    /** Dining: the periods the item can be ordered in. */
    public List<StoreMenuTime> itemAvailability = new ArrayList<>();
    /** Other stores: the hours ("h:mm a") the item can be ordered in. */
    public String startTime;
    public String endTime;
    public boolean upsell;
    public List<StoreItem> upSellItems = new ArrayList<>();
    /**
     * Null until set. In a parcel, null travels as zero milliseconds.
     */
    public DateTime itemDateTime;

    public StoreItem() {
    }

    /**
     * A bad element ends the list at the items parsed before it. Text that is not an array gives
     * an empty list, and each failure is only logged.
     */
    public static List<StoreItem> parseJsonList(String json, StoreType storeType, String topMenuName) {
        List<StoreItem> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                result.add(parseJson(array.getJSONObject(i), storeType, topMenuName, false));
            }
        } catch (Exception e) {
            IceLogger.e(TAG, "Parsing failure", e);
        }
        return result;
    }

    /**
     * Throws when ItemId or ItemName is missing. Up-sells reuse the same store type and top menu
     * name, so an up-sell's own up-sells are parsed too.
     */
    public static StoreItem parseJson(JSONObject object, StoreType storeType, String topMenuName, boolean upsell) throws Exception {
        StoreItem item = new StoreItem();
        item.id = object.getString("ItemId");
        item.name = object.getString("ItemName");
        item.topMenuName = topMenuName;
        item.description = object.optString("Description");
        item.imageMedium = object.optString("ImageMedium");
        // A missing price becomes zero. The text goes to Money as it is.
        item.price = new Money(object.optString("Price", "0"));
        item.upsell = upsell;
        // The store type picks the shape. Dining reads Tax, ArrayOfModifierGroupInfo and
        // Availability, while other stores read OptionSets, StartTime and EndTime and compute the
        // tax.
        if (storeType == StoreType.DINING) {
            item.tax = new Money(object.optString("Tax", "0"));
            item.optionSets = OptionSet.parseJsonList(object.optString("ArrayOfModifierGroupInfo", "[]"), storeType);
            item.itemAvailability = StoreMenuTime.parseJsonList(object.optJSONArray("Availability"));
        } else {
            // As for the options of these stores, the tax is the store's rate on the price.
            item.tax = new Money();
            // The rate comes from whichever StoreInfo is loaded when parsing runs. With none
            // loaded, the tax stays an empty Money. For example, a price of 10 at a rate of 0.0825
            // gives 10 × 0.0825 = 0.825 before any rounding Money applies.
            if (StoreIceActivity.STORE_INFO != null) {
                item.tax.value = item.price.multiply(StoreIceActivity.STORE_INFO.tax);
            }
            item.optionSets = OptionSet.parseJsonList(object.optString("OptionSets", "[]"), storeType);
            // When the reply omits the hours, the defaults span the whole day.
            item.startTime = object.optString("StartTime", "12:00 AM");
            item.endTime = object.optString("EndTime", "11:59 PM");
        }
        JSONArray upSells = object.optJSONArray("UpSells");
        if (upSells != null) {
            for (int i = 0; i < upSells.length(); i++) {
                item.upSellItems.add(parseJson(upSells.getJSONObject(i), storeType, topMenuName, true));
            }
        }
        return item;
    }

    /** Price of the line: one item with its charged modifiers, times the quantity. */
    public Money getItemTotalPrice() {
        // A fresh Money keeps the item's own price unchanged while modifiers are added to it.
        Money one = new Money(price.value);
        for (OptionSet optionSet : optionSets) {
            one.value = one.add(optionSet.getModifierTotalPrice());
        }
        // Modifiers are charged per unit. For example, a price of 5 with option sets totalling 1
        // and 0.5 at quantity 3 gives (5 + 1 + 0.5) × 3 = 19.5.
        return new Money(one.multiply(new BigDecimal(quantity)));
    }

    /** Tax of the line, counted as its price is. */
    public Money getItemTotalTax() {
        Money one = new Money(tax.value);
        for (OptionSet optionSet : optionSets) {
            one.value = one.add(optionSet.getModifierTotalTax());
        }
        // Same pattern as the price, applied to tax. A non-dining item's tax was fixed at parse
        // time, so a later rate change does not reach it.
        return new Money(one.multiply(new BigDecimal(quantity)));
    }

    /** The guest's instructions for this line, as the order shows and sends them. */
    public String buildFullInstructions() {
        // Returns "" for null or empty input and otherwise trims, so "  no onions " becomes "no
        // onions".
        return Utility.isStringNullOrEmpty(specialInstructions) ? "" : specialInstructions.trim();
    }

    /** A copy for the cart, with its own option selections. */
    public StoreItem copyForCart() {
        // Only the option sets are cloned. price, tax, availability and the up-sell list stay the
        // same objects as the original's, so change those on a copy only by replacing them.
        StoreItem copy = new StoreItem();
        copy.id = id;
        copy.name = name;
        copy.topMenuName = topMenuName;
        copy.description = description;
        copy.imageMedium = imageMedium;
        copy.price = price;
        copy.tax = tax;
        copy.quantity = quantity;
        copy.specialInstructions = specialInstructions;
        for (OptionSet optionSet : optionSets) {
            copy.optionSets.add(optionSet.clone(false));
        }
        copy.itemAvailability = itemAvailability;
        copy.startTime = startTime;
        copy.endTime = endTime;
        copy.upsell = upsell;
        copy.upSellItems = upSellItems;
        copy.itemDateTime = itemDateTime;
        return copy;
    }

    /**
     * Must read exactly the fields, types and order that writeToParcel writes. Any mismatch shifts
     * every later read.
     */
    protected StoreItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        topMenuName = in.readString();
        description = in.readString();
        imageMedium = in.readString();
        // Prices cross the parcel as exact text, so no decimal digits are lost on the way.
        price = new Money(in.readString());
        tax = new Money(in.readString());
        quantity = in.readInt();
        specialInstructions = in.readString();
        optionSets = in.createTypedArrayList(OptionSet.CREATOR);
        itemAvailability = in.createTypedArrayList(StoreMenuTime.CREATOR);
        startTime = in.readString();
        endTime = in.readString();
        upsell = in.readInt() == 1;
        // Up-sells are read with this class's own CREATOR, recursively, as they were written.
        upSellItems = in.createTypedArrayList(CREATOR);
        long millis = in.readLong();
        // Zero stands for null, so a time at the epoch's zero millisecond would also come back as
        // null.
        itemDateTime = millis == 0 ? null : new DateTime(millis);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(topMenuName);
        dest.writeString(description);
        dest.writeString(imageMedium);
        dest.writeString(price.toExactString());
        dest.writeString(tax.toExactString());
        dest.writeInt(quantity);
        dest.writeString(specialInstructions);
        dest.writeTypedList(optionSets);
        dest.writeTypedList(itemAvailability);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(upsell ? 1 : 0);
        dest.writeTypedList(upSellItems);
        dest.writeLong(itemDateTime == null ? 0 : itemDateTime.getMillis());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StoreItem> CREATOR = new Creator<StoreItem>() {
        @Override
        public StoreItem createFromParcel(Parcel in) {
            return new StoreItem(in);
        }

        @Override
        public StoreItem[] newArray(int size) {
            return new StoreItem[size];
        }
    };
}
