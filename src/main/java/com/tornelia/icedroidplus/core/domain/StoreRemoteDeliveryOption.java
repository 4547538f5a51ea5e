/*
 * Parses the places a store delivers to from a JSON array into a list, in array order.
 */
package com.tornelia.icedroidplus.core.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A place the store delivers to away from the room ("poolside", "inroom", "pickup" …).
 */
public class StoreRemoteDeliveryOption {
    public String id;
    public String label;
    public String detail;

    public static List<StoreRemoteDeliveryOption> parseJsonList(JSONArray array) {
        List<StoreRemoteDeliveryOption> result = new ArrayList<>();
        // A null array, as optJSONArray gives for a missing DeliveryOptions, yields an empty list.
        if (array == null) return result;
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Entries that are not objects are skipped, so one bad entry does not drop the others.
            if (object == null) continue;
            StoreRemoteDeliveryOption option = new StoreRemoteDeliveryOption();
            // Missing Id, Label or Detail become empty strings. No field is required, so this
            // method never throws on content.
            option.id = object.optString("Id");
            option.label = object.optString("Label");
            option.detail = object.optString("Detail");
            result.add(option);
        }
        return result;
    }
}
