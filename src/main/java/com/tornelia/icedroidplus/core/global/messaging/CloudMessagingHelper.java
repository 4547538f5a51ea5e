/*
 * Keeps the device's push token and hands it to two backends. The token is read from IceCache, and
 * initCloudMessaging passes it on only when one is stored. registerWithIcs posts the token, the
 * device id and the guest id to the web service on a background pool. registerWithKcs gives the
 * token to the digital-key SDK on the io scheduler.
 */
package com.tornelia.icedroidplus.core.global.messaging;

import android.content.Context;
import android.os.AsyncTask;

import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;

/**
 * The device's push token (kept when the messaging service hands a new one in) and its
 * registration with the property's web service and with the digital-key backend.
 */
public class CloudMessagingHelper {
    public static final String TAG = "CloudMessagingHelper";

    /** IceCache key of the token; the messaging service writes it. */
    public static final String TOKEN_KEY = "fcm_token_key";

    public interface TokenCallback {
        void onToken(String token);
    }

    /** Hands the device's token to the callback once one is known. */
    public static void initCloudMessaging(Context context, TokenCallback callback) {
        String token = getCloudMessagingToken(context);
        // A missing key reads as the empty default, so with no stored token the callback is never
        // called, rather than being called with an empty string.
        if (Utility.isStringNullOrEmpty(token)) {
            IceLogger.w(TAG, "No cloud messaging token yet");
        } else {
            callback.onToken(token);
        }
    }

    public static String getCloudMessagingToken(Context context) {
        return IceCache.get(context, TOKEN_KEY, "");
    }

    /** Registers the token with the property's web service for this device and guest. */
    public static void registerWithIcs(String token) {
        // Runs off the calling thread; the web service's response text is only logged, never
        // returned to the caller.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            JSONBuilder builder = new JSONBuilder();
            builder.addField("deviceId", token);
            builder.addField("device", GlobalSettings.getInstance().deviceId);
            builder.addField("guestId", GuestUserInfo.getInstance().guestUserId);
            IceLogger.d(TAG, Utility.post(GlobalSettings.getInstance().icsUrl
                    + "IceService.asmx/RegisterICEPushDevice", builder.toString()).mResponse);
        });
    }

    /** Hands the token to the digital-key backend when the SDK is set up; nothing otherwise. */
    public static void registerWithKcs(Context context, String token) {
        // When maybeGetSdk yields no SDK, flatMapCompletable completes at once and updateFcmToken
        // is never called.
        IceApp.get(context).getIceAllatroGlue().maybeGetSdk()
                .flatMapCompletable(sdk -> sdk.updateFcmToken(token))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(() -> IceLogger.d(TAG, "Token registered with the key backend"),
                        error -> IceLogger.e(TAG, "Token registration with the key backend failed", error));
    }
}
