/*
 * Runs Bluetooth LE discovery of broker peripherals for one active TRDiscoveryRequest at a time.
 * It keeps a map of TRDevice objects keyed by numeric serial and reports changes to the request's
 * delegates on the main thread. Scan results and session polls enter through
 * handlePeripheralFound. A repeating update timer then leaves out out-of-range devices, expands
 * each remaining device into one entry per auth cookie, and hands the sorted list to the delegate
 * and to quick connect or authenticate logic. A one-shot restart timer restarts the scan and backs
 * off when scans start too often. The discoveryRequest field doubles as the running flag:
 * startDiscovery sets it before scans and timers run, and stopDiscovery clears it so late
 * callbacks return early.
 */
package com.brivono.fs.trframework;

import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Manages scanning and connection to nearby access control devices.
 */
class TRDeviceScanner {
    /**
     * Passed as the scan's service UUID filter only when the request's getScanForBrokerUuid is
     * true; otherwise executeScan passes no UUID filter.
     */
    private static final UUID brokerServiceUuid = UUID.fromString("0000FEA7-0000-1000-8000-00805F9B34FB");
    /**
     * Static switch shared by every instance; while false, logDebug and logError drop all
     * messages, error logs included.
     */
    private static boolean loggingEnabled = false;

    private final UUBluetoothScanner scanner;
    private final Context context;
    /**
     * Discovered devices keyed by serial as a long; handlePeripheralFound looks up by
     * peripheral.getSerialNumber() and stores by device.getSerialNumberAsLong(), so both must
     * yield the same key for a device to be found again.
     */
    private final LongSparseArray<TRDevice> devices = new LongSparseArray<>();
    /**
     * Memoized hasAuthCookie result per serial; cleared on start, reset and credential reload so
     * database changes are seen.
     */
    private final LongSparseArray<Boolean> authCookieCache = new LongSparseArray<>();
    /**
     * Memoized hasSystemAuthCookie result keyed by system code, cleared together with
     * authCookieCache.
     */
    private final LongSparseArray<Boolean> systemAuthCookieCache = new LongSparseArray<>();
    /**
     * Non-null while discovery runs; timer, restart and polling callbacks check it and stop early
     * once stopDiscovery sets it to null.
     */
    private TRDiscoveryRequest discoveryRequest; //current discovery request
    /**
     * Milliseconds between list updates, also the RSSI polling period; startDiscovery converts the
     * request's seconds, e.g. 1.5 becomes 1500.
     */
    private long discoveryUpdateFrequency = 1000; //defaults
    /**
     * Milliseconds until the scan restart timer fires, and the base from which getScanRestartDelay
     * subtracts the age of the last scan.
     */
    private long scanRestartTimeout = 500;
    /**
     * Seconds, compared directly with TRDevice.getSecondsSinceLastUpdate; unlike the two fields
     * above it is not converted to milliseconds.
     */
    private float outOfRangeTimeout = 10;
    /**
     * An average RSSI below this marks a device out of range in the update timer, whatever its
     * connection state.
     */
    private int rssiOutOfRangeLevel = -120;
    /**
     * Zeroed each time the update timer starts; handleDiscoveryUpdateTimer measures the time since
     * it to skip ticks that come too soon.
     */
    private long lastDiscoveryUpdate = 0;
    /**
     * Wall time of the last list sent to the delegate; a device updated after it counts as a
     * change.
     */
    private long lastUpdateTime;
    /**
     * In-range device count at the last list sent; a different count forces a new notification. It
     * is not reset between discovery runs.
     */
    private long lastDeviceCount;
    /**
     * Set by executeScan on every scan attempt, even one blocked by the frequency limit; 0 means
     * no scan yet and disables the back-off checks.
     */
    private long lastScanStart = 0;
    /**
     * Set only for beacons from the live scanner, not for session updates; it is only read for
     * logging.
     */
    private long lastBeaconTime = 0;
    /**
     * Read from the database at startDiscovery; when true, system-code cookies also grant auth in
     * hasAuthCookie and add clones in buildDeviceList.
     */
    private boolean useSystemAuth = false;
    private long noDeviceFoundTimeout = 0;
    /**
     * Start of the current 30 second window used by executeScan to count scan starts.
     */
    private long scanCheckStartTime = 0;
    /**
     * Scan starts inside the current window; five or more block scanning until the window ends.
     */
    private int scanCheckCount = 0;
    /**
     * Copied for each quick connect or authenticate request; null disables quick connect entirely.
     */
    private BrokerConfig sessionOptions;
    /**
     * Snapshot of the request's flag, read by BrokerBeaconFilter for every scan result.
     */
    private boolean filterByPermission;
    /**
     * Serial strings whose session ended with a non-Bluetooth error; shouldAuthenticate and
     * shouldConnect skip them until addDevice or a finished interrupt removes them.
     */
    private final ArrayList<String> erroredSerialNumbers = new ArrayList<>();

    /**
     * Builds its own UUBluetoothScanner over the given context; nothing scans until
     * startDiscovery.
     */
    TRDeviceScanner(Context context) {
        this.context = context;
        this.scanner = new UUBluetoothScanner(context);
    }

    TRDiscoveryRequest getDiscoveryRequest() {
        return discoveryRequest;
    }

