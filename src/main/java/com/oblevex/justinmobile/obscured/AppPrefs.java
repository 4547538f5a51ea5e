/*
 * Static helpers that read and write app settings: the local-time flag and the time zone it
 * selects, first-run and terms-of-service flags, the analytics flag, and a registration ID tied to
 * the installed version code. The local-time flag goes through PreferenceManager's default
 * preferences directly, while the other values go through SharedPrefs. getRegistrationId returns
 * an ID only if storeRegistrationId saved it under the current versionCode, so an app update makes
 * it absent until it is stored again.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.common.base.Optional;
import com.oblevex.commons.TimeZoneDefaults;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppPrefs {

    private static Logger log = LoggerFactory.getLogger(AppPrefs.class);

    public static final String KEY_SIM_SERIAL_NUMBER = "SIM_SERIAL_NUMBER";
    public static final String KEY_PHONE_VERIFIED = "PHONE_VERIFIED";
    public static final String KEY_TOS_ACCEPTED = "pref_tos_accepted";
    public static final String KEY_ANALYTICS_ENABLED = "pref_analytics_enabled";
    public static final String KEY_LOCAL_TIMES = "pref_local_times";

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Uses the device's default zone only when local times are turned on; otherwise, or if no
     * default is available, it falls back to TimeZoneDefaults.DEFAULT_TIME_ZONE.
     */
    public static TimeZone getTimeZone(final Context context) {

        TimeZone timeZone = TimeZone.getDefault();

        return (!isLocalTimeEnabled(context) || timeZone == null)
                ? TimeZoneDefaults.DEFAULT_TIME_ZONE
                : timeZone;
    }

    /**
     * Defaults to false, so local times stay off until setLocalTimeEnabled stores true.
     */
    public static boolean isLocalTimeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_LOCAL_TIMES, false);
    }

    /**
     * commit() writes to storage synchronously on the calling thread.
     */
    public static void setLocalTimeEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_LOCAL_TIMES, enabled)
                .commit();
    }

    /**
     * Returns the versionCode of this app's own package; a NameNotFoundException is rethrown
     * unchecked, so both registration methods below can throw RuntimeException.
     */
    public static int getAppVersion(final Context context) {

        try
        {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Defaults to true, so a fresh install reports a first run until setFirstRun(context, false)
     * is called.
     */
    public static boolean isFirstRun(final Context context)
    {
        return SharedPrefs.getBoolean(context, "is_first_run", true);
    }

    public static void setFirstRun(final Context context, final boolean firstRun)
    {
        SharedPrefs.setBoolean(context, "is_first_run", firstRun);
    }

    /**
     * An empty stored string counts as no registration, because the empty string is also the
     * default used when the key is missing.
     */
    public static Optional<String> getRegistrationId(final Context context)
    {
        String registrationId = SharedPrefs.getString(context, PROPERTY_REG_ID, "");

        if (registrationId.isEmpty())
        {
            log.warn("Registration not found.");
            return Optional.absent();
        }

        // A stored registration ID is only valid for the app version it was stored with.
        int registeredVersion = SharedPrefs.getInt(context, PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion)
        {
            log.warn("App version changed.");
            return Optional.absent();
        }

        return Optional.of(registrationId);
    }

    /**
     * Saves the ID together with the current versionCode; getRegistrationId compares against that
     * stored version, so the two writes belong together.
     */
    public static void storeRegistrationId(final Context context, final String regId)
    {
        int appVersion = getAppVersion(context);
        log.debug("Saving regId on app version " + appVersion);
        SharedPrefs.setString(context, PROPERTY_REG_ID, regId);
        SharedPrefs.setInt(context, PROPERTY_APP_VERSION, appVersion);
    }

    public static boolean isTosAccepted(final Context context)
    {
        return SharedPrefs.getBoolean(context, KEY_TOS_ACCEPTED, false);
    }

    public static void acceptTos(final Context context)
    {
        SharedPrefs.setBoolean(context, KEY_TOS_ACCEPTED, true);
    }

    public static boolean isAnalyticsEnabled(final Context context) {
        // Analytics preference is on by default.
        return SharedPrefs.getBoolean(context, KEY_ANALYTICS_ENABLED, true);
    }

    public static void clearPreferences(final Context context)
    {
        SharedPrefs.clear(context);
    }

    /**
     * The flag is read before clearing because clear would erase it; it is written back only if it
     * was true, and every other key stays cleared.
     */
    public static void clearPreferencesKeepTos(final Context context)
    {
        final boolean tosAccepted = isTosAccepted(context);
        SharedPrefs.clear(context);

        if (tosAccepted)
        {
            acceptTos(context);
        }
    }
}
