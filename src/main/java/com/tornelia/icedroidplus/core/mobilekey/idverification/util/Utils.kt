/*
 * Helpers for the ID verification flow. They show an error fragment, fetch an image over HTTP with
 * Basic auth, keep simple values in a private shared-preferences file, and read description text
 * with escaped line breaks expanded.
 */
package com.tornelia.icedroidplus.core.mobilekey.idverification.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.norrilin.acuantcommon.model.Credential
import com.tornelia.icedroidplus.core.mobilekey.idverification.fragments.IdVerificationErrorFragment
import com.tornelia.icedroidplus.core.utility.IceDescriptions
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Replaces whatever is in fragmentLayout and adds the change to the back stack, so pressing Back
 * returns to the previous fragment. The callback becomes the error screen's try-again action.
 */
fun showError(fragmentManager: FragmentManager, fragmentLayout: Int, tag: String, title: String, message: String, callback: () -> Unit) {
    fragmentManager
        .beginTransaction()
        .replace(
            fragmentLayout,
            IdVerificationErrorFragment.newInstance(
                title = title,
                message = message,
                tryAgainFunction = callback
            ),
            tag
        )
        .addToBackStack(null)
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .commit()
}

@Throws(IOException::class)
fun loadAssureIDImage(url: String?, credential: Credential?): Bitmap? {
    // The result stays null if url or credential is null, or if decoding throws. IOExceptions from
    // opening or connecting still propagate to the caller.
    var bitmap: Bitmap? = null
    if ((url != null) && (credential != null)) {
        (URL(url).openConnection() as HttpURLConnection).let { conn ->
            val auth = String(
                Base64.encode(
                    "${credential.username}:${credential.password}".toByteArray(),
                    Base64.NO_WRAP
                )
            )

            conn.setRequestProperty("Authorization", "Basic $auth")
            conn.useCaches = false
            // This is a blocking network call, so on Android it cannot run on the main thread.
            conn.connect()
            try {
                bitmap = BitmapFactory.decodeStream(conn.inputStream)
            } catch (ignored: Exception) {
            }
        }
    }
    return bitmap
}

fun saveSetting(
    context: Context,
    key: String,
    value: Any
) {
    // Mode 0 is MODE_PRIVATE.
    val settings = context.getSharedPreferences("TEMP_SETTINGS", 0)
    val editor = settings.edit()
    // The runtime type of value picks the editor method. Any other type is stored as its toString,
    // for example a Double 1.5 becomes "1.5", and must be read back with a String default.
    when(value) {
        is Boolean -> editor.putBoolean(key, value)
        is String  -> editor.putString (key, value)
        is Int     -> editor.putInt    (key, value)
        is Float   -> editor.putFloat  (key, value)
        is Long    -> editor.putLong   (key, value)
        else       -> editor.putString (key, value.toString())
    }
    // commit writes synchronously on the calling thread, and its success flag is ignored.
    editor.commit()
}

@Suppress("UNCHECKED_CAST")
fun <T> getSetting(context: Context, key: String, defaultValue: T) : T{
    val settings = context.getSharedPreferences("TEMP_SETTINGS", 0)
    // The type of defaultValue picks the getter, and the result is cast to T without a check. If
    // the stored value has a different type from the default, SharedPreferences throws
    // ClassCastException.
    return when(defaultValue) {
        is Boolean -> settings.getBoolean(key, defaultValue)
        is String  -> settings.getString (key, defaultValue)
        is Int     -> settings.getInt    (key, defaultValue)
        is Float   -> settings.getFloat  (key, defaultValue)
        is Long    -> settings.getLong   (key, defaultValue)
        else       -> settings.getString (key, "$defaultValue")
    } as T
}

/**
 * Looks up the node under "idVerification" and turns each literal backslash-n pair into a real
 * newline.
 */
fun getIceDescription(context: Context? = null, node: String) =
    IceDescriptions.get(context,"idVerification", node).replace("\\n", "\n")
