/*
 * Keeps the property's language list in one lazily created, shared instance. After load fetches
 * and parses the list, the default is chosen from the language_default_guid resource. The id and
 * code lookups resolve the id cached under "language" against the loaded entries.
 */
package com.tornelia.icedroidplus.core.global.domain;

import android.content.Context;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

import java.util.List;

public class PropertyLanguage extends Language<PropertyLanguage> {

    /**
     * Required by Language.parseJson, which creates each entry with Class.newInstance.
     */
    public PropertyLanguage() { super(PropertyLanguage.class); }

    private static PropertyLanguage instance;

    public static PropertyLanguage getInstance() {
        if(instance == null) {
            instance = new PropertyLanguage();
        }

        return instance;
    }

    @Override
    public void load(final Context context, final String url) {
        super.load(url);

        updateDefaultLanguage(context.getString(R.string.language_default_guid));
    }

    @Override
    public int getCount() {
        // Counts 0 before any successful load, as mLanguages starts as an empty list.
        return mLanguages.size();
    }

    @Override
    public PropertyLanguage findById(String languageId) {
        if (mLanguages != null) {
            for (PropertyLanguage language : mLanguages) {
                if (language.mId.equals(languageId))
                    return language;
            }
        }
        return mDefaultLanguage;
    }

    @Override
    public String getLanguageId(Context context) {
        if(context != null) {
            String languageId = IceCache.get(context, "language", context.getString(R.string.language_default_guid));

            PropertyLanguage language = findById(languageId);
            if (language != null) {
                // Returns the matched entry's id, which is the default's id when the cached one is
                // unknown; if nothing matches, it returns the cached id.
                languageId = language.mId;
            }

            return languageId;
        }

        return null;
    }

    @Override
    public String getLanguageCode(Context context) {
        if(context != null) {
            PropertyLanguage language = findById(IceCache.get(context, "language", context.getString(R.string.language_default_guid)));
            if(language != null)
                return language.mCode;
        }

        return null;
    }
}
