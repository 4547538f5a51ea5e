/*
 * Read-only name and value strings that serialize to a JSON object with the keys name and value.
 */
package com.telmerex.mobile.sdk.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NameValuePair {
    private String name;
    private String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Builds a new object on each call; with org.json a null field leaves its key out.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name",name);
        json.put("value",value);
        return json;
    }
}
