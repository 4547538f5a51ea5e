/*
 * Builds and converts form-field default values of four kinds: a string, an int, a list of
 * KeyedValue entries and a raw JSON element. Each kind is a small subclass of DefaultValueImpl,
 * whose accessors throw UnsupportedOperationException unless the subclass overrides them, so a
 * caller may only ask for the views its kind supports. DefaultValueJsonAdapter turns JSON tokens
 * into these kinds through the static factories and writes them back. writeToParcel and the shared
 * CREATOR move a value through a Parcel as an int type tag followed by its payload; raw values
 * have no tag.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A set of simple methods to let you create {@link DefaultValue} objects.
 */
public final class FormFieldDefaultValues {

    /**
     * Parcel type tags: each writeToParcel writes one first and CREATOR switches on it, so both
     * sides must use the same numbers and the three must stay distinct.
     */
    private static final int TYPE_STRING_VALUE = 0;
    private static final int TYPE_MAP_VALUE = 1;
    private static final int TYPE_NUMBER_VALUE = 2;

    private FormFieldDefaultValues() {
        // No instantiation needed for this utility class.
    }

    /**
     * Creates a basic string default value
     */
    public static DefaultValue fromString(String value) {
        // A null string is kept as is: asString then returns null, asBoolean gives false and asInt
        // throws NumberFormatException.
        return new StringDefault(value);
    }

    /**
     * Creates a basic number default value
     */
    public static DefaultValue fromInt(int value) {
        return new NumberDefault(value);
    }

    /**
     * Creates a list of keyed value default values.
     */
    public static DefaultValue fromKeyValues(List<KeyedValue> values) {
        // The list is stored without copying, so later changes to it show in the value; an empty
        // list is allowed.
        return new KeyedValueDefault(values);
    }

    /**
     * Creates a default value wrapping a raw json element.
     */
    public static DefaultValue raw(JsonElement element) {
        return new RawDefaultValue(element);
    }

    /**
     * The list of all supported implementations.
     */
    public static List<Class<?>> implementations() {
        // Returns a fixed-size list of the four concrete classes, so add and remove on it throw.
        return Arrays.<Class<?>>asList(
                KeyedValueDefault.class,
                StringDefault.class,
                NumberDefault.class,
                RawDefaultValue.class);
    }

    /**
     * Wraps any JSON element unchanged; only raw() is overridden, so every typed accessor, and
     * asSelectedKeys through asString, throws UnsupportedOperationException.
     */
    static final class RawDefaultValue extends DefaultValueImpl {

        private final JsonElement raw;

        public RawDefaultValue(JsonElement element) {
            // A null element becomes JsonNull, so raw() never returns null and the adapter writes
            // a JSON null.
            if (element == null) {
                element = JsonNull.INSTANCE;
            }
            raw = element;
        }

