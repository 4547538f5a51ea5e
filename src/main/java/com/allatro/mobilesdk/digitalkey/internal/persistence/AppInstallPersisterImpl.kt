/*
 * Stores a single app-install record in SharedPreferences as Gson JSON under one key. A missing
 * key reads back as AbsentAppInstall, and saving AbsentAppInstall removes the key, so absence is
 * kept as a missing entry rather than as stored JSON.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import android.content.SharedPreferences
import com.google.gson.Gson
import com.allatro.mobilesdk.digitalkey.internal.api.models.AbsentAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.SdkInternalAppInstall

class AppInstallPersisterImpl(
  private val sharedPreferences: SharedPreferences,
  private val gson: Gson
) : AppInstallPersister {

  override fun getAppInstall(): SdkInternalAppInstall {
    return if (sharedPreferences.contains(APP_INSTALL_KEY)) {
      val jsonString = sharedPreferences.getString(APP_INSTALL_KEY, "")
      // Stored data is always read back as AllatroAppInstall.
      gson.fromJson(jsonString, AllatroAppInstall::class.java)
    } else {
      AbsentAppInstall
    }
  }

  override fun setAppInstall(appInstall: SdkInternalAppInstall) {
    val edit = sharedPreferences.edit()
    // An SdkInternalAppInstall of neither type leaves storage unchanged, though apply() still runs
    // on the empty edit.
    if (appInstall is AbsentAppInstall) {
      edit.remove(APP_INSTALL_KEY)
    } else if (appInstall is AllatroAppInstall) {
      edit.putString(APP_INSTALL_KEY, gson.toJson(appInstall))
    }
    // apply() updates the in-memory preferences now and writes to disk in the background.
    edit.apply()
  }

  private companion object {
    const val APP_INSTALL_KEY = "app_install_id"
  }
}
