package io.esper.devicesdk;

import android.content.Context;

import io.esper.devicesdk.exceptions.EsperSDKNotFoundException;

import java.util.ArrayList;

/**
 * Stand-in for the device-management agent's SDK entry: the agent is a separate program that is
 * not on this device, so every call fails with EsperSDKNotFoundException.
 */
public class EsperDeviceSDK {

    public interface Callback<T> {
        void onResponse(T response);

        void onFailure(Throwable t);
    }

    private static EsperDeviceSDK instance;

    private EsperDeviceSDK() {
    }

    public static synchronized EsperDeviceSDK getInstance(Context context) {
        if (instance == null) instance = new EsperDeviceSDK();
        return instance;
    }

    public void isActivated(Callback<Boolean> callback) {
        callback.onFailure(new EsperSDKNotFoundException());
    }

    public void activateSDK(String token, Callback<Void> callback) {
        callback.onFailure(new EsperSDKNotFoundException());
    }

    public void clearAppData(ArrayList<String> packages, Callback<ArrayList<String>> callback) {
        callback.onFailure(new EsperSDKNotFoundException());
    }
}
