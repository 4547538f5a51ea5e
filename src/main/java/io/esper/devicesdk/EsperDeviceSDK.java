/*
 * Sends requests to the agent app's content provider. Each public method runs call synchronously
 * on the caller's thread, then posts either the result or any caught exception to the main looper.
 * call first reads the SDK version that the agent publishes in its package meta-data. It refuses
 * any method that the installed agent is too old for, then tags the request with the caller's
 * package. One instance per application context is kept in a static field.
 */
package io.esper.devicesdk;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.esper.devicesdk.exceptions.ActivationFailedException;
import io.esper.devicesdk.exceptions.EsperSDKNotFoundException;
import io.esper.devicesdk.exceptions.FeatureNotSupportedException;
import io.esper.devicesdk.exceptions.InactiveSDKException;
import io.esper.devicesdk.utils.EsperSDKVersions;
import io.esper.devicesdk.utils.Utils;

import java.util.ArrayList;

/**
 * Entry to the device-management agent's privileged operations. The agent app publishes the SDK
 * version it serves in its meta-data and answers calls on its provider ({@link #AGENT_AUTHORITY});
 * results come back on the main thread.
 */
public class EsperDeviceSDK {

    /**
     * Gets one of its two methods per request, delivered through the main-looper handler.
     */
    public interface Callback<T> {
        void onResponse(T response);

        void onFailure(Throwable t);
    }

    public static final String AGENT_PACKAGE = "io.esper.agent";
    public static final String AGENT_AUTHORITY = "io.esper.agent.devicesdk";
    public static final String META_SDK_VERSION = "io.esper.devicesdk.version";
    public static final String METHOD_IS_ACTIVATED = "isActivated";
    public static final String METHOD_ACTIVATE = "activate";
    public static final String METHOD_CLEAR_APP_DATA = "clearAppData";
    public static final String EXTRA_CALLER = "caller";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_PACKAGES = "packages";
    public static final String EXTRA_RESULT = "result";

    /** Oldest agent release that clears app data. */
    static final int CLEAR_APP_DATA_SINCE = EsperSDKVersions.TESSARION_MR3;

    private static EsperDeviceSDK instance;

    private final Context context;
    /**
     * Bound to the main looper, so the callbacks below run on the main thread whatever thread
     * started the request.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    private EsperDeviceSDK(Context context) {
        // Only the application context is kept, so the shared instance does not keep an activity
        // context alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized EsperDeviceSDK getInstance(Context context) {
        // Compared by identity: a call with a different application context replaces the shared
        // instance rather than reusing one bound to the old context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EsperDeviceSDK(context);
        }
        return instance;
    }

    public void isActivated(final Callback<Boolean> callback) {
        try {
            // ContentResolver.call blocks until the provider answers, so this method does not
            // return until the request is done. A missing result key reads as false.
            final boolean active = call(METHOD_IS_ACTIVATED, new Bundle(), EsperSDKVersions.TESSARION).getBoolean(EXTRA_RESULT);
            main.post(() -> callback.onResponse(active));
        } catch (Exception e) {
            main.post(() -> callback.onFailure(e));
        }
    }

    public void activateSDK(final String token, final Callback<Void> callback) {
        try {
            final Bundle extras = new Bundle();
            extras.putString(EXTRA_TOKEN, token);
            // A false or missing result becomes ActivationFailedException, which the catch below
            // posts as a failure like any other error.
            if (!call(METHOD_ACTIVATE, extras, EsperSDKVersions.TESSARION).getBoolean(EXTRA_RESULT)) {
                throw new ActivationFailedException();
            }
            main.post(() -> callback.onResponse(null));
        } catch (Exception e) {
            main.post(() -> callback.onFailure(e));
        }
    }

    /** Clears the data of the given packages; answers with the packages whose data was cleared. */
    public void clearAppData(final ArrayList<String> packages, final Callback<ArrayList<String>> callback) {
        try {
            // Activation is checked through the same provider, but gated on CLEAR_APP_DATA_SINCE.
            // An agent below that release therefore fails here with FeatureNotSupportedException
            // before any clear is sent.
            if (!call(METHOD_IS_ACTIVATED, new Bundle(), CLEAR_APP_DATA_SINCE).getBoolean(EXTRA_RESULT)) {
                throw new InactiveSDKException();
            }
            final Bundle extras = new Bundle();
            extras.putStringArrayList(EXTRA_PACKAGES, packages);
            final ArrayList<String> cleared = call(METHOD_CLEAR_APP_DATA, extras, CLEAR_APP_DATA_SINCE).getStringArrayList(EXTRA_PACKAGES);
            // A result bundle without the packages list is answered with an empty list, so
            // onResponse never receives null here.
            main.post(() -> callback.onResponse(cleared == null ? new ArrayList<>() : cleared));
        } catch (Exception e) {
            main.post(() -> callback.onFailure(e));
        }
    }

    private Bundle call(final String method, final Bundle extras, final int sinceVersion)
            throws EsperSDKNotFoundException, FeatureNotSupportedException {
        // INVALID_VERSION is passed as the default and treated below as no agent present at all.
        final int version = Utils.getMetaDataValue(context, AGENT_PACKAGE, META_SDK_VERSION, EsperSDKVersions.INVALID_VERSION);
        if (version == EsperSDKVersions.INVALID_VERSION) {
            throw new EsperSDKNotFoundException();
        }
        // A request whose sinceVersion is above the installed version fails before it reaches the
        // provider.
        if (version < sinceVersion) {
            throw new FeatureNotSupportedException();
        }
        // This writes into the bundle the method built, so every request tells the provider which
        // package is asking.
        extras.putString(EXTRA_CALLER, context.getPackageName());
        final Bundle result;
        try {
            // ContentResolver.call throws IllegalArgumentException for an authority that no
            // installed provider serves. Like a null bundle, that case is reported as the agent
            // not being found.
            result = context.getContentResolver().call(Uri.parse("content://" + AGENT_AUTHORITY), method, null, extras);
        } catch (IllegalArgumentException e) {
            throw new EsperSDKNotFoundException();
        }
        if (result == null) {
            throw new EsperSDKNotFoundException();
        }
        return result;
    }
}
