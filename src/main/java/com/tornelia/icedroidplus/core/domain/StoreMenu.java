/*
 * Parses a store's menus from a JSON array. Each menu keeps its id, titles, description, system
 * function and the periods it can be ordered in, and parcels those periods after its GenericMenu
 * fields.
 */
package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A menu of a store (breakfast, treatments …) with the times it can be ordered in.
 */
public class StoreMenu extends GenericMenu {
    public static final String TAG = "StoreMenu";

    public List<StoreMenuTime> menuTimes = new ArrayList<>();

    public StoreMenu() {
    }

    /**
     * Results are typed as GenericMenu. MenuId or MenuTitle missing from an entry stops parsing,
     * keeps the menus read before it, and logs the failure.
     */
    public static List<GenericMenu> parseJsonList(JSONArray array) {
        List<GenericMenu> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                StoreMenu menu = new StoreMenu();
                // A missing "__type" falls back to TAG, that is "StoreMenu".
                menu.type = object.optString("__type", TAG);
                menu.id = object.getString("MenuId");
                menu.title = object.getString("MenuTitle");
                // With no MenuName, the name repeats the title.
                menu.name = object.optString("MenuName", menu.title);
                menu.description = object.optString("MenuDescription");
                menu.systemFunction = object.optString("SystemFunction");
                parseCommonAttributes(object, menu);
                // A missing MenuTimes gives an empty list rather than null.
                menu.menuTimes = StoreMenuTime.parseJsonList(object.optJSONArray("MenuTimes"));
                result.add(menu);
            }
        } catch (Exception e) {
            IceLogger.e(TAG, "Failed to parse store menus", e);
        }
        return result;
    }

    protected StoreMenu(Parcel in) {
        // GenericMenu's fields come first, as super.writeToParcel writes them, and menuTimes
        // follows, matching writeToParcel below.
        super(in);
        menuTimes = in.createTypedArrayList(StoreMenuTime.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(menuTimes);
    }

    /**
     * Unparceling through this CREATOR yields a StoreMenu, so menuTimes survives the trip.
     */
    public static final Creator<StoreMenu> CREATOR = new Creator<StoreMenu>() {
        @Override
        public StoreMenu createFromParcel(Parcel in) {
            return new StoreMenu(in);
        }

        @Override
        public StoreMenu[] newArray(int size) {
            return new StoreMenu[size];
        }
    };
}
