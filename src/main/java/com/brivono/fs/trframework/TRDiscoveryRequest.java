/*
 * Collects the settings for one discovery run: RSSI thresholds, an averaging factor, timeouts, the
 * update frequency, intent-to-open thresholds, permission filtering, the scanner choice, optional
 * ScanSettings and a PIN, along with the delegates that receive results. A new request takes most
 * defaults from the TRDatabase singleton when it exists, and from the DEFAULT_ constants
 * otherwise; its instance setters then change only that request. The static getDefault and
 * setDefault pairs read and write the stored defaults, so a setDefault call affects requests
 * created afterwards, not existing ones. With no database, setDefault does nothing and getDefault
 * returns the constant. Package-private timing fields and listeners are assigned directly by
 * package code.
 */
package com.brivono.fs.trframework;

import android.bluetooth.le.ScanSettings;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess", "unused", "UnusedReturnValue", "SameParameterValue"})
public final class TRDiscoveryRequest {


    // Each DEFAULT_ constant is the fallback both here and in the matching static getter whenever
    // TRDatabase.getInstance() gives null.
    public static final int DEFAULT_RSSI_FILTER_LEVEL = -120;
    private int rssiFilterLevel = DEFAULT_RSSI_FILTER_LEVEL;

    public static final int DEFAULT_RSSI_OUT_OF_RANGE_FILTER_LEVEL = -130;
    private int rssiOutOfRangeFilterLevel = DEFAULT_RSSI_OUT_OF_RANGE_FILTER_LEVEL;

    public static final float DEFAULT_RSSI_AVG_PARAM = 0.75f;
    private float rssiAverageParam = DEFAULT_RSSI_AVG_PARAM;

    public static final float DEFAULT_OUT_OF_RANGE_TIMEOUT = 10.0f;
    private float outOfRangeTimeout = DEFAULT_OUT_OF_RANGE_TIMEOUT;

    public static final float DEFAULT_UPDATE_FREQUENCY = 1.0f;
    private float discoveryUpdateFrequency = DEFAULT_UPDATE_FREQUENCY;

    public static final float DEFAULT_SCAN_RESTART_WATCHDOG_TIMEOUT = 6.0f;
    private float scanRestartWatchdogTimeout = DEFAULT_SCAN_RESTART_WATCHDOG_TIMEOUT;

    public static final float DEFAULT_INTENT_TO_OPEN_RSSI = -60.0f;
    private float intentToOpenRssi = DEFAULT_INTENT_TO_OPEN_RSSI;

    public static final float DEFAULT_INTENT_TO_OPEN_TIME = 1.0f;
    private float intentToOpenTime = DEFAULT_INTENT_TO_OPEN_TIME;

    public static final boolean DEFAULT_FILTER_BY_PERMISSION = true;
    private boolean filterByPermission = DEFAULT_FILTER_BY_PERMISSION;

    // Has no stored default, so every request starts with null and the PIN must be set on each
    // request.
    private String pinCodeForAuthentication = null;

    public static final boolean DEFAULT_USE_LOLLIPOP_SCANNING_API = true;
    private boolean useLollipopScanningApi = DEFAULT_USE_LOLLIPOP_SCANNING_API;

    // Unlike the values above it, this one is not loaded from TRDatabase in the constructor, so
    // each request starts at DEFAULT_SCAN_FOR_BROKER_UUID whatever setDefaultScanForBrokerUuid
    // stored.
    public static final boolean DEFAULT_SCAN_FOR_BROKER_UUID = false;
    private boolean scanForBrokerUuid = DEFAULT_SCAN_FOR_BROKER_UUID;

    // Stays null unless setScanSettings is called; there is no stored default for it.
    private ScanSettings scanSettings = null;

    // The delegates have no defaults and stay null until their setters run.
    private TRDiscoveryDelegate delegate;
    private TRDeviceDelegate deviceEnteredIntentRegionDelegate;
    private TRDeviceDelegate deviceExitedIntentRegionDelegate;
    private TRShouldConnectDelegate deviceShouldConnectDelegate;
    private TRShouldAuthenticateDelegate deviceShouldAuthenticateDelegate;

    private ScanRestartListener scanRestartListener;
    private ScanFinishedListener scanFinishedListener;

    // Both times are 0 until package code assigns them, and this class only reads them back
    // through the getters.
    long discoveryBeginTime;
    long discoveryEndTime;

    // Seconds; 0 until TRFramework.startDiscovery sets it from getNoDeviceOnScanSyncDelay.
    long noDeviceSyncDelay = 0;