    /**
     * Both prerequisite checks report with stopScan true and return before any state changes, so a
     * request already running keeps running if either fails.
     */
    void startDiscovery(TRDiscoveryRequest request, BrokerConfig sessionOptions){
        // Without a kpin token the request is rejected as not initialized.
        if(!TRDatabase.getInstance().hasKpinToken()){
            notifyDiscoveryError(request, true, new TRError(TRFrameworkError.TRFrameworkErrorApiNotInitialized));
            return;
        }

        // fire error if bluetooth is unavailable
        TRError bluetoothError = TRError.checkBluetoothAvailability(context);
        if (bluetoothError != null) {
            notifyDiscoveryError(request, true, bluetoothError);
            return;
        }

        // A different active request is told it was cancelled before being replaced; passing the
        // same request again restarts it with no error.
        if(discoveryRequest != null && discoveryRequest != request) {
            //internally replace and cancel last discovery callback delegate
            notifyDiscoveryError(discoveryRequest, true, new TRError(TRFrameworkError.TRFrameworkErrorDiscoveryCancelled));
        }
        discoveryRequest = request;
        this.sessionOptions = sessionOptions;
        // Seconds to milliseconds, truncated toward zero: 1.25 becomes 1250.
        discoveryUpdateFrequency = (long)(request.getDiscoveryUpdateFrequency() * 1000f);
        scanRestartTimeout = (long)(discoveryRequest.getScanRestartWatchdogTimeout() * 1000f);
        outOfRangeTimeout = discoveryRequest.getOutOfRangeTimeout();
        rssiOutOfRangeLevel = discoveryRequest.getRssiOutOfRangeFilterLevel();
        // Fixed for this run; a database change mid-run only takes effect on the next
        // startDiscovery.
        useSystemAuth = TRDatabase.getInstance().isCookieBitSet();
        // noDeviceSyncDelay is treated as seconds. startNoDeviceFoundTimer multiplies it by 1000.
        noDeviceFoundTimeout = discoveryRequest.noDeviceSyncDelay;
        // Clearing the map and both caches makes each peripheral qualify again under the new
        // request's filters and cookies.
        devices.clear();
        authCookieCache.clear();
        systemAuthCookieCache.clear();
        erroredSerialNumbers.clear();
        filterByPermission = discoveryRequest.getFilterByPermission();
        // executeScan overwrites this with each scan start time, so it ends up holding the latest
        // start.
        discoveryRequest.discoveryBeginTime = System.currentTimeMillis();
        scanner.setUseLollipopScanningApi(discoveryRequest.getUseLollipopScanningApi());
        logDebug("startDiscovery", String.format(Locale.US, "Scan Started, OutOfRangeTimeout: %f, UpdateFrequency: %f, RSSI Filter: %d, RSSI Avg Param: %f", request.getOutOfRangeTimeout(), request.getDiscoveryUpdateFrequency(), request.getRssiFilterLevel(), request.getRssiAverageParam()));

        //check for existing connections, set the initial device list,
        updateSessionDevices();
        // discoveryRequest and filterByPermission must already be set here, because executeScan
        // and its filters read them; the restart timer kicked afterwards only arms if the scanner
        // is not scanning.
        executeScan("startDiscovery");
        startDiscoveryUpdateTimer();
        notifyDiscoveryStarted(discoveryRequest);
        kickScanRestartTimerDefault();
        startNoDeviceFoundTimer();
    }

    private void startNoDeviceFoundTimer() {
        // Seconds are converted here, e.g. a delay of 5 becomes 5000 ms; a non-empty list reaching
        // notifyNearbyDeviceListChanged cancels the timer first.
        UUTimer.startTimer("Discovery_NoDeviceFoundTimer", noDeviceFoundTimeout * 1000, null, this::onNoDeviceFoundTimer);

    }

    /**
     * Reports to whatever request is active when the timer fires, not the one that started it.
     */
    private void onNoDeviceFoundTimer(UUTimer timer, Object o) {
        notifyNoDevicesFound(discoveryRequest);
    }

    private void stopNoDeviceFoundTimer() {
        UUTimer.cancelActiveTimer("Discovery_NoDeviceFoundTimer");
    }

    /**
     * Feeds the peripheral of each existing broker session through handlePeripheralFound as a
     * non-scan update, so connected devices show up without waiting for a beacon; they still face
     * the new-device RSSI check.
     */
    private void updateSessionDevices() {
        for (BrokerSession session : BrokerSession.getAllSessions()) {
            handlePeripheralFound(session.peripheral, false);
        }
    }

    /**
     * Stops session delegates, all three timers and the scan, then clears discoveryRequest before
     * notifying so late callbacks see discovery as ended. The ended notice goes to the request
     * captured first; with none active it does nothing. The device map is left as is.
     */
    void stopDiscovery(){
        //stop scan
        logDebug("stopDiscovery", "Stopping discovery");
        disconnectSessions();
        stopDiscoveryUpdateTimer();
        stopScanRestartTimer();
        stopNoDeviceFoundTimer();
        if (discoveryRequest != null) {
            discoveryRequest.discoveryEndTime = System.currentTimeMillis();
        }
        TRDiscoveryRequest req = discoveryRequest;
        discoveryRequest = null;
        scanner.stopScanning();

        //call completion
        notifyDiscoveryEnded(req);
    }

    private void disconnectSessions() {
        //stop session callbacks
        for (BrokerSession session : BrokerSession.getAllSessions()) {
            session.stopSessionDelegates();
        }
    }

    /**
     * Unlike stopDiscovery it keeps discoveryRequest, the device map and the no-device timer, so
     * resumeDiscovery continues the same request.
     */
    void pauseDiscovery(){
        logDebug("pauseDiscovery", "Pausing discovery");
        if (discoveryRequest != null) {
            //stop sessions, timers and scanning
            disconnectSessions();
            stopDiscoveryUpdateTimer();
            stopScanRestartTimer();
            scanner.stopScanning();

            notifyDiscoveryPaused(discoveryRequest);
        }
    }

    /**
     * Repeats the start sequence without the no-device timer or cache clearing, and does nothing
     * when no request is active.
     */
    void resumeDiscovery(){
        logDebug("resumeDiscovery", "Resuming discovery");
        if(discoveryRequest != null){
            //check for existing connections, set the initial device list,
            updateSessionDevices();
            executeScan("resumeDiscovery");
            //start timer and notify
            startDiscoveryUpdateTimer();
            notifyDiscoveryResumed(discoveryRequest);
            kickScanRestartTimerDefault();
        }

    }

    /**
     * Sends an empty list so the delegate drops every device; since the raw list is null, the
     * no-device timer keeps running.
     */
    void resetDevices(){
        devices.clear();
        authCookieCache.clear();
        systemAuthCookieCache.clear();
        if(discoveryRequest != null){
            notifyNearbyDeviceListChanged(discoveryRequest, (ArrayList<TRDevice>)null);
        }
    }