        @Override
        public JsonElement raw() {
            return raw;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // No type tag exists for raw values and CREATOR has no branch for them, so they cannot
            // cross a Parcel.
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The single-value views read the first entry: for [(a,2),(b,5)] asInt gives 2, asString "a"
     * and asSelectedKeys ["a","b"].
     */
    static final class KeyedValueDefault extends DefaultValueImpl {

        private final List<KeyedValue> data;

        public KeyedValueDefault(List<KeyedValue> data) {
            this.data = data;
        }

        @Override
        public List<KeyedValue> asTypeQuantity() {
            return data;
        }

        @Override
        public int asInt() {
            // An empty list gives 0 here, and null from asString, instead of failing.
            return data.isEmpty() ? 0 : data.get(0).getQuantity();
        }

        @Override
        public String asString() {
            return data.isEmpty() ? null : data.get(0).getKey();
        }

        @Override
        public List<String> asSelectedKeys() {
            // Keys are copied in list order into a new list; quantities are dropped.
            List<String> result = new ArrayList<>(data.size());
            for (KeyedValue item : data) {
                result.add(item.getKey());
            }
            return result;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(TYPE_MAP_VALUE);
            // CREATOR reads this array back and casts each element to KeyedValue.
            dest.writeParcelableArray(data.toArray(new Parcelable[data.size()]), 0);
        }
    }

    /**
     * An int that also reads as its decimal text and as a boolean; asTypeQuantity and raw throw,
     * and asSelectedKeys for 7 gives ["7"].
     */
    static class NumberDefault extends DefaultValueImpl {

        private final int value;

        public NumberDefault(int value) {
            this.value = value;
        }

        @Override
        public String asString() {
            return String.valueOf(value);
        }

        @Override
        public int asInt() {
            return value;
        }

        @Override
        public boolean asBoolean() {
            // Any non-zero number is true, e.g. -1 and 3; only 0 is false.
            return value != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(TYPE_NUMBER_VALUE);
            dest.writeInt(value);
        }
    }

    /**
     * A string value; asInt and asBoolean parse it again on each call.
     */
    static class StringDefault extends DefaultValueImpl {

        private final String value;

        public StringDefault(String value) {
            this.value = value;
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public int asInt() {
            // Throws NumberFormatException for text that is not a decimal int, such as "12a" or
            // "1.5"; "42" gives 42.
            return Integer.parseInt(value);
        }

        @Override
        public boolean asBoolean() {
            // Only "true" in any letter case gives true; "yes", "1" and null give false.
            return Boolean.parseBoolean(value);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(TYPE_STRING_VALUE);
            dest.writeString(value);
        }
    }

    /**
     * Maps JSON to default values. Key lists become arrays of {key, value} objects, raw values
     * are written as their JSON, and every other kind is written as its asString text.
     */
    static class DefaultValueJsonAdapter extends TypeAdapter<DefaultValue> {
        /**
         * Numbers go out as text through asString, so NumberDefault 7 is written as "7" and reads
         * back as a StringDefault.
         */
        @Override
        public void write(JsonWriter out, DefaultValue value) throws IOException {
            if (value instanceof KeyedValueDefault) {
                out.beginArray();
                // Each entry becomes {"key":k,"value":q}; read accepts "value" for the quantity,
                // so [(a,2)] round-trips through [{"key":"a","value":2}].
                for (KeyedValue item : value.asTypeQuantity()) {
                    out.beginObject();
                    out.name("key");
                    out.value(item.getKey());
                    out.name("value");
                    out.value(item.getQuantity());
                    out.endObject();
                }
                out.endArray();
            } else if (value instanceof RawDefaultValue) {
                // A fresh Gson writes the element straight into the same writer, so objects and
                // arrays come out as nested JSON, not as text.
                new Gson().toJson(value.raw(), out);
            } else {
                out.value(value.asString());
            }
        }

        /**
         * Fills one property of helper: "value" and "quantity" both set the quantity, "label" is
         * discarded, and any other name throws UnsupportedOperationException with the JSON path.
         * Names never seen leave the key null and the quantity 0.
         */
        private static void readKeyOrValue(JsonReader in, KeyedValue helper) throws IOException {
            String key = in.nextName();
            switch (key) {
                case "key":
                    helper.setKey(in.nextString());
                    break;
                case "value":
                    helper.setQuantity(in.nextInt());
                    break;
                case "quantity":
                    helper.setQuantity(in.nextInt());
                    break;
                case "label":
                    // skip
                    in.skipValue();
                    break;
                default:
                    throw new UnsupportedOperationException("Cannot handle '" + key + "' at "
                            + in.getPath());
            }
        }

        @Override
        public DefaultValue read(JsonReader in) throws IOException {
            // Picks the kind from the next token without consuming it; booleans and other tokens
            // reach default and throw, and a null only gets through the nullSafe wrapper that
            // KcsticketApiJson adds.
            switch (in.peek()) {
                case STRING:
                    return fromString(in.nextString());
                case NUMBER:
                    // nextInt throws NumberFormatException for a non-int number such as 1.5.
                    return fromInt(in.nextInt());
                case BEGIN_ARRAY:
                    // An array may be a single level array e.g. ["value1", "value2"] or a 2-level
                    // array [["key1", 1], ["key2", 2]]. For either we're going to parse them to
                    // KeyedValue:
                    List<KeyedValue> value = new ArrayList<>();
                    in.beginArray();
                    // Element forms may be mixed: ["a", ["b",3], {"key":"c","quantity":4}] gives
                    // (a,0), (b,3) and (c,4).
                    while (in.peek() != JsonToken.END_ARRAY) {
                        if (in.peek() == JsonToken.BEGIN_ARRAY) {
                            in.beginArray();
                            KeyedValue item = new KeyedValue();
                            // The first element of a nested array becomes the key and an
                            // optional second one the quantity; a third would make endArray fail.
                            item.setKey(in.nextString());
                            // A one-element array such as ["k"] leaves the quantity at 0.
                            if (in.peek() != JsonToken.END_ARRAY) {
                                item.setQuantity(in.nextInt());
                            }
                            in.endArray();
                            value.add(item);
                        } else if (in.peek() == JsonToken.BEGIN_OBJECT) {
                            in.beginObject();
                            KeyedValue item = new KeyedValue();
                            while (in.peek() != JsonToken.END_OBJECT) {
                                readKeyOrValue(in, item);
                            }
                            in.endObject();
                            value.add(item);
                        } else {
                            KeyedValue item = new KeyedValue();
                            // A bare element becomes a key with quantity 0; a boolean or null here
                            // makes nextString throw.
                            item.setKey(in.nextString());
                            value.add(item);
                        }
                    }
                    in.endArray();
                    // An empty array gives an empty list.
                    return fromKeyValues(value);
                case BEGIN_OBJECT:
                    // Objects are only checked for a "value" entry; everything else is skipped.
                    in.beginObject();
                    DefaultValue obj = null;
                    // A later "value" overwrites an earlier one; {"label":"x","value":"y"} gives
                    // the string "y".
                    while (in.peek() != JsonToken.END_OBJECT) {
                        String name = in.nextName();
                        if ("value".equals(name)) {
                            obj = fromString(in.nextString());
                        } else {
                            in.skipValue();
                        }
                    }
                    in.endObject();
                    // Without a "value" entry, e.g. {}, the result is null.
                    return obj;
                default:
                    throw new IllegalStateException("Unexpected element:" + in.peek()
                            + " at " + in.getPath());
            }
        }
    }

    /**
     * Every accessor throws unless a subclass overrides it; asSelectedKeys falls back to a
     * one-item list of asString().
     */
    private static abstract class DefaultValueImpl implements DefaultValue {

        /**
         * Rebuilds a parcelled value by reading the tag and calling the matching factory; the
         * payload must follow in the order writeToParcel wrote it.
         */
        public static final Parcelable.Creator<DefaultValue> CREATOR = new Parcelable.Creator<DefaultValue>() {
            @Override
            public DefaultValue createFromParcel(Parcel parcel) {
                switch (parcel.readInt()) {
                    case FormFieldDefaultValues.TYPE_STRING_VALUE:
                        return fromString(parcel.readString());
                    case FormFieldDefaultValues.TYPE_MAP_VALUE:
                        Parcelable[] parcelables = parcel.readParcelableArray(getClass()
                                .getClassLoader());
                        List<KeyedValue> data = new ArrayList<>(parcelables.length);
                        for (Parcelable parcelable : parcelables) {
                            data.add((KeyedValue) parcelable);
                        }
                        return fromKeyValues(data);
                    case FormFieldDefaultValues.TYPE_NUMBER_VALUE:
                        return fromInt(parcel.readInt());
                }
                // Any tag other than the three constants throws.
                throw new UnsupportedOperationException();
            }

            @Override
            public DefaultValue[] newArray(int size) {
                return new DefaultValue[size];
            }
        };
        @Override
        public List<KeyedValue> asTypeQuantity() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int asInt() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String asString() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean asBoolean() {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<String> asSelectedKeys() {
            return Collections.singletonList(asString());
        }

        @Override
        public JsonElement raw() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
