/*
 * Keeps one shared instance of the device's SID entry, which parseJson fills from a JSON object. A
 * key that is missing leaves its field as an empty string rather than null.
 */
package com.tornelia.icedroidplus.core.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's SID entry on the web service: the room the device stands in.
 */
public class GuestSidInfo {
    private static final GuestSidInfo instance = new GuestSidInfo();

    public String sid;
    public String roomNo;

    public static GuestSidInfo getInstance() {
        return instance;
    }

    public void parseJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sid = object.optString("Sid");
        roomNo = object.optString("RoomNo");
    }
}