    //call this if auth cookies are added or removed from the database during discovery
    void reloadCredentialsFromDb(){
        // Drops each device for which either cookie check fails on fresh data, interrupts its
        // session and un-ignores its Bluetooth device so the scanner filters later beacons again.
        try{
            if(discoveryRequest != null) {
                authCookieCache.clear();
                systemAuthCookieCache.clear();
                // Peripherals ignored earlier for lacking cookies can then be checked again by
                // BrokerBeaconFilter.
                scanner.clearIgnoredDevices();
                boolean requireUpdate = false;
                // Serials are collected and removed after the loop, since removing from the
                // LongSparseArray while indexing with valueAt would shift entries.
                ArrayList<Long> oldSerials = new ArrayList<>();
                //drop devices that no longer have auth cookies

                for (int i = 0; i < devices.size(); i++) {
                    TRDevice d = devices.valueAt(i);
                    // Both checks run on just-cleared caches, so they read the database; a missing
                    // serial cookie or a missing system auth cookie makes the device stale.
                    if (d != null && (!hasAuthCookie(d.getSerialNumberAsLong(), d.brokerSystemCode) || !hasSystemAuthCookie(d.brokerSystemCode))) {
                        //no longer has auth cookie, device is stale
                        oldSerials.add(d.getSerialNumberAsLong());
                        if (d.getPeripheral() != null) {
                            scanner.removeIgnoredDevice(d.getPeripheral().getBluetoothDevice());
                        }
                        interruptSession(d.getSerialNumber());
                        requireUpdate = true;
                    }
                }
                for (Long l : oldSerials) {
                    devices.remove(l);
                }
                // The list sent is empty; remaining devices come back on a later update tick that
                // sees a change.
                if (requireUpdate)
                    notifyNearbyDeviceListChanged(discoveryRequest, (ArrayList<TRDevice>) null);
            }
        }
        catch (Exception e){
            logError("reloadCredentialsFromDb", e);
        }
    }

    //interrupt the session if it is in authenticated state
    private void interruptSession(String serial){
        // Matches sessions by serial ignoring case and interrupts only those authenticating or
        // authenticated and not already ending; once interrupted, the serial leaves
        // erroredSerialNumbers so quick connect may try it again.
        try{
            for (final BrokerSession session : BrokerSession.getAllSessions()) {
                final TRDevice device = session.getDevice();
                if (device != null && device.getSerialNumber().equalsIgnoreCase(serial)) {
                    if(!session.isSessionEnding() && (session.state == ConnectionState.Authenticating || session.state == ConnectionState.Authenticated)) {
                        logDebug("interruptSession", "Interrupting session %s - %s", device.getSerialNumber(), device.getDeviceName());
                        session.requestInterrupt(new BrokerSession.InterruptDelegate() {
                            @Override
                            public void onInterrupted(BrokerSession session) {
                                logDebug("interruptSession", "Session interrupt done for %s - %s", device.getSerialNumber(), device.getDeviceName());
                                erroredSerialNumbers.remove(device.getSerialNumber());
                            }
                        });
                    }
                }
            }
        }
        catch (Exception e){
            logError("closeAllAuthenticatedSessions", e);
        }
    }

    //add a device and clear its error state
    void addDevice(TRDevice d){
        // Marking the device updated makes the next update tick count it as a change; dropping its
        // error entry lets quick connect retry it.
        d.markUpdated();
        devices.put(d.getSerialNumberAsLong(), d);
        erroredSerialNumbers.remove(d.getSerialNumber());
    }

    /**
     * Asks for a serial cookie first and by system code only when useSystemAuth is set and the
     * serial had none. The answer is cached by serial alone, so later calls ignore systemCode
     * until the cache is cleared.
     */
    private boolean hasAuthCookie(long serial, long systemCode){
        Boolean auth = authCookieCache.get(serial);
        if(auth == null){

            boolean hasAuthCookieForSerial = TRDatabase.getInstance().hasCookieWithSerial(52, serial);
            boolean hasAuthCookieForSystemCode = false;
            if(useSystemAuth && !hasAuthCookieForSerial){
                hasAuthCookieForSystemCode = TRDatabase.getInstance().hasCookieWithSystemCode(51, systemCode);
            }

            auth = hasAuthCookieForSerial || hasAuthCookieForSystemCode;
            authCookieCache.put(serial, auth);
        }
        return auth;
    }

    /**
     * One database lookup per system code until the cache is cleared.
     */
    private boolean hasSystemAuthCookie(long systemCode){
        Boolean hasSystemAuth = systemAuthCookieCache.get(systemCode);
        if(hasSystemAuth == null){
            hasSystemAuth = TRDatabase.getInstance().hasSystemAuthCookie(systemCode);
            systemAuthCookieCache.put(systemCode, hasSystemAuth);
        }
        return hasSystemAuth;
    }

    /**
     * ***** DEVICE PROCESSING *****
     */
    private void handlePeripheralFound(BrokerPeripheral peripheral, boolean directInvocation) {
        // Scan results arrive with directInvocation true and session updates with false. A partial
        // beacon only updates a known device. A new device must also reach the request's RSSI
        // level: with level -80 a first beacon at -85 is dropped, while a known device still
        // updates at -85.
        if(directInvocation) {
            // poll and invoke are handled differentlty
            lastBeaconTime = System.currentTimeMillis();
        }

        logDebug("handlePeripheralFound", "Got beacon from: " + peripheral.getAddress() + ", " + peripheral.getName());

        // A partial beacon for an unknown device is skipped but still kicks the restart timer.
        boolean isCompleteUpdate = peripheral.hasValidIds();
        TRDevice existingUpdatedDevice = devices.get(peripheral.getSerialNumber());
        if (existingUpdatedDevice == null && !isCompleteUpdate) {
            if(loggingEnabled) logDebug("handlePeripheralFound", "Received a partial beacon for device " + peripheral.getAddress() + ", " + peripheral.getName());
            kickScanRestartTimerDefault();
            return;
        }

        boolean newDevice = existingUpdatedDevice == null;

        //setup device
        TRDevice device = newDevice ? new TRDevice() : existingUpdatedDevice;

        // With no active request the peripheral is ignored and no device is created or stored.
        if (discoveryRequest != null) {
            int rssiFilter = discoveryRequest.getRssiFilterLevel();

            //if it's new lets screen it for RSSI level
            if(newDevice && peripheral.getRssi() < rssiFilter) {
                logDebug("handlePeripheralFound", "New beacon from device " + device.getSerialNumber() + " not above RSSI threshold, ignoring");
            } else {
                // update merges the peripheral with no cookie; the put stores new devices and
                // re-stores existing ones under the same key.
                device.update(peripheral, null, discoveryRequest);

                devices.put(device.getSerialNumberAsLong(), device);
                kickScanRestartTimerDefault();

                // Check for intent region enter/exit
                ArrayList<TRDevice> filteredDevices = null;
                // Only a device that crossed an intent region boundary is expanded;
                // buildDeviceList may return several per-cookie clones, each notified, or none
                // when filtering by permission and no cookie exists.
                if (device.getDidEnterIntentRegion() || device.getDidExitIntentRegion()) {
                    ArrayList<TRDevice> beaconDevices = new ArrayList<>();
                    beaconDevices.add(device);
                    filteredDevices = buildDeviceList(discoveryRequest, beaconDevices);
                }

                if (filteredDevices != null) {
                    // Enter and exit are checked separately, so both notices go out for one beacon
                    // if both flags are set.
                    if (device.getDidEnterIntentRegion()) {
                        if(loggingEnabled) logDebug("handlePeripheralFound", "Device " + device.getSerialNumber() + " entered intent region");
                        //this device entered intent region, tell the app
                        for (TRDevice enterDevice : filteredDevices) {
                            notifyDeviceEnteredIntentRegion(discoveryRequest, enterDevice);
                        }
                    }

                    if (device.getDidExitIntentRegion()) {
                        if(loggingEnabled) logDebug("handlePeripheralFound", "Device " + device.getSerialNumber() + " left intent region");

                        //this device left intent region, tell the app
                        for (TRDevice exitDevice : filteredDevices) {
                            notifyDeviceExitedIntentRegion(discoveryRequest, exitDevice);
                        }
                    }
                }
            }
        }
    }

