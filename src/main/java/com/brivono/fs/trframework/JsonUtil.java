/*
 * Wraps org.json so that writes log instead of throwing, and reads give null or a default for
 * anything missing, JSON null or of the wrong type. Most readers go through raw, which folds
 * JSONObject.NULL into null. Numbers go through number, which also accepts numeric text. DbEntity
 * objects and lists are built through fromJson. Many methods are plain aliases of another one and
 * behave exactly like it.
 */
package com.brivono.fs.trframework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Internal JSON helpers: puts that never throw, and typed reads that give null (or the default)
 * for a missing, null or mistyped value.
 */
final class JsonUtil {

    static void put(JSONObject json, Object key, Object value) {
        // A null object or key makes the put do nothing.
        if (json == null || key == null) {
            return;
        }
        try {
            // A null value is stored as JSONObject.NULL, so the key stays present and is written
            // as null. A put that org.json rejects, such as a non-finite double, is logged and
            // skipped.
            json.put(key.toString(), value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            TrLogger.logInfoError(JsonUtil.class, "put", e);
        }
    }

    static void safePut(JSONObject json, Object key, Object value) {
        put(json, key, value);
    }

    static void putField(JSONObject json, Enum<?> key, Object value) {
        put(json, key.name(), value);
    }

    static void putKeyValue(JSONObject json, String key, Object value) {
        put(json, key, value);
    }

    /** The JSON text of the map. */
    static String mapToJson(Map<String, ?> map) {
        // A null map gives "{}"; each entry goes through put, so null values appear as JSON null.
        final JSONObject json = new JSONObject();
        if (map != null) {
            for (final Map.Entry<String, ?> entry : map.entrySet()) {
                put(json, entry.getKey(), entry.getValue());
            }
        }
        return json.toString();
    }

    static HashMap<String, String> toStringMap(JSONObject json) {
        final HashMap<String, String> map = new HashMap<>();
        if (json != null) {
            final Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                // Values go through getString, so JSON null becomes a null entry and nested
                // objects or arrays become their JSON text.
                map.put(key, getString(json, key));
            }
        }
        return map;
    }

    private static Object raw(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        final Object value = json.opt(key);
        // Folding JSONObject.NULL into null here makes every reader built on raw treat a JSON null
        // like a missing key.
        return value == JSONObject.NULL ? null : value;
    }

    static <T> T getValue(Class<T> type, JSONObject json, String key) {
        final Object value = raw(json, key);
        // Only a value that is an instance of type matches. Anything else, such as a string asked
        // for as JSONObject, gives null rather than a ClassCastException.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    static <T> T safeGet(Class<T> type, JSONObject json, String key) {
        // For a DbEntity type, the value must be a nested object, which fromJson builds into a new
        // entity; other types are a plain typed read.
        if (DbEntity.class.isAssignableFrom(type)) {
            final JSONObject child = getValue(JSONObject.class, json, key);
            return child == null ? null : type.cast(fromJson(type.asSubclass(DbEntity.class), child));
        }
        return getValue(type, json, key);
    }

    static <T> T getObject(Class<T> type, JSONObject json, String key) {
        return safeGet(type, json, key);
    }

    static JSONObject getObject(JSONObject json, String key) {
        return getValue(JSONObject.class, json, key);
    }

    /** The object under the key, also when it was stored as JSON text. */
    static JSONObject getJsonObject(JSONObject json, String key) {
        final Object value = raw(json, key);
        // Text is parsed, so both an embedded object and its JSON text give the object; text that
        // is not a JSON object gives null.
        return value instanceof String ? parseObject((String) value) : getValue(JSONObject.class, json, key);
    }

    static JSONArray getJsonArray(JSONObject json, String key) {
        return getValue(JSONArray.class, json, key);
    }

    static JSONArray getArray(JSONObject json, String key) {
        return getJsonArray(json, key);
    }

    static JSONArray safeGetJsonArray(JSONObject json, String key) {
        return getJsonArray(json, key);
    }

    static String getString(JSONObject json, String key) {
        final Object value = raw(json, key);
        // Any non-null value becomes text, so 5 gives "5" and true gives "true".
        return value == null ? null : value.toString();
    }

    static String safeGetString(JSONObject json, String key) {
        return getString(json, key);
    }

