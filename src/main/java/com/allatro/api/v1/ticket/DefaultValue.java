/*
 * Parcelable view of a default value that can be read as an int, boolean, string, keyed
 * quantities, selected keys or the raw JSON element.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcelable;

import com.google.gson.JsonElement;

import java.util.List;

public interface DefaultValue extends Parcelable {
    int asInt();
    boolean asBoolean();
    String asString();
    List<KeyedValue> asTypeQuantity();
    List<String> asSelectedKeys();
    JsonElement raw();
}