    /**
     * *** Discovery Delegate Calls ***
     */
    private void notifyDiscoveryStarted(TRDiscoveryRequest discoveryRequest) {
        // The delegate call is posted to the main thread, while the internal listener runs right
        // away on the caller's thread.
        try{
            if (discoveryRequest != null) {
                final TRDiscoveryRequest.TRDiscoveryDelegate delegate = discoveryRequest.getDelegate();
                if (delegate != null) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                delegate.discoveryStarted();
                            }
                            catch (Exception e){
                                logError("notifyDiscoveryStarted.run", e);
                            }
                        }
                    });
                }

                notifyInternalDiscoveryStarted(discoveryRequest);
            }
        }
        catch (Exception e){
            logError("notifyDiscoveryStarted", e);
        }
    }

    /**
     * Runs on the calling thread; listener exceptions are logged, not rethrown.
     */
    private void notifyInternalDiscoveryStarted(TRDiscoveryRequest request) {
        try{
            TRDiscoveryRequest.InternalDiscoveryListener listener = request.internalDiscoveryListener;
            if (listener != null) {
                listener.internalDiscoveryStarted();
            }
        }
        catch (Exception e){
            logError("notifyInternalDiscoveryStarted", e);
        }
    }

    /**
     * Runs on the timer's thread; unlike the delegate notices it is not posted to the main thread.
     */
    private void notifyNoDevicesFound(TRDiscoveryRequest request) {
        try{
            TRDiscoveryRequest.NoDevicesFoundListener listener = request.noDevicesFoundListener;
            if (listener != null) {
                listener.noDevicesFound();
            }
        }
        catch (Exception e){
            logError("notifyNoDevicesFound", e);
        }
    }

    /**
     * Posts the request's ScanRestartListener.onScanRestart on the main thread.
     */
    private void notifyDiscoveryPaused(TRDiscoveryRequest discoveryRequest) {
        try{
            if (discoveryRequest != null) {
                final TRDiscoveryRequest.ScanRestartListener delegate = discoveryRequest.getScanRestartListener();
                if (delegate != null) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                delegate.onScanRestart();
                            }
                            catch (Exception e){
                                logError("notifyDiscoveryPaused.run", e);
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e){
            logError("notifyDiscoveryPaused", e);
        }

    }

    /**
     * Posts the request's ScanFinishedListener.onScanFinished on the main thread.
     */
    private void notifyDiscoveryResumed(TRDiscoveryRequest discoveryRequest) {
        try{
            if (discoveryRequest != null) {
                final TRDiscoveryRequest.ScanFinishedListener delegate = discoveryRequest.getScanFinishedListener();
                if (delegate != null) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                delegate.onScanFinished();
                            }
                            catch (Exception e){
                                logError("notifyDiscoveryResumed.run", e);
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e){
            logError("notifyDiscoveryResumed", e);
        }
    }

    /**
     * Receives the request captured by stopDiscovery, as the field is already null.
     */
    private void notifyDiscoveryEnded(TRDiscoveryRequest discoveryRequest) {
        try{
            if (discoveryRequest != null) {
                final TRDiscoveryRequest.TRDiscoveryDelegate delegate = discoveryRequest.getDelegate();
                if (delegate != null) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                delegate.discoveryEnded();
                            }
                            catch (Exception e){
                                logError("notifyDiscoveryEnded.run", e);
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e){
            logError("notifyDiscoveryEnded", e);
        }
    }

    /**
     * @param request    discovery request to notify
     * @param stopScan   true to fully stop scan, false if scanning will resume
     * @param trFrameworkError the error to report
     */
    private void notifyDiscoveryError(TRDiscoveryRequest request, final boolean stopScan, final TRError trFrameworkError) {
        // Delegate exceptions are caught inside the posted runnable so none reach the main
        // thread's loop.
        try{
            if (request != null) {
                final TRDiscoveryRequest.TRDiscoveryDelegate delegate = request.getDelegate();
                if (delegate != null) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                delegate.discoveryError(stopScan, trFrameworkError);
                            }
                            catch (Exception e){
                                logError("notifyDiscoveryError.run", e);
                            }
                        }
                    });
                }

            }
        }
        catch (Exception e){
            logError("notifyDiscoveryError", e);
        }
    }

    /**
     * Sorts, expands per cookie, runs quick connect on the calling thread, then posts the result;
     * quick connect runs only when a delegate is set. The no-device timer stops whenever the raw
     * input is non-empty, even if filtering leaves nothing for the delegate.
     */
    private void notifyNearbyDeviceListChanged(TRDiscoveryRequest discoveryRequest, final ArrayList<TRDevice> devices) {

        try{
            if (discoveryRequest != null) {
                final TRDiscoveryRequest.TRDiscoveryDelegate delegate = discoveryRequest.getDelegate();
                if (delegate != null) {
                    //if null, we will signal the list is now 0
                    final ArrayList<TRDevice> deviceList = devices == null ? new ArrayList<>() : devices;
                    // Sorting is in place, so the caller's list is reordered too.
                    final ArrayList<TRDevice> sortedList = sortAndBuildDeviceList(discoveryRequest, deviceList);

                    //check for and execute quick connect and authentication logic
                    processQuickConnect(sortedList);

                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                delegate.nearbyDevicesChanged(sortedList);
                            } catch (Exception e) {
                                logError("notifyNearbyDeviceListChanged.run", e);
                            }
                        }
                    });
                }

            }
        }
        catch (Exception e){
            logError("notifyNearbyDeviceListChanged", e);
        } finally {
            // Stop timer if there are any nearby devices.
            if (devices != null && devices.size() > 0) {
                stopNoDeviceFoundTimer();
            }
        }
    }

    /**
     * Authentication comes first: shouldConnect is asked only when shouldAuthenticate is false, so
     * a device chosen for auth without a pin is not connected instead. Each request gets its own
     * copy of sessionOptions.
     */
    private void processQuickConnect(ArrayList<TRDevice> devices) {
        if(this.sessionOptions != null) {
            for (final TRDevice d : devices) {
                if (shouldAuthenticate(d)) {

                    final String pin = getPinCode();
                    if (pin != null) {
                        BrokerSession.requestAuthenticate(this, d, pin, sessionOptions.copy());
                    } else {
                        logDebug("processQuickConnectLogic", "Null pin code, cannot authenticate with %s - %s", d.getSerialNumber(), d.getDeviceName());
                    }
                } else if (shouldConnect(d)) {
                    BrokerSession.requestConnection(this, d, sessionOptions.copy());
                }
            }
        } else {
            logDebug("processQuickLogic", "Broker session options are null, unable to perform quick connect or quick auth");
        }
    }

    private void notifyDeviceEnteredIntentRegion(TRDiscoveryRequest discoveryRequest, final TRDevice device){
        try {
            if (discoveryRequest != null) {
                final TRDiscoveryRequest.TRDeviceDelegate delegate = discoveryRequest.getDeviceEnteredIntentRegionDelegate();
                if (delegate != null) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                delegate.onComplete(device);
                            } catch (Exception e) {
                                logError("notifyDeviceEnteredIntentRegion.run", e);
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e){
            logError("notifyDeviceEnteredIntentRegion", e);
        }
    }

    private void notifyDeviceExitedIntentRegion(TRDiscoveryRequest discoveryRequest, final TRDevice device){
        try {
            if (discoveryRequest != null) {
                final TRDiscoveryRequest.TRDeviceDelegate delegate = discoveryRequest.getDeviceExitedIntentRegionDelegate();
                if (delegate != null) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                delegate.onComplete(device);
                            } catch (Exception e) {
                                logError("deviceExitedIntentRegion.run", e);
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e){
            logError("deviceExitedIntentRegion", e);
        }
    }

    /**
     * Cancels any running update timer first so a single repeating timer with this id exists; its
     * period is discoveryUpdateFrequency.
     */
    private void startDiscoveryUpdateTimer() {
        stopDiscoveryUpdateTimer();
        lastDiscoveryUpdate = 0;
        UUTimer t = new UUTimer("TRDeviceScanner.DiscoveryUpdateTimerId", discoveryUpdateFrequency, true, null, new UUTimer.TimerDelegate() {
            @Override
            public void onTimer(UUTimer uuTimer, Object o) {
                handleDiscoveryUpdateTimer();
            }
        });
        t.start();
    }

    /**
     * Synchronized so overlapping ticks do not interleave. A tick rebuilds the in-range list from
     * the map and notifies only when something changed.
     */
    private synchronized void handleDiscoveryUpdateTimer() {
        try {
            //check to see if the handler fired too often
            long millisSinceLastUpdate = System.currentTimeMillis() - lastDiscoveryUpdate;
            // A tick within one period of lastDiscoveryUpdate is skipped.
            if (millisSinceLastUpdate < discoveryUpdateFrequency) {
                logDebug("handleDiscoveryUpdateTimer", "Discovery update timer is firing too often! Frequency is " + discoveryUpdateFrequency + ", and time since last fire was " + millisSinceLastUpdate);
                return;
            }
            boolean changesSinceLastUpdate = false;
            if (discoveryRequest != null) {
                logDebug("handleDiscoveryUpdateTimer", "Time: " + DateUtil.formatLocal(System.currentTimeMillis()));

                // fire error if we are having problems with Bluetooth
                TRError bluetoothError = TRError.checkBluetoothAvailability(context);
                // A Bluetooth failure here ends discovery just as stopDiscovery does, after
                // reporting the error with stopScan true.
                if (bluetoothError != null) {
                    // fire the discovery error
                    // then stop the discovery, same behavior as 'stopDiscovery'
                    logDebug("handleDiscoveryUpdateTimer", "Bluetooth error, stopping scan");
                    notifyDiscoveryError(discoveryRequest, true, bluetoothError);
                    stopDiscovery();
                    return;
                }

                StringBuilder diags = new StringBuilder();
                diags.append("\n\n ***** Discovery Update Timer ***** ");
                diags.append(String.format(Locale.US, "\n Last Update: %s ", DateUtil.formatLocal(lastUpdateTime)));
                ArrayList<TRDevice> updateCandidates = new ArrayList<>();
                // Out-of-range devices stay in the map and are only left out of the list sent, so
                // they reappear once back in range.
                for (int i = 0; i < devices.size(); i++) {
                    TRDevice d = devices.valueAt(i);

                    float timeSinceLastBeacon = d.getSecondsSinceLastUpdate();
                    // A device with no peripheral counts as disconnected.
                    UUPeripheral.ConnectionState connState = UUPeripheral.ConnectionState.Disconnected;
                    if(d.getPeripheral() != null) {
                        connState = d.getPeripheral().getConnectionState(context);
                    }
                    boolean isDisconnected = connState == UUPeripheral.ConnectionState.Disconnected;

                    // Connected devices never time out by beacon age: with outOfRangeTimeout 10, a
                    // disconnected device last seen 12.5 s ago is out of range, a connected one is
                    // not.
                    boolean isOutOfRangeByDisconnected = isDisconnected && timeSinceLastBeacon > outOfRangeTimeout;
                    // With level -120, an average of -95 keeps the device; an average of -125
                    // drops it even while connected.
                    boolean isOutOfRangeByRssi = d.getAverageRssiOrDefault() < rssiOutOfRangeLevel;
                    diags.append(String.format(Locale.US, "\n %s, rssi: %d, %s, timeSinceUpdate: %.2f, outOfRange: %d, rssiBelowThreshold: %d, DoorOpen: %d, DoorUnlocked: %d, PrivacyBolt: %d, RTC Reset Required: %d", d.getSerialNumber(), d.getAverageRssiOrDefault(), connState.toString(), timeSinceLastBeacon, isOutOfRangeByDisconnected ? 1 : 0, isOutOfRangeByRssi ? 1 : 0, d.isDoorOpen() ? 1 : 0, d.isDoorUnLocked() ? 1 : 0, d.isPrivacyDeadboltSet() ? 1 : 0, d.isRtcResetRequired() ? 1 : 0));

                    if (!isOutOfRangeByDisconnected && !isOutOfRangeByRssi) {
                        // keep devices that are still in range
                        updateCandidates.add(d);
                    }

                    // Check for changes since last update
                    if (isOutOfRangeByDisconnected || isOutOfRangeByRssi || d.getLastUpdatedMillis() > lastUpdateTime)
                        changesSinceLastUpdate = true;
                }

                // Catches devices that came or went when no per-device change was seen.
                if (lastDeviceCount != updateCandidates.size()) {
                    logDebug("handleDiscoveryUpdateTimer", "Device count changed from last update, triggering notify to UI");
                    changesSinceLastUpdate = true;
                }

                String diagsString = diags.append(String.format(Locale.US, "\n %sChanges since last update", changesSinceLastUpdate ? "" : "No ")).toString();
                logDebug("handleDiscoveryUpdateTimer", "\n\n" + diagsString + "\n\n");

                if (changesSinceLastUpdate) {
                    // The baselines move only when a list is sent.
                    lastUpdateTime = System.currentTimeMillis();
                    ArrayList<TRDevice> updatedDevices = updateCandidates;
                    lastDeviceCount = updatedDevices.size();
                    notifyNearbyDeviceListChanged(discoveryRequest, updatedDevices);
                }
            }
        } catch (Exception ex) {
            logError("handleDiscoveryUpdateTimer", ex);
        }
    }

    private void stopDiscoveryUpdateTimer() {
        UUTimer.cancelActiveTimer("TRDeviceScanner.DiscoveryUpdateTimerId");
    }


    /**
     * Uses the request's watchdog timeout, e.g. 500 ms.
     */
    private void kickScanRestartTimerDefault() {
        kickScanRestartTimer(scanRestartTimeout);
    }

    private void kickScanRestartTimer(long millisUntilFire) {
        kickScanRestartTimer(millisUntilFire, false);
    }

    /**
     * Unless ignoreScanState is true, the timer starts only while the scanner is not scanning, so
     * beacons during an active scan leave the timer untouched. No request, no timer.
     */
    private void kickScanRestartTimer(final long millisUntilFire, boolean ignoreScanState) {
        //abort if the device scanner is in scanning state.
        //This only ignored if skipping the scan state is necessary, like for delayed rate throttling of the scanner
        if(ignoreScanState || !scanner.isScanning()) {
            //abort if the discovery has ended
            if(discoveryRequest == null){
                logDebug("kickScanRestartTimer", "Scan has been stopped, do not kick scan timer.");
                return;
            }

            // Captured times serve only to log how late the timer fired.
            final long prevTimeMillis = System.currentTimeMillis();
            final long prevTimeNanos = System.nanoTime();
            logDebug("kickScanRestartTimer", "Kicking scan restart timer to fire in: " + millisUntilFire + " millis.");
            UUTimer.startTimer("TRDeviceScanner.ScanRestartTimerId", millisUntilFire, null, new UUTimer.TimerDelegate() {
                @Override
                public void onTimer(UUTimer uuTimer, Object o) {
                    long newTimeMillis = System.currentTimeMillis();
                    long newTimeNanos = System.nanoTime();
                    long deltaMillis = newTimeMillis - prevTimeMillis;
                    long remMillis = millisUntilFire - deltaMillis;
                    long deltaNanos = newTimeNanos - prevTimeNanos;
                    logDebug("kickScanRestartTimer.onTimer", "Timer fired in " + deltaMillis + " millis. Delta from desired fire time: " + remMillis + " millis., nanoDiff: " + deltaNanos);
                    restartScan();
                }
            });
        }
    }

    private void stopScanRestartTimer() {
        UUTimer.cancelActiveTimer("TRDeviceScanner.ScanRestartTimerId");
    }

    /**
     * Always stops the current scan, then either starts a new one now or arms the timer again with
     * a back-off.
     */
    private void restartScan() {
        try {
            //abort if the discovery has ended
            if(discoveryRequest == null){
                logDebug("restartScan", "Scan has been stopped, do not restart it.");
                return;
            }

            //stop any running scan
            scanner.stopScanning();

            // fire error if we are having problems with Bluetooth
            TRError bluetoothError = TRError.checkBluetoothAvailability(context);
            if (bluetoothError != null){
                logDebug("restartScan", "Bluetooth error, stopping scan");
                notifyDiscoveryError(discoveryRequest, true, bluetoothError);
                stopDiscovery();
                return;
            }

            // check the rate of scans before restarting

            boolean tooOften = isScanningTooOften();

            // The back-off delay may be zero or negative when the last start is old enough. The
            // full restart timeout is then used instead and the check runs again.
            if (tooOften) {
                // back off the scanning
                long delay = getScanRestartDelay();
                // With timeout 500 and a last start 200 ms ago the delay is 300; with a last start
                // 4000 ms ago it is -3500, so 500 is used and the six-second check runs again.
                kickScanRestartTimer(delay > 0 ? delay : scanRestartTimeout);
            } else {
                executeScan("restartScan");
            }
        } catch (Exception ex) {
            logError("restartScan", ex);
        }
    }

    /**
     * Before Android N timeSinceLastScan stays 0, so the delay equals scanRestartTimeout.
     */
    private long getScanRestartDelay() {
        long timeSinceLastScan = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (lastScanStart != 0) {
                timeSinceLastScan = System.currentTimeMillis() - lastScanStart;
            }
        }

        return scanRestartTimeout - timeSinceLastScan;
    }

    /**
     * On Android N and above a scan start under 6000 ms ago counts as too often; on older versions
     * it always returns false. The beacon age is only logged.
     */
    private boolean isScanningTooOften() {
        boolean tooOften = false;
        long timeSinceLastScan = 0;
        long timeSinceLastBeacon = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (lastScanStart != 0) {
                timeSinceLastScan = System.currentTimeMillis() - lastScanStart;
                if (timeSinceLastScan < 6000) {
                    logDebug("executeScan", " ****** WARNING! We might be scanning too often!!! ****** ");
                    tooOften = true;
                }
            }

            if (lastBeaconTime != 0) {
                timeSinceLastBeacon = System.currentTimeMillis() - lastBeaconTime;
            }
        }
        logDebug("isScanningTooOften", tooOften+", timeSinceLastStartScan: "+timeSinceLastScan+", timeSinceLastBeacon: "+timeSinceLastBeacon);

        return tooOften;
    }

    /**
     * Builds peripheral filters, applies the 30 second frequency limit, then starts scanning with
     * each result routed to handlePeripheralFound as a direct scan result. lastScanStart is set
     * even when the limit blocks the scan.
     */
    private void executeScan(String from) {
        //initialize the filter list
        ArrayList<UUPeripheralFilter> filterList = new ArrayList<>();

        // Check for RSSI
        if (discoveryRequest != null) {
            // Added only with an active request; it copies the request's RSSI level now.
            filterList.add(new RssiPeripheralFilter(discoveryRequest));
        }

        filterList.add(new BrokerBeaconFilter());

        lastScanStart = System.currentTimeMillis();
        logDebug("executeScan", "Start Scanning Now from: "+from);
        UUID[] filterArray = null;
        ScanSettings scanSettings = null;
        if(discoveryRequest != null) {
            if (discoveryRequest.getScanForBrokerUuid())
                filterArray = new UUID[]{brokerServiceUuid};

            scanSettings = discoveryRequest.getScanSettings();
            // Each scan start overwrites the begin time set in startDiscovery.
            discoveryRequest.discoveryBeginTime = lastScanStart;
        }

        // track how many scans were started within the last 30 seconds
        if (scanCheckCount == 0) {
            // Fixed window: the first start opens a 30 s window, each start inside it adds one,
            // and a start after it opens a new window at 1.
            scanCheckStartTime = System.currentTimeMillis();
            scanCheckCount = 1;
        } else {
            long scanCheckElapsedTime = System.currentTimeMillis() - scanCheckStartTime;
            if (scanCheckElapsedTime < 30000) {
                scanCheckCount++;
            } else {
                scanCheckStartTime = System.currentTimeMillis();
                scanCheckCount = 1;
            }
        }
        logDebug("executeScan", "ScanCheckCount: "+scanCheckCount + ", ScanCheckStartTime: "+ TimeUtils.formatTimestamp(scanCheckStartTime));

        // The fifth start in one window is blocked: window opened at t=0 and fifth attempt at
        // t=12000 gives wait 0+30000-12000+1000 = 19000 ms, one second past the window end.
        if (scanCheckCount >= 5) {
            //back off when scans are started too frequently
            logDebug("executeScan", "WARNING - System is not scanning!!!");

            long wait = scanCheckStartTime + 30000 - System.currentTimeMillis() + 1000;

            //build the error for the delegate
            TRError tooFrequent = new TRError(TRFrameworkError.TRFrameworkErrorScanningTooFrequently);
            String message = "Scanning too frequently, scan will automatically resume in " + wait + " milliseconds.";
            tooFrequent.setRecoverySuggestion(message);

            // stopScan false tells the delegate discovery carries on; the timer is armed with
            // ignoreScanState true, and after 19000 ms the six-second check passes and the next
            // start opens a new window.
            notifyDiscoveryError(discoveryRequest, false, tooFrequent);
            kickScanRestartTimer(wait, true);
        } else {
            // The listener casts each found peripheral to BrokerPeripheral.
            scanner.startScanning(new BrokerPeripheralFactory(), filterArray, scanSettings, filterList, new UUBluetoothScanner.Listener() {
                @Override
                public void onPeripheralFound(UUBluetoothScanner scanner, UUPeripheral peripheral) {
                    handlePeripheralFound((BrokerPeripheral)peripheral, true);
                }
            });
        }
    }

    //sort devices by RSSI and build list of devices for callback
    private ArrayList<TRDevice> sortAndBuildDeviceList(TRDiscoveryRequest discoveryRequest, ArrayList<TRDevice> devices) {
        // Sorts with the RSSI comparator without forcing name order, so clones built next keep
        // that order.
        boolean forceNameOrder = false;
        Collections.sort(devices, TRDevice.getRssiComparator(forceNameOrder));

        return buildDeviceList(discoveryRequest, devices);
    }

    /**
     * Makes one clone per cookie: serial cookies first, then system-code cookies when
     * useSystemAuth. A device with two serial cookies and one system cookie yields three clones,
     * each with both permission flags true. A device with no cookies passes through unchanged
     * unless the request filters by permission.
     */
    private ArrayList<TRDevice> buildDeviceList(TRDiscoveryRequest discoveryRequest, ArrayList<TRDevice> devices) {
        ArrayList<TRDevice> deviceList = new ArrayList<>();
        TRDevice clonedDevice = null;
        for(TRDevice device : devices){
            //if no cookies for this device, use the device unless filtering by permission
            //if there are cookies, we need to clone once per cookie.
            ArrayList<AuthCookie> cookies = new ArrayList<>();
            //also check for system authorization for system cookie
            boolean deviceHasAuthCookie = false;
            boolean systemHasAuthCookie = false;
            ArrayList<AuthCookie> deviceCookies = TRDatabase.getInstance().getAuthCookiesBySerial(device.getSerialNumberAsLong());
            if(deviceCookies != null) {
                deviceHasAuthCookie = deviceCookies.size() > 0;
                cookies.addAll(deviceCookies);
            }

            if(useSystemAuth) {
                ArrayList<AuthCookie> systemCookies = TRDatabase.getInstance().getAuthCookiesBySystemCode(device.brokerSystemCode);
                if(systemCookies != null) {
                    systemHasAuthCookie = systemCookies.size() > 0;
                    cookies.addAll(systemCookies);
                }
            }

            if(cookies.size() > 0){
                for(AuthCookie cookie : cookies){
                    //clone the device if there are credentials
                    clonedDevice = new TRDevice();
                    // Each clone is updated from the shared peripheral with its own cookie, then
                    // copyFrom brings over state from the discovered device.
                    clonedDevice.update(device.getPeripheral(), cookie, discoveryRequest);

                    // copy state from the discovered device
                    clonedDevice.copyFrom(device);

                    // record which kinds of auth cookies were found
                    clonedDevice.setKeyDevicePermission(deviceHasAuthCookie);
                    clonedDevice.setKeyOwnerPermission(systemHasAuthCookie);

                    deviceList.add(clonedDevice);
                }
            }
            else {
                // Reads the request's flag directly rather than the filterByPermission field.
                if(!discoveryRequest.getFilterByPermission()){
                    deviceList.add(device);
                }
            }
        }
        return deviceList;
    }

    /**
     * @return true if the device should be authenticated
     */
    private boolean shouldAuthenticate(TRDevice device){
        // False with no request, for an errored serial or with no delegate; otherwise the delegate
        // decides.
        if(discoveryRequest == null || erroredSerialNumbers.contains(device.getSerialNumber())){
            return false;
        }

        //just use the delegate here
        boolean shouldAuthenticate = false;

        TRDiscoveryRequest.TRShouldAuthenticateDelegate delegate = discoveryRequest.getDeviceShouldAuthenticateDelegate();
        if(delegate != null){
            shouldAuthenticate = delegate.shouldAuthenticateDevice(discoveryRequest, device);
        }

        return shouldAuthenticate;
    }

    /**
     * @return the pin for authentication
     */
    private String getPinCode() {
        // Null when no request is active, which processQuickConnect logs and skips.
        return discoveryRequest != null ? discoveryRequest.getPinCodeForAuthentication() : null;
    }

    /**
     * @return true if the user should connect to the hardware unit
     */
    private boolean shouldConnect(TRDevice device){
        // Same rules as shouldAuthenticate, asking the connect delegate.
        if(discoveryRequest == null || erroredSerialNumbers.contains(device.getSerialNumber())){
            return false;
        }
        //just use the delegate here
        boolean shouldConnect = false;
        TRDiscoveryRequest.TRShouldConnectDelegate delegate = discoveryRequest.getDeviceShouldConnectDelegate();
        if(delegate != null){
            shouldConnect = delegate.shouldConnectDevice(discoveryRequest, device);
        }
        return shouldConnect;
    }

    /**
     * Polls the session's peripheral every discoveryUpdateFrequency ms and feeds each result to
     * handlePeripheralFound as a non-scan update; once discovery has stopped, the next tick stops
     * the session's delegates instead.
     */
    void startRssiPolling(final BrokerSession session) {
        session.startRssiPolling(context, this.discoveryUpdateFrequency, new PeripheralCallback() {
            @Override
            public void onPeripheral(UUPeripheral peripheral) {
                if (discoveryRequest == null) {
                    // discovery has stopped, stop polling this session
                    logDebug("rssiPolling.tick", "No active discovery, ignore RSSI poll result");
                    session.stopSessionDelegates();
                } else {
                    UUPeripheral.ConnectionState state = peripheral.getConnectionState(context);
                    logDebug("rssiPolling.tick", "Device: "+peripheral.getAddress()+", connection state: "+state);
                    handlePeripheralFound((BrokerPeripheral)peripheral, false);
                }
            }
        });
    }

    /**
     * Always stops session delegates. Bluetooth link errors remove the device so a new beacon must
     * find it again; any other error keeps it but blocks quick connect for its serial. An end with
     * no error or no device changes nothing else.
     */
    void handleSessionEnded(BrokerSession session, SessionState s) {
        session.stopSessionDelegates();
        TRError error = TRError.fromErrorInfo(s);

        if (error != null && session.getDevice() != null) {
            TRDevice device = session.getDevice();
            switch (error.getErrorCode()) {
                case TRFrameworkErrorDeviceConnectionFailure:
                case TRFrameworkErrorBTLEDisconnected:
                case TRFrameworkErrorDeviceCommunicationFailure:
                    // Remove from devices for bluetooth errors
                    TrLogger.logDebug(getClass(), "handleSessionEnded", "Session ended with bluetooth error for broker: " + device.getSerialNumber());
                    devices.remove(device.getSerialNumberAsLong());
                    break;
                default:
                    // Add to errored serial list so quick connect skips this device
                    String serial = device.getSerialNumber();
                    if (serial != null)
                        erroredSerialNumbers.add(serial);
                    break;
            }
        }
    }

    private class RssiPeripheralFilter implements UUPeripheralFilter {
        private int rssiLevel;

        RssiPeripheralFilter(TRDiscoveryRequest request) {
            this.rssiLevel = request.getRssiFilterLevel();
        }

        @Override
        public Result shouldDiscoverPeripheral(UUPeripheral peripheral) {
            // Strictly greater: with level -80 a peripheral at exactly -80 is ignored once, though
            // handlePeripheralFound would accept a new device at -80 since it rejects only values
            // below the level.
            if(peripheral.getRssi() > rssiLevel) {
                return Result.Discover;
            } else {
                // below the rssi level, ignore it for this round
                return Result.IgnoreOnce;
            }
        }
    }

    /**
     * Non-broker peripherals are ignored for good. With filterByPermission, a broker needs an auth
     * cookie and a system auth cookie for its secondary id, or it stays ignored until
     * reloadCredentialsFromDb clears the scanner's ignore list.
     */
    private class BrokerBeaconFilter implements UUPeripheralFilter {
        @Override
        public Result shouldDiscoverPeripheral(UUPeripheral uuPeripheral) {
            if (!(uuPeripheral instanceof BrokerPeripheral)) {
                return Result.IgnoreForever;
            }

            BrokerPeripheral peripheral = (BrokerPeripheral) uuPeripheral;

            // Ignore non-broker devices
            if (!peripheral.hasBrokerService()) {
                if (loggingEnabled)
                    logDebug("handlePeripheralFound", "Beacon from " + peripheral.getAddress() + " is not a valid broker.");
                return Result.IgnoreForever;
            }

            // Runs even without permission filtering, filling the cache; the secondary id is
            // passed as the system code.
            boolean hasAuth = hasAuthCookie(peripheral.getSerialNumber(), peripheral.getSecondaryId());
            if (filterByPermission) {
                if (hasAuth) {
                    // Make sure there is a system auth cookie for this device
                    if (!hasSystemAuthCookie(peripheral.getSecondaryId())) {
                        if (loggingEnabled) {
                            logDebug("handlePeripheralFound", "Found no system auth cookie for device " + peripheral.getAddress() + ", " + peripheral.getName());
                        }
                        return Result.IgnoreForever;
                    }
                } else {
                    if (loggingEnabled) {
                        logDebug("handlePeripheralFound", "Found no auth cookie for device " + peripheral.getAddress() + ", " + peripheral.getName());
                    }
                    return Result.IgnoreForever;
                }
            }

            return Result.Discover;
        }
    }

    /**
     * Java passes an empty array when no extra arguments are given, so objs is non-null on those
     * calls and every message goes through String.format with Locale.US.
     */
    private static void logDebug(String tag, String message, Object... objs) {
        if(loggingEnabled) {
            if(objs != null) {
                TrLogger.logDebug(TRDeviceScanner.class, tag, String.format(Locale.US, message, objs));
            } else {
                TrLogger.logDebug(TRDeviceScanner.class, tag, message);
            }
        }
    }

    /**
     * Also gated by loggingEnabled, so errors are dropped while it is false.
     */
    private static void logError(String tag, Exception e) {
        if(loggingEnabled) {
            TrLogger.logInfoError(TRDeviceScanner.class, tag, e);
        }
    }
}