    private static Number number(JSONObject json, String key) {
        final Object value = raw(json, key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                // Numeric text is read as a Double, so "12.9" becomes 12 through getLong or
                // getInteger; text that is not a number gives null.
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static Long getLong(JSONObject json, String key) {
        final Number n = number(json, key);
        return n == null ? null : n.longValue();
    }

    static long safeGetLong(JSONObject json, String key, long defaultValue) {
        final Long value = getLong(json, key);
        return value == null ? defaultValue : value;
    }

    static Integer getInteger(JSONObject json, String key) {
        final Number n = number(json, key);
        // Narrowed with intValue, so 2.7 gives 2.
        return n == null ? null : n.intValue();
    }

    static int getInt(JSONObject json, String key) {
        final Integer value = getInteger(json, key);
        return value == null ? 0 : value;
    }

    static int safeGetInt(JSONObject json, String key) {
        return getInt(json, key);
    }

    static float safeGetFloat(JSONObject json, String key) {
        final Number n = number(json, key);
        return n == null ? 0f : n.floatValue();
    }

    static Double getDouble(JSONObject json, String key) {
        return getDouble(json, key, null);
    }

    static Double getDouble(JSONObject json, String key, Double defaultValue) {
        final Number n = number(json, key);
        // The default is returned only when there is no readable number, so a stored 0 stays 0.0.
        return n == null ? defaultValue : Double.valueOf(n.doubleValue());
    }

    static Boolean getBoolean(JSONObject json, String key) {
        final Object value = raw(json, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Boolean.valueOf is true only for "true" in any letter case, so text such as "yes" or
            // "1" gives false, not null.
            return Boolean.valueOf((String) value);
        }
        if (value instanceof Number) {
            // A number counts as true when its int value is non-zero, so 0.5 narrows to 0 and
            // gives false.
            return ((Number) value).intValue() != 0;
        }
        return null;
    }

    static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        final Boolean value = getBoolean(json, key);
        return value == null ? defaultValue : value;
    }

    /** Bytes sent as Base64 text. */
    static byte[] getBytes(JSONObject json, String key) {
        final String value = getString(json, key);
        // Text that is not valid Base64 gives null through Base64Codec, the same as a missing key.
        return value == null ? null : Base64Codec.decode(value);
    }

    /** A date sent as epoch milliseconds or as ISO-8601 UTC text; null when absent or unreadable. */
    static Long getDate(JSONObject json, String key) {
        final Object value = raw(json, key);
        if (value instanceof Number) {
            // A number is taken as epoch milliseconds as it is. Text goes to DateUtil.parseIsoUtc,
            // and a null result from it gives null.
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            final java.util.Date date = DateUtil.parseIsoUtc((String) value);
            return date == null ? null : date.getTime();
        }
        return null;
    }

    static Long getTimestamp(JSONObject json, String key) {
        return getDate(json, key);
    }

    static <T extends DbEntity> T fromJson(Class<T> type, JSONObject json) {
        try {
            // newInstance needs an accessible no-argument constructor. A failure there, or any
            // exception from fillFromJson, is logged and gives null.
            final T entity = type.newInstance();
            entity.fillFromJson(json);
            return entity;
        } catch (Exception e) {
            TrLogger.logInfoError(JsonUtil.class, "fromJson", e);
            return null;
        }
    }

    static <T extends DbEntity> ArrayList<T> getList(Class<T> type, JSONArray array) {
        final ArrayList<T> list = new ArrayList<>();
        for (final JSONObject json : toJsonObjectList(array)) {
            final T entity = fromJson(type, json);
            // Entities that fail to build are left out, so the list can be shorter than the array.
            if (entity != null) {
                list.add(entity);
            }
        }
        return list;
    }

    static <T extends DbEntity> ArrayList<T> toObjectList(Class<T> type, JSONArray array) {
        return getList(type, array);
    }

    static ArrayList<JSONObject> toObjectList(JSONArray array) {
        return toJsonObjectList(array);
    }

    static ArrayList<JSONObject> toJsonObjectList(JSONArray array) {
        final ArrayList<JSONObject> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an element that is not an object, so such elements
                // are skipped.
                final JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    list.add(json);
                }
            }
        }
        return list;
    }

    /** Any JSON value (object, array, string, number) from its text; null when it isn't JSON. */
    static Object parseJson(String text) {
        if (text == null) {
            return null;
        }
        try {
            // nextValue reads one value of any JSON kind; a JSONException means the text is not
            // JSON, and null is returned.
            return new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }

    static JSONObject parseObject(String text) {
        final Object value = parseJson(text);
        // Valid JSON of another kind, such as an array or a number, also gives null.
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    static JSONObject parse(String text) {
        return parseObject(text);
    }

    static JSONObject parseJsonObject(String text) {
        return parseObject(text);
    }

    static JSONObject stringToJson(String text) {
        return parseObject(text);
    }
}
