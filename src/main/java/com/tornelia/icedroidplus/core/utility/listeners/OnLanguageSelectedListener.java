/*
 * One callback, which receives the PropertyLanguage the user chose.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;

/**
 * Takes over what happens when a language is picked in the list.
 */
public interface OnLanguageSelectedListener {
    void onLanguageSelected(PropertyLanguage language);
}