    // Assigned directly by package code; there is no setter for it.
    InternalDiscoveryListener internalDiscoveryListener;

    NoDevicesFoundListener noDevicesFoundListener;

    public interface TRDeviceDelegate {
        void onComplete(TRDevice device);
    }

    public interface TRShouldConnectDelegate{
        boolean shouldConnectDevice(TRDiscoveryRequest request, TRDevice trDevice);
    }

    public interface TRShouldAuthenticateDelegate{
        boolean shouldAuthenticateDevice(TRDiscoveryRequest request, TRDevice trDevice);
    }

    // discoveryError passes a devicesRemain flag with the error, so the receiver can tell whether
    // devices are still present.
    public interface TRDiscoveryDelegate {
        void nearbyDevicesChanged(ArrayList<TRDevice> devices);
        void discoveryStarted();
        void discoveryEnded();
        void discoveryError(boolean devicesRemain, TRError error);
    }

    interface NoDevicesFoundListener {
        void noDevicesFound();
    }

    interface ScanRestartListener {
        void onScanRestart();
    }

    interface ScanFinishedListener {
        void onScanFinished();
    }

    interface InternalDiscoveryListener {
        void internalDiscoveryStarted();
    }

    // Private, so requests are made only through discoveryRequest(). With a database, ten settings
    // are read from it; without one, the field initializers leave every value at its constant.
    private TRDiscoveryRequest() {
        TRDatabase db = TRDatabase.getInstance();
        if (db != null) {
            rssiFilterLevel = db.getDefaultRssiFilterLevel();
            rssiOutOfRangeFilterLevel = db.getDefaultRssiOutOfRangeFilterLevel();
            rssiAverageParam = db.getDefaultRssiAvgParam();
            outOfRangeTimeout = db.getDefaultOutOfRangeTimeout();
            discoveryUpdateFrequency = db.getDefaultUpdateFrequency();
            scanRestartWatchdogTimeout = db.getDefaultScanRestartWatchdog();
            intentToOpenRssi = db.getDefaultIntentToOpenRssi();
            intentToOpenTime = db.getDefaultIntentToOpenTime();
            filterByPermission = db.isDefaultFilterByPermission();
            useLollipopScanningApi = db.isDefaultUseLollipopScanning();
        }
    }

    // Each call returns a fresh request, so the stored defaults are read again every time.
    public static TRDiscoveryRequest discoveryRequest() {
        return new TRDiscoveryRequest();
    }

    public final int getRssiFilterLevel() {
        return rssiFilterLevel;
    }

    public final void setRssiFilterLevel(int rssiFilterLevel) {
        this.rssiFilterLevel = rssiFilterLevel;
    }

    public final int getRssiOutOfRangeFilterLevel() {
        return rssiOutOfRangeFilterLevel;
    }

    public final void setRssiOutOfRangeFilterLevel(int rssiOutOfRangeFilterLevel) {
        this.rssiOutOfRangeFilterLevel = rssiOutOfRangeFilterLevel;
    }

    public final float getRssiAverageParam() {
        return rssiAverageParam;
    }

    public final void setRssiAverageParam(float rssiAverageParam) {
        this.rssiAverageParam = rssiAverageParam;
    }

    public final float getOutOfRangeTimeout() {
        return outOfRangeTimeout;
    }

    public final void setOutOfRangeTimeout(float outOfRangeTimeout) {
        this.outOfRangeTimeout = outOfRangeTimeout;
    }

    public final float getDiscoveryUpdateFrequency() {
        return discoveryUpdateFrequency;
    }

    public final void setDiscoveryUpdateFrequency(float discoveryUpdateFrequency) {
        this.discoveryUpdateFrequency = discoveryUpdateFrequency;
    }

    public final float getScanRestartWatchdogTimeout() {
        return scanRestartWatchdogTimeout;
    }

    public final void setScanRestartWatchdogTimeout(float scanRestartWatchdogTimeout) {
        this.scanRestartWatchdogTimeout = scanRestartWatchdogTimeout;
    }

    public final float getIntentToOpenRssi() {
        return intentToOpenRssi;
    }

    public final void setIntentToOpenRssi(float intentToOpenRssi) {
        this.intentToOpenRssi = intentToOpenRssi;
    }

    public final float getIntentToOpenTime() {
        return intentToOpenTime;
    }

    public final void setIntentToOpenTime(float intentToOpenTime) {
        this.intentToOpenTime = intentToOpenTime;
    }

    public final boolean getFilterByPermission() {
        return filterByPermission;
    }

    public final void setFilterByPermission(boolean filterByPermission) {
        this.filterByPermission = filterByPermission;
    }

