/*
 * Collects named values into one JSONObject and renders it as the request body text. addField
 * returns the builder so calls can be chained, and a null value is stored as JSON null rather than
 * dropping the key.
 */
package com.tornelia.icedroidplus.core.global.utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body of a web-service request, field by field.
 */
public class JSONBuilder {
    private final JSONObject json = new JSONObject();

    public JSONBuilder addField(String name, Object value) {
        try {
            json.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // A field the JSONObject rejects is logged and left out, and the chain carries on.
            IceLogger.e("JSONBuilder", "Bad field " + name, e);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
