/*
 * Holds the app's settings in one process-wide instance. init fills each field from IceCache; for
 * the web service address it falls back to the app's resources, and for the others to the field's
 * current value or a fixed default. setLocale and getLocale keep the display locale that the date
 * helpers read. init leaves the three volatile flags untouched.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.text.format.DateFormat;

import com.tornelia.icedroidplus.core.R;

import java.util.Locale;

/**
 * The app's settings, one process-wide instance. init reads each from IceCache (where the settings
 * screen, the server or the device set them), falling back to the app's resources.
 */
public class GlobalSettings {
    /**
     * Created eagerly with the class, so getInstance never returns null and init only refreshes
     * the fields.
     */
    private static final GlobalSettings instance = new GlobalSettings();

    /**
     * Callers append paths such as "WSStore.asmx/getStoreItems" directly to this value, so it must
     * end with a slash.
     */
    public String icsUrl = "";
    public String deviceId = "";
    public String guestSID = "";
    public String esperSdkToken = "";
    public String currencyCode = "USD";
    public String voipQuickAccessPackage = "";
    public String norrilinSdkUsername = "";
    public String norrilinSdkPassword = "";
    public String norrilinSdkSubscription = "";
    /** The ID-capture cloud's base address; blank: the SDK's own hosts. */
    public String norrilinSdkEndpoint = "";

    public boolean useTimeout;
    public boolean useSMSProvider;
    public boolean useSMSNotification;
    public boolean isGlobalUser;
    public boolean scheduleOrdersAutomatically;
    public boolean useNameAuthentication;
    public boolean useAccessCodeAuthentication;
    public boolean storesHotelInstructionsEnabled;
    public boolean storesESignatureEnabled;
    public boolean storesDeliveryMethodsEnabled;
    public boolean storePayOnPickupEnabled;
    public boolean isInRoomDevice;
    public boolean dashboardEnabled;
    public boolean guestMessages;

    /**
     * volatile, so a write becomes visible to other threads without taking the lock.
     */
    public volatile boolean appInForeground;
    public volatile boolean appAlive;
    public volatile boolean appAtDashboard;

    /**
     * In milliseconds: 5 * 60 * 1000 = 300000, which is five minutes. timeout has the same
     * default, and screenDimTimeout is 60000, one minute.
     */
    public long updateInterval = 5 * 60 * 1000L;
    public long timeout = 5 * 60 * 1000L;
    public long screenDimTimeout = 60 * 1000L;
    /**
     * Stored in IceCache as a long and narrowed to int by init; stored under any other type,
     * SharedPreferences throws when it is read.
     */
    public int idleBrightness = 25;
    public float brightness = 1f;

    private Locale locale = Locale.getDefault();
    private boolean use24Hour;

    public static GlobalSettings getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        icsUrl = IceCache.get(context, "icsUrl", context.getString(R.string.ics_url));
        deviceId = IceCache.get(context, "deviceId", "");
        guestSID = IceCache.get(context, "guestSID", "");
        esperSdkToken = IceCache.get(context, "esperSdkToken", "");
        // The current value is the fallback, so the first init with no saved code gives "USD", and
        // a later init keeps whatever the field already held.
        currencyCode = IceCache.get(context, "currencyCode", currencyCode);
        voipQuickAccessPackage = IceCache.get(context, "voipQuickAccessPackage", "");
        norrilinSdkUsername = IceCache.get(context, "norrilinSdkUsername", "");
        norrilinSdkPassword = IceCache.get(context, "norrilinSdkPassword", "");
        norrilinSdkSubscription = IceCache.get(context, "norrilinSdkSubscription", "");
        norrilinSdkEndpoint = IceCache.get(context, "norrilinSdkEndpoint", "");

        useTimeout = IceCache.get(context, "useTimeout", false);
        useSMSProvider = IceCache.get(context, "useSMSProvider", false);
        useSMSNotification = IceCache.get(context, "useSMSNotification", false);
        isGlobalUser = IceCache.get(context, "isGlobalUser", false);
        scheduleOrdersAutomatically = IceCache.get(context, "scheduleOrdersAutomatically", false);
        useNameAuthentication = IceCache.get(context, "useNameAuthentication", false);
        useAccessCodeAuthentication = IceCache.get(context, "useAccessCodeAuthentication", false);
        storesHotelInstructionsEnabled = IceCache.get(context, "storesHotelInstructionsEnabled", false);
        storesESignatureEnabled = IceCache.get(context, "storesESignatureEnabled", false);
        storesDeliveryMethodsEnabled = IceCache.get(context, "storesDeliveryMethodsEnabled", false);
        storePayOnPickupEnabled = IceCache.get(context, "storePayOnPickupEnabled", false);
        isInRoomDevice = IceCache.get(context, "isInRoomDevice", false);
        dashboardEnabled = IceCache.get(context, "dashboardEnabled", false);
        guestMessages = IceCache.get(context, "guestMessages", false);

        // These defaults are the fields' current values too: the constants above on the first
        // init, and whatever the fields hold by then on later ones.
        updateInterval = IceCache.get(context, "updateInterval", updateInterval);
        timeout = IceCache.get(context, "timeout", timeout);
        screenDimTimeout = IceCache.get(context, "screenDimTimeout", screenDimTimeout);
        idleBrightness = (int) IceCache.get(context, "idleBrightness", (long) idleBrightness);
        brightness = IceCache.get(context, "brightness", brightness);

        // Read once per init; is24Hour returns this snapshot, not the device's live setting.
        use24Hour = DateFormat.is24HourFormat(context);
        String code = IceCache.get(context, "locale", "");
        // An empty saved code leaves the locale as it was, which at first is the device default.
        if (!code.isEmpty()) {
            setLocale(code);
        }
    }

    /** Sets the locale used for numbers, currency and dates from a language code such as "fr" or "pt-BR". */
    public synchronized void setLocale(String code) {
        if (code == null || code.isEmpty()) {
            locale = Locale.getDefault();
        } else {
            // Underscores become hyphens, so "pt_BR" is parsed as the language tag "pt-BR", the
            // form forLanguageTag expects.
            locale = Locale.forLanguageTag(code.replace('_', '-'));
        }
    }

    /**
     * Synchronized like setLocale, so a reader on another thread sees the latest locale.
     */
    public synchronized Locale getLocale() {
        return locale;
    }

    public boolean is24Hour() {
        return use24Hour;
    }
}
