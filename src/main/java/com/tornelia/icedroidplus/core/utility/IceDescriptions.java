/*
 * Holds one language's texts in a static map keyed "section/key". loadICEDescriptions posts the
 * language id to the service, parses the JSON array and swaps in the whole map with one
 * assignment. It then stores the raw answer under the language id and records that id as the last
 * language. When the call or the parse fails, the same language's stored answer is parsed instead.
 * get reads the map, and while the map is empty and a context is given, it first fills it from the
 * last language's cached copy.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's texts in the guest's language, as the web service gives them ("descriptions", by
 * section and key). Each language's last answer is kept in a SharedPreferences cache, which serves
 * when the service cannot be reached.
 */
public final class IceDescriptions {
    private static final String TAG = "IceDescriptions";
    private static final String PREFS = "IceDescriptionsCache";
    /**
     * Preference key for the id of the language last loaded from the service; each language's raw
     * JSON is stored under its own id.
     */
    private static final String LAST_LANGUAGE = "lastLanguageId";

    /**
     * Only ever replaced as a whole with a newly built map, and volatile, so readers on any thread
     * see either the old map or the new one.
     */
    private static volatile Map<String, String> descriptions = new HashMap<>();

    private IceDescriptions() {
    }

    /** Opens the cache and puts the last loaded language's texts in memory. */
    public static void initSharedPrefsCache(Context context) {
        SharedPreferences prefs = prefs(context);
        String languageId = prefs.getString(LAST_LANGUAGE, null);
        // Fills only an empty map, so texts already loaded from the service are not overwritten by
        // cached ones.
        if (languageId != null && descriptions.isEmpty()) {
            fromCache(prefs, languageId);
        }
    }

    /**
     * Loads the texts of a language; falls back to that language's cached copy when the service
     * fails. False when neither gives any.
     */
    public static boolean loadICEDescriptions(Context context, String languageId) {
        SharedPreferences prefs = prefs(context);
        JSONBuilder builder = new JSONBuilder();
        builder.addField("languageId", languageId);
        ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSSystemFunction.asmx/getICEDescriptions", builder.toString());
        // A successful response whose body fails to parse falls through to the cache, just like a
        // failed call.
        if (response.success()) {
            try {
                descriptions = parse(response.mResponse);
                // The cache is written only after the parse succeeded, so an unreadable answer
                // never replaces a readable cached copy.
                prefs.edit().putString(languageId, response.mResponse).putString(LAST_LANGUAGE, languageId).apply();
                return true;
            } catch (JSONException e) {
                IceLogger.e(TAG, "Parsing failed", e);
            }
        }
        IceLogger.w(TAG, "Descriptions not loaded for " + languageId + ", reading the cache");
        // Reads only this language. If it was never cached, the map keeps whatever was loaded
        // before and the result is false.
        return fromCache(prefs, languageId);
    }

    public static String get(String section, String key) {
        // Without a context, an empty map is not filled from the cache, so every text comes back
        // empty.
        return get(null, section, key);
    }

    /** The text, or "" when there is none. */
    public static String get(Context context, String section, String key) {
        if (descriptions.isEmpty() && context != null) {
            initSharedPrefsCache(context);
        }
        // Looks up the key in the form parse builds it: section "Login" and key "Title" look up
        // "Login/Title".
        String value = descriptions.get(section + "/" + key);
        return value == null ? "" : value;
    }

    private static boolean fromCache(SharedPreferences prefs, String languageId) {
        // Null when this language was never stored.
        String cached = prefs.getString(languageId, null);
        if (cached == null) {
            return false;
        }
        try {
            descriptions = parse(cached);
            return true;
        } catch (JSONException e) {
            IceLogger.e(TAG, "Cached descriptions unreadable", e);
            return false;
        }
    }

    private static Map<String, String> parse(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // getString throws on a missing Section or Key, failing the whole parse; a missing
            // Description becomes an empty string through optString. A later duplicate of a
            // section and key overwrites the earlier one.
            map.put(item.getString("Section") + "/" + item.getString("Key"), item.optString("Description"));
        }
        return map;
    }

    private static SharedPreferences prefs(Context context) {
        // Goes through the application context, so every caller opens the same preferences file
        // whatever context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
