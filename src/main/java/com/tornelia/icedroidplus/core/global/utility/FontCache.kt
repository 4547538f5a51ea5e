/*
 * Loads typefaces from the app's assets and keeps them in one map shared by the whole process.
 * Every lookup and insert happens while holding the lock on that map.
 */
package com.tornelia.icedroidplus.core.global.utility

import android.content.Context
import android.graphics.Typeface

private val fontCache = HashMap<String, Typeface>()

/**
 * A typeface from the app's assets, loaded once; null for a null name or a missing asset.
 */
fun getFontFromAssets(name: String?, context: Context): Typeface? = synchronized(fontCache) {
    if (name == null) return null
    fontCache[name] ?: try {
        Typeface.createFromAsset(context.assets, name).also { fontCache[name] = it }
    } catch (e: RuntimeException) {
        IceLogger.w("FontCache", "No font $name", e)
        null
    }
}