    public final boolean getUseLollipopScanningApi() {
        return useLollipopScanningApi;
    }

    public final void setUseLollipopScanningApi(boolean useLollipopScanningApi) {
        this.useLollipopScanningApi = useLollipopScanningApi;
    }

    public final TRDiscoveryDelegate getDelegate() {
        return delegate;
    }

    public final void setDelegate(TRDiscoveryDelegate delegate) {
        this.delegate = delegate;
    }

    public final TRDeviceDelegate getDeviceEnteredIntentRegionDelegate() {
        return deviceEnteredIntentRegionDelegate;
    }

    public final void setDeviceEnteredIntentRegionDelegate(TRDeviceDelegate deviceEnteredIntentRegionDelegate) {
        this.deviceEnteredIntentRegionDelegate = deviceEnteredIntentRegionDelegate;
    }

    public final TRDeviceDelegate getDeviceExitedIntentRegionDelegate() {
        return deviceExitedIntentRegionDelegate;
    }

    public final void setDeviceExitedIntentRegionDelegate(TRDeviceDelegate deviceExitedIntentRegionDelegate) {
        this.deviceExitedIntentRegionDelegate = deviceExitedIntentRegionDelegate;
    }

    public final String getPinCodeForAuthentication() {
        return pinCodeForAuthentication;
    }

    public final void setPinCodeForAuthentication(String pinCodeForAuthentication) {
        this.pinCodeForAuthentication = pinCodeForAuthentication;
    }

    public final TRShouldConnectDelegate getDeviceShouldConnectDelegate() {
        return deviceShouldConnectDelegate;
    }

    public final void setDeviceShouldConnectDelegate(TRShouldConnectDelegate deviceShouldConnectDelegate) {
        this.deviceShouldConnectDelegate = deviceShouldConnectDelegate;
    }

    public final TRShouldAuthenticateDelegate getDeviceShouldAuthenticateDelegate() {
        return deviceShouldAuthenticateDelegate;
    }

    public final void setDeviceShouldAuthenticateDelegate(TRShouldAuthenticateDelegate deviceShouldAuthenticateDelegate) {
        this.deviceShouldAuthenticateDelegate = deviceShouldAuthenticateDelegate;
    }

    final ScanRestartListener getScanRestartListener() {
        return scanRestartListener;
    }

    final ScanFinishedListener getScanFinishedListener() {
        return scanFinishedListener;
    }

    public long getDiscoveryBeginTime() {
        return discoveryBeginTime;
    }

    public long getDiscoveryEndTime() {
        return discoveryEndTime;
    }

    // End minus begin in the same units as the stored times; before both are set, it can be 0 or
    // negative, for example begin 5000 and end 0 give -5000.
    public long getDiscoveryDuration() {
        return discoveryEndTime - discoveryBeginTime;
    }

    public boolean getScanForBrokerUuid() {
        return scanForBrokerUuid;
    }

    public void setScanForBrokerUuid(boolean scanForBrokerUuid) {
        this.scanForBrokerUuid = scanForBrokerUuid;
    }

    public ScanSettings getScanSettings() {
        return scanSettings;
    }

    public void setScanSettings(ScanSettings scanSettings) {
        this.scanSettings = scanSettings;
    }

    // A static pair like this reads and writes the stored default rather than any request; a value
    // set here reaches only requests built later.
    public static int getDefaultRssiFilterLevel() {
        TRDatabase database = TRDatabase.getInstance();
        return (database != null) ? database.getDefaultRssiFilterLevel() : DEFAULT_RSSI_FILTER_LEVEL;
    }

    public static void setDefaultRssiFilterLevel(int rssiFilterLevel) {
        TRDatabase database = TRDatabase.getInstance();
        if (database != null)
            database.setDefaultRssiFilterLevel(rssiFilterLevel);
    }

    public static int getDefaultRssiOutOfRangeFilterLevel() {
        TRDatabase database = TRDatabase.getInstance();
        return (database != null) ? database.getDefaultRssiOutOfRangeFilterLevel() : DEFAULT_RSSI_OUT_OF_RANGE_FILTER_LEVEL;
    }

    public static void setDefaultRssiOutOfRangeFilterLevel(int rssiOutOfRangeFilterLevel) {
        TRDatabase database = TRDatabase.getInstance();
        if (database != null)
            database.setDefaultRssiOutOfRangeFilterLevel(rssiOutOfRangeFilterLevel);
    }

    public static float getDefaultRssiAverageParam() {
        TRDatabase database = TRDatabase.getInstance();
        return (database != null) ? database.getDefaultRssiAvgParam() : DEFAULT_RSSI_AVG_PARAM;
    }

