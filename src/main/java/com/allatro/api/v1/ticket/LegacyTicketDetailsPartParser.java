/*
 * Accepts ticket details parts either as a JSON array or as an object whose properties are keyed
 * values, turns both into one array, and deserializes each item as TicketDetailsPart through the
 * Gson context; KcsticketApiJson registers it for TicketDetailsPart[].
 */
package com.allatro.api.v1.ticket;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Parses ticket details parts either from an array or from a legacy object of keyed values.
 */
public class LegacyTicketDetailsPartParser implements JsonDeserializer<TicketDetailsPart[]> {
    @Override
    public TicketDetailsPart[] deserialize(JsonElement json, Type typeOfT,
                                           JsonDeserializationContext context)
            throws JsonParseException {
        // A missing or JSON null element yields null, not an empty array.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        JsonArray items;
        if (json.isJsonArray()) {
            items = json.getAsJsonArray();
        } else if (json.isJsonObject()) {
            // Each property of the object becomes an entry with "key" and "value".
            items = new JsonArray();
            // {"a":1,"b":"x"} becomes [{"key":"a","value":1},{"key":"b","value":"x"}], in the
            // object's entry order.
            for (Map.Entry<String, JsonElement> property : json.getAsJsonObject().entrySet()) {
                JsonObject entry = new JsonObject();
                entry.add("key", new JsonPrimitive(property.getKey()));
                entry.add("value", property.getValue());
                items.add(entry);
            }
        } else {
            // A bare primitive such as "x" or 5 is rejected.
            throw new IllegalStateException("Invalid json element: " + json);
        }
        int count = items.size();
        TicketDetailsPart[] data = new TicketDetailsPart[count];
        for (int i = 0; i < count; ++i) {
            // Each item goes back through the context, so adapters Gson has for TicketDetailsPart
            // apply.
            data[i] = context.deserialize(items.get(i),
                    TicketDetailsPart.class);
        }
        return data;
    }
}
