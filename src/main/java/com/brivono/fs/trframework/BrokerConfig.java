/*
 * Holds the timeouts, retry settings, target device and operation of one broker session. copy
 * duplicates it for reuse, and toJson exports four of the settings under short keys.
 */
package com.brivono.fs.trframework;

import android.content.Context;

import org.json.JSONObject;

/**
 * Settings for a broker session.
 */
class BrokerConfig {

    long connectTimeout;
    long bleTimeout;
    long requestTimeout;
    long closeTimeout;
    long bleRetryDelay;
    long retryDelay;
    long postConnectSleep;
    int connectAttempts;
    int retryCount;
    TRLocationProvider locationProvider;
    TRDevice device;
    String name;
    BrokerOperation operation;
    SessionStep step;
    Integer exitCodeOverride;
    int stateCode;
    final Context context;


    /**
     * Defaults: connect 60000, BLE 10000, request and close 30000 each, BLE retry delay 10000,
     * retry delay and post-connect sleep 500, five connect attempts and two retries.
     */
    BrokerConfig(Context  context) {
        this.connectTimeout = 1000 * 60;
        this.bleTimeout = 10000;
        this.requestTimeout = 1000 * 30;
        this.closeTimeout = 1000 * 30;
        this.bleRetryDelay = 1000 * 10;
        this.retryDelay = 500;
        this.postConnectSleep = 500;
        this.connectAttempts = 5;
        this.retryCount = 2;
        this.locationProvider = null;

        this.operation = BrokerOperation.None;
        this.step = SessionStep.None;

        this.exitCodeOverride = null;
        this.context = context;
    }

    void reset() {
    }

    /**
     * Shallow copy: locationProvider, device and context are shared references, not duplicates.
     * Any field not assigned here keeps the constructor default.
     */
    BrokerConfig copy() {
        BrokerConfig config = new BrokerConfig(this.context);
        config.bleTimeout = this.bleTimeout;
        config.connectTimeout = this.connectTimeout;
        config.requestTimeout = this.requestTimeout;
        config.closeTimeout = this.closeTimeout;
        config.locationProvider = this.locationProvider;
        config.device = this.device;
        config.name = this.name;
        config.operation = this.operation;
        config.step = this.step;
        config.exitCodeOverride = this.exitCodeOverride;
        config.retryDelay = this.retryDelay;
        config.connectAttempts = this.connectAttempts;
        config.postConnectSleep = this.postConnectSleep;
        config.retryCount = this.retryCount;
        return config;
    }

    /**
     * Only connect timeout, BLE timeout, connect attempts and post-connect sleep are exported;
     * request and close timeouts and the retry settings are left out.
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();

        JsonUtil.put(json, "connTO", this.connectTimeout);
        JsonUtil.put(json, "bleTO", this.bleTimeout);
        JsonUtil.put(json, "connAT", this.connectAttempts);
        JsonUtil.put(json, "postConnSlp", this.postConnectSleep);

        return json;
    }
}