    public static void setDefaultRssiAverageParam(float rssiAverageParam) {
        TRDatabase database = TRDatabase.getInstance();
        if (database != null)
            database.setDefaultRssiAvgParam(rssiAverageParam);
    }

    public static float getDefaultOutOfRangeTimeout() {
        TRDatabase database = TRDatabase.getInstance();
        return (database != null) ? database.getDefaultOutOfRangeTimeout() : DEFAULT_OUT_OF_RANGE_TIMEOUT;
    }

    public static void setDefaultOutOfRangeTimeout(float outOfRangeTimeout) {
        TRDatabase database = TRDatabase.getInstance();
        if (database != null)
            database.setDefaultOutOfRangeTimeout(outOfRangeTimeout);
    }

    public static float getDefaultUpdateFrequency() {
        TRDatabase database = TRDatabase.getInstance();
        return (database != null) ? database.getDefaultUpdateFrequency() : DEFAULT_UPDATE_FREQUENCY;
    }

    // Writes the default that getDefaultUpdateFrequency and the constructor read back.
    public static void setDefaultUpdateFreqency(float updateFreqency) {
        TRDatabase database = TRDatabase.getInstance();
        if (database != null)
            database.setDefaultUpdateFrequency(updateFreqency);
    }

    public static float getDefaultIntentToOpenRssi() {
        TRDatabase database = TRDatabase.getInstance();
        return (database != null) ? database.getDefaultIntentToOpenRssi() : DEFAULT_INTENT_TO_OPEN_RSSI;
    }

    public static void setDefaultIntentToOpenRssi(float intentToOpenRssi) {
        TRDatabase database = TRDatabase.getInstance();
        if (database != null)
            database.setDefaultIntentToOpenRssi(intentToOpenRssi);
    }

    public static float getDefaultIntentToOpenTime() {
        TRDatabase database = TRDatabase.getInstance();
        return (database != null) ? database.getDefaultIntentToOpenTime() : DEFAULT_INTENT_TO_OPEN_TIME;
    }

    // Writes the default intent-to-open time, read back by getDefaultIntentToOpenTime and the
    // constructor.
    public static void setDefaultIntentOpenTime(float intentToOpenTime) {
        TRDatabase database = TRDatabase.getInstance();
        if (database != null)
            database.setDefaultIntentToOpenTime(intentToOpenTime);
    }

    public static float getDefaultScanRestartWatchdogTimeout() {
        TRDatabase database = TRDatabase.getInstance();
        return (database != null) ? database.getDefaultScanRestartWatchdog() : DEFAULT_SCAN_RESTART_WATCHDOG_TIMEOUT;
    }

    public static void setDefaultScanRestartWatchdogTimeout(float defaultScanRestartWatchdogTimeout) {
        TRDatabase database = TRDatabase.getInstance();
        if (database != null)
            database.setDefaultScanRestartWatchdog(defaultScanRestartWatchdogTimeout);
    }

    public static boolean getDefaultFilterByPermission() {
        TRDatabase database = TRDatabase.getInstance();
        return (database != null) ? database.isDefaultFilterByPermission() : DEFAULT_FILTER_BY_PERMISSION;
    }

    public static void setDefaultFilterByPermission(boolean filterByPermission) {
        TRDatabase database = TRDatabase.getInstance();
        if (database != null)
            database.setDefaultFilterByPermission(filterByPermission);
    }

    public static boolean getDefaultUseLollipopScanningApi() {
        TRDatabase database = TRDatabase.getInstance();
        return (database != null) ? database.isDefaultUseLollipopScanning() : DEFAULT_USE_LOLLIPOP_SCANNING_API;
    }

    public static void setDefaultUseLollipopScanningApi(boolean useLollipopScanningApi) {
        TRDatabase database = TRDatabase.getInstance();
        if (database != null)
            database.setDefaultUseLollipopScanning(useLollipopScanningApi);
    }

    // Reads the stored broker-UUID default, which the constructor does not use when building a
    // request.
    public static boolean getDefaultScanForBrokerUuid() {
        TRDatabase database = TRDatabase.getInstance();
        return (database != null) ? database.isScanForBrokerUuidKey() : DEFAULT_SCAN_FOR_BROKER_UUID;
    }

    public static void setDefaultScanForBrokerUuid(boolean defaultScanForBrokerUuid) {
        TRDatabase database = TRDatabase.getInstance();
        if (database != null)
            database.setScanForBrokerUuidKey(defaultScanForBrokerUuid);
    }

}
