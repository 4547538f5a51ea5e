/*
 * JSON conversion hooks whose defaults do nothing, so implementers override only what they use.
 */
package com.brivono.fs.trframework;

import org.json.JSONObject;

/**
 * An object that the server sends or the framework stores as JSON.
 */
interface DbEntity {
    default void fillFromJson(JSONObject json) {
    }

    default JSONObject toJson() {
        return new JSONObject();
    }
}
