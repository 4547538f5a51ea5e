/*
 * Base for language lists fetched from a service: load posts an empty JSON object to a URL and, on
 * a 2xx reply with no error, parseJson turns the returned array into new T entries, each created
 * through the class passed to the constructor. Subclasses then call updateDefaultLanguage and
 * resolve ids against mLanguages. A static listener set, shared by every subclass, lets callers be
 * told through notifyLanguageChanged when the language changes.
 */
package com.tornelia.icedroidplus.core.global.domain;

import android.content.Context;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Language<T extends Language> {
    /**
     * Static, so one set serves all Language subclasses; every access locks on the set itself.
     */
    private static final Set<OnLanguageChangedListener> mOnLanguageChangedListeners = new HashSet<>();
    private Class<T> mClazz;
    public static final String TAG = "Language";

    public Language(Class<T> clazz) {
        mClazz = clazz;
    }

    /************************
     * Member Variables
     ***********************/
    public List<T> mLanguages = Collections.emptyList();
    /**
     * Set only by updateDefaultLanguage; stays null until an id matches.
     */
    public T mDefaultLanguage;
    public String mId;
    public String mCode;
    public String mName;
    public String mDisplayName;
    public String mFlag;

    /************************
     * Public Methods
     ***********************/
    public void parseJson(String languageResponse) {
        try {
            parseJson(new JSONArray(languageResponse));
        } catch (JSONException | IllegalAccessException | InstantiationException exception) {
            IceLogger.e(TAG, "Parsing failure", exception);
        }
    }

    public void parseJson(JSONArray languagesArray) throws JSONException, InstantiationException, IllegalAccessException {
        List<T> languages = new ArrayList<>(languagesArray.length());
        for (int i = 0; i < languagesArray.length(); ++i) {
            JSONObject thisLanguage = languagesArray.getJSONObject(i);
            T language = mClazz.newInstance();

            // Takes "LanguageId", else "languageId", else the empty string, so mId is never null.
            language.mId = thisLanguage.optString("LanguageId", thisLanguage.optString("languageId"));
            language.mCode = thisLanguage.optString("LanguageCode");
            language.mName = thisLanguage.optString("LanguageName");
            language.mFlag = thisLanguage.optString("LanguageFlag");
            language.mDisplayName = thisLanguage.optString("LanguageDisplayName");
            // Fallback to name if it is empty.
            if (Utility.isStringNullOrEmpty(language.mDisplayName)) {
                language.mDisplayName = language.mName;
            }

            languages.add(language);
        }

        mLanguages = (List<T>) languages;
    }

    public void load(final String url) {
        ServiceResponse response = Utility.post(url, "{}");
        // A failed post or a non-2xx status leaves the current list untouched.
        if (response.success()) {
            parseJson(response.mResponse);
        }
    }

    public abstract void load(final Context context, final String url);

    public abstract int getCount();

    public abstract T findById(String languageId);

    public abstract String getLanguageId(Context context);

    public abstract String getLanguageCode(Context context);

    public void updateDefaultLanguage(String defaultLanguageId) {
        if (mLanguages != null && defaultLanguageId != null) {
            for (T language : mLanguages) {
                // There is no break, so with duplicate ids the last match wins; with no match the
                // previous default is kept.
                if (defaultLanguageId.equals(language.mId)) {
                    mDefaultLanguage = language;
                }
            }
        }
    }

    public static void addOnLanguageChangedListener(OnLanguageChangedListener listener) {
        synchronized (mOnLanguageChangedListeners) {
            mOnLanguageChangedListeners.add(listener);
        }
    }

    public static void removeOnLanguageChangedListener(OnLanguageChangedListener listener) {
        synchronized (mOnLanguageChangedListeners) {
            mOnLanguageChangedListeners.remove(listener);
        }
    }

    public static void notifyLanguageChanged() {
        synchronized (mOnLanguageChangedListeners) {
            // Listeners run on the calling thread while the set is locked, so add and remove calls
            // from other threads wait until all have run.
            for (OnLanguageChangedListener listener : mOnLanguageChangedListeners) {
                listener.onLanguageChanged();
            }
        }
    }

    /************************
     * Inner Class
     ***********************/
    public interface OnLanguageChangedListener {
        void onLanguageChanged();
    }
}
