/*
 * Runs one Bluetooth LE session per broker peripheral: it connects, finds the broker service,
 * turns on notifications for two characteristics, and then sends framed commands and reassembles
 * their replies. Each outgoing frame is split into packets of 18 data bytes behind a 2-byte header
 * and written one at a time. Replies arrive as notifications and are rebuilt with a bitmask of
 * received packets, with timers that ask the broker to resend missing packets. Static entry points
 * fetch or create the session for a peripheral from a shared registry, lock it, and install three
 * one-shot delegates. The started delegate authenticates, the authenticated delegate runs the
 * caller's action, and the ended delegate reports the outcome. Only one command may be outstanding
 * at a time, and watchdog timers turn timeouts into interrupts whose exit codes take precedence
 * through adjustExitCode.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

class BrokerSession {
    /**
     * Service and characteristic identifiers matched during discovery. findCharacteristics stores
     * them under different field names: statusCharUuid goes to commandChar, txBufferCharUuid to
     * writeChar, rxBufferCharUuid to rxChar, notifyCharUuid to txStatusChar and configCharUuid to
     * infoChar.
     */
    private static final UUID serviceUuid = UUID.fromString("1BC5D5A5-0200-9CA5-E311-770E2068DC76");
    private static final UUID notifyCharUuid = UUID.fromString("1BC5D5A5-0200-FF97-E211-CE0880D5505D");
    private static final UUID statusCharUuid = UUID.fromString("1BC5D5A5-0200-B99F-E211-CE0840B5DB73");
    private static final UUID txBufferCharUuid = UUID.fromString("1BC5D5A5-0200-B38B-E211-CE0800F47D87");
    private static final UUID rxBufferCharUuid = UUID.fromString("1BC5D5A5-0200-9CA7-E211-CE086083B399");
    private static final UUID configCharUuid = UUID.fromString("1BC5D5A5-0200-A786-E411-0FC9E0F8F25B");

    /**
     * Set to true only when a fresh, non-restart start gets past its first steps, and never set
     * back to false in this class. requestInterrupt disconnects and flags the session as
     * interrupted only when this is true.
     */
    boolean connectionStarted;
    private BluetoothGattService bluetoothService;
    /**
     * Notifications on txStatusChar carry the broker's 16-bit bitmask of packets it has received.
     * handleTxStatusCharChanged turns that into a resend of the missing packets.
     */
    private BluetoothGattCharacteristic txStatusChar;
    /**
     * Notifications on writeChar deliver the broker's reply packets, which go into
     * receiveNextBytes.
     */
    private BluetoothGattCharacteristic writeChar;
    /**
     * The phone writes its own received-packet bitmask to commandChar, without response, to ask
     * the broker to resend missing reply packets.
     */
    private BluetoothGattCharacteristic commandChar;
    /**
     * Outgoing frame packets are written to rxChar, one at a time, by transmitPackets.
     */
    private BluetoothGattCharacteristic rxChar;
    /**
     * infoChar receives the 2-byte message timeout, written at most once per session by
     * setMessageTimeout.
     */
    private BluetoothGattCharacteristic infoChar;

    /**
     * A copy of the frame currently being sent, after any encryption. It is kept so that a resend
     * can rebuild only the packets the broker reports as missing.
     */
    private byte[] outgoingFrame;
    /**
     * Allocated as reply length + 1 when the first packet of a reply arrives. Packet data starts
     * at offset 1, so byte 0 is never written, and decryptReply drops it.
     */
    private byte[] receiveBuffer;
    /**
     * The latest status value read from txStatusChar. Indications that arrive while the resend
     * throttle timer is pending only overwrite it, so the delayed resend uses the newest bitmask.
     */
    private int lastTxStatus;


    /**
     * Protocol state shared by the command builders and parsers. It holds the encryption mode in
     * retries (6 or 4), the key material in header, the stream IV in response, the encrypted flag,
     * the current command, and values taken from replies.
     */
    private final BrokerRequest brokerVars = new BrokerRequest();

    SessionStartedDelegate sessionStartedDelegate;
    SessionEndedDelegate sessionEndedDelegate;
    SessionAuthenticatedDelegate authenticatedDelegate;
    private InterruptDelegate interruptDelegate;
    private BrokerResponseDelegate brokerResponseDelegate;

    /**
     * True below KitKat. The value is only passed on to PeripheralConnector.connect.
     */
    private boolean legacyAndroid;
    /**
     * Set by requestInterrupt and checked after every asynchronous hop of connection setup and
     * before each packet write. It is cleared only when a fresh (non-restart) start begins.
     */
    private boolean interrupted;
    /**
     * Guards endSession and endSessionWithError against running twice. It is cleared on every
     * start, including restarts, so each connection attempt can end once.
     */
    private boolean sessionEnding;
    /**
     * Bytes of the current reply received so far. A value of 0 makes the next packet allocate a
     * new receiveBuffer; it is reset on every send and on every rejected packet.
     */
    private int receivedByteCount;
    private int receivedPacketBitmask;
    /**
     * Set when the receive or connect watchdog fires. adjustExitCode then replaces every later
     * exit code with the matching watchdog code.
     */
    private boolean receiveWatchdogFired;
    private boolean connectWatchdogFired;

    /**
     * The session's own view of the link, which can drift from the peripheral's real connection
     * state. startSessionInternal and syncSessionState are the places that reconcile or publish
     * it.
     */
    ConnectionState state= ConnectionState.Disconnected;
    final BrokerPeripheral peripheral;
    /**
     * Replaced only by a fresh start. Restarts reuse it, so timings, errors and config carry
     * across the connection attempts of one request.
     */
    private SessionState session;
    /**
     * Static, so consecutive identity failures are counted across all sessions. Any session that
     * ends with exit code 0 resets it.
     */
    private static long identityFailureCount;
    /**
     * Taken by requestOpenInternal and requestRtcUpdate so that only one caller drives the session
     * at a time. It is released in notifySessionEnded, or when a start finds the peripheral
     * already disconnected.
     */
    private boolean sessionLocked;
    private static boolean loggingEnabled;
    /**
     * Sessions keyed by peripheral id. An entry is added when a session is created and again when
     * a session starts, and it is removed when the session ends; notifySessionEnded treats a
     * missing entry as an ended session.
     */
    private static final HashMap<String, BrokerSession> sessionsByPeripheral = new HashMap<String, BrokerSession>();
    private static int sessionCounter = 0;
    private static int maxRetryCount = 0;
    private static int defaultResult = 1;
    private static int lastStatusCode = 0;
    private static int pendingCount = 0;

    interface InterruptDelegate {
        void onInterrupted(BrokerSession brokerSession);
    }

    interface BrokerResponseDelegate {
        void onResponse(TRError error, byte[] response);
    }

    interface SessionStartedDelegate {
        void onStarted(BrokerSession brokerSession);
    }

    interface SessionAuthenticatedDelegate {
        void onAuthenticated(BrokerSession brokerSession);
    }

    interface SessionEndedDelegate {
        void onSessionEnded(BrokerSession fromSession, SessionState session);
    }

    /**
     * Private; callers obtain instances through getOrCreateSession so that each peripheral id maps
     * to a single session.
     */
    private BrokerSession(BrokerPeripheral peripheral) {
        this.peripheral = peripheral;

        legacyAndroid = false;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            legacyAndroid = true;
        }

        sessionLocked = false;
    }

    /**
     * Timer names include the peripheral id, so the name-keyed UUTimer lookups and cancels of one
     * peripheral never touch another peripheral's timers.
     */
    private String restartTimerName(){
        return String.format(Locale.US, "%s_RestartDelayTimer", peripheral.getId());
    }

    private String missingPacketTimerName(){
        return String.format(Locale.US, "%s_MissingPacketTimer", peripheral.getId());
    }

    private String receiveWatchdogName(){
        return String.format(Locale.US, "%s_ReceiveWatchdog", peripheral.getId());
    }

    private String connectWatchdogName(){
        return String.format(Locale.US, "NoCancel_%s_ConnectWatchdog", peripheral.getId());
    }

    private String resendThrottleName(){
        return String.format(Locale.US, "%s_ResendMissingPacketsThrottle", peripheral.getId());
    }

    /**
     * Public start for a new request; it always runs as a fresh, non-restart start.
     */
    void startSession(BrokerConfig config){
        startSessionInternal(config, false);
    }

    /**
     * Formats only when logging is on. A call with no extra arguments passes an empty varargs
     * array, not null, so the message still goes through String.format and any percent sign in it
     * is read as a format specifier.
     */
    private static void logDebug(String event, String format, Object... args){
        if(loggingEnabled){
            if(args != null){
                TrLogger.logDebug(BrokerSession.class, event, String.format(Locale.US, format, args));
            }else{
                TrLogger.logDebug(BrokerSession.class, event, format);
            }
        }
    }

    private static void logError(String event, Exception error){
        if(loggingEnabled)
            TrLogger.logInfoError(BrokerSession.class, event, error);
    }

    /**
     * Shared by fresh starts and timed restarts. A fresh start builds a new SessionState,
     * validates it and starts the connect watchdog; a restart keeps the existing session and its
     * watchdog. Both then connect and continue through notification setup, service discovery and
     * characteristic setup to notifySessionStarted.
     */
    private void startSessionInternal(final BrokerConfig config, boolean isRestart) {
        if(isRestart){
            // A restart comes from WaitForRestart, so the state is forced to Disconnected here;
            // otherwise the idle check below would refuse to start.
            state = ConnectionState.Disconnected;
            logDebug("doStartSession", "This is restart, forcing session state to disconnected.", state);
        }

        // If the peripheral reports disconnected while the session still thinks it is busy, the
        // session is resynced and unlocked. getConnectionState returns null when there is no
        // context, and in that case this check does nothing.
        if(getConnectionState() == UUPeripheral.ConnectionState.Disconnected){
            if(state != ConnectionState.Disconnected){
                ConnectionState previousState = state;
                state = ConnectionState.Disconnected;
                sessionLocked = false;
                logDebug("doStartSession", "Session State is not idle (%s), but actual device state is disconnected, forcing session state to Disconnected", previousState);
            }
        }

        // Any other non-idle state means a session is already running on this peripheral; the call
        // is dropped without notifying anyone.
        if (state != ConnectionState.Disconnected) {
            logDebug("doStartSession", "Session State is not idle, can't start now, state: %s", state);
            return;
        }

        if(!isRestart) {
            session = new SessionState();
            session.config = config;
            session.operation = config.operation;
            session.statusCode = peripheral.getStatusCode();
            session.rawPayload = peripheral.getRawPayload();
            session.broker = peripheral;

            // The permission id of the requesting device is stored as the session timestamp; there
            // is no device when config.device is null.
            TRDevice restartDevice = getDevice();
            if(restartDevice != null){
                session.timestamp = restartDevice.getPermissionId();
            }
            session.initTimings();

            interrupted = false;
            connectionStarted = true;

            // On a validation failure the session ends with exit code 39465. The state is still
            // Disconnected, so endSession skips CloseConnection and goes straight to
            // disconnectFromBroker, which then decides between a restart and notifySessionEnded.
            TRError apiError = validateSessionStart();
            if (apiError != null) {
                session.exitCode = 39465;
                session.startSessionError = apiError;
                endSession();
                return;
            }

            peripheral.clearState();

            // The connect watchdog starts once per request; restarts share its deadline, so
            // connectTimeout bounds all attempts together.
            startConnectWatchdog();
        }else{
            // On a restart the previous attempt's errors are recorded into the reused session
            // before the next try.
            session.recordErrors();
        }

        changeState(ConnectionState.Connecting);

        sessionEnding = false;
        // bleTimeout bounds connect, service discovery and notification setup, while bleRetryDelay
        // is only handed to the connector.
        final long sessionTimeout = session.config.bleTimeout;
        final long authDelay = session.config.bleRetryDelay;
        session.timings.startStep();

        final long postConnectSleep = session.config.postConnectSleep;
        PeripheralConnectCallback callback = new PeripheralConnectCallback() {
            @Override
            public void onPeripheralConnected(final UUPeripheral connectedPeripheral) {
                if(interrupted){
                    logDebug("onConnected", "Session has been interrupted, aborting connection");
                    endSession();
                    return;
                }

                // The sleep blocks through MainThread.sleep, and interruption is checked again
                // afterwards because an interrupt may arrive during the wait.
                if(postConnectSleep > 0){
                    logDebug("onConnected", "Sleeping for " + postConnectSleep + " after a successful connect.");
                    MainThread.sleep( "onServicesDiscovered", postConnectSleep);
                    if(interrupted){
                        logDebug("onConnected", "Session has been interrupted after post connect sleep, aborting connection");
                        endSession();
                        return;
                    }
                }

                runWhenReady(true, new VoidDelegate() {
                    @Override
                    public void invoke() {
                        if(interrupted){
                            logDebug("onConnected", "Session has been interrupted after setting up connection, aborting connection");
                            endSession();
                            return;
                        }

                        discoverServices(sessionTimeout);
                    }
                });
            }

            @Override
            public void onPeripheralFailed(UUPeripheral disconnectedPeripheral, SessionError disconnectError) {
                String method = "doStartSession.onDisconnected";
                logDebug(method, "Peripheral %s was disconnected, error: %s, currentState: %s",
                        disconnectedPeripheral.getName(), StringUtil.describe(disconnectError), state);

                session.disconnectError = disconnectError;
                session.exitCode = errorFromDisconnect(session);
                session.timings.finishRead();

                if(checkIsRetryAllowed(method)){
                    restartSession(method);
                }else{
                    notifySessionEnded(method);
                }
            }
        };
        PeripheralConnector.connect(config.context, peripheral, legacyAndroid, sessionTimeout, authDelay, callback);
    }

    @SuppressWarnings("SameParameterValue")
    private void runWhenReady(boolean shouldEnableNotifications, final VoidDelegate callback){
        if(shouldEnableNotifications){
            peripheral.setupNotifications(new NotifyCallback() {
                @Override
                public void onNotify(UUPeripheral peripheral, boolean enabled) {
                    safeNotifyVoid(callback);
                }
            });
        }else{
            safeNotifyVoid(callback);
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void discoverServices(final long sessionTimeout){
        changeState(ConnectionState.ServiceDiscovery);
        session.timings.startConnect();
        peripheral.discoverServices(sessionTimeout, new PeripheralErrorCallback() {
            @Override
            public void onComplete(UUPeripheral peripheral, SessionError error) {
                if(error != null){
                    session.serviceError = error;
                    endSessionWithError(39466);
                }else if(!findBrokerService(peripheral.getServices())){
                    endSessionWithError(39469);
                }else if(!findCharacteristics()){
                    endSessionWithError(39470);
                }else{
                    if(interrupted){
                        logDebug("onConnected", "Session has been interrupted, aborting connection before char setup");
                        endSession();
                        return;
                    }

                    setupCharNotifications(sessionTimeout);
                }
            }
        });
    }

    /**
     * Notifications are enabled on writeChar first, then on txStatusChar. Only when both succeed
     * is the session announced as started; either error ends it with 39468.
     */
    private void setupCharNotifications(final long sessionTimeout) {
        changeState(ConnectionState.CharNotificationSetup);


        session.timings.startAuthenticate();
        notifyCharacteristics(peripheral, sessionTimeout, true, new PeripheralErrorCallback() {
            @Override
            public void onComplete(UUPeripheral peripheral, SessionError error) {
                session.timings.startRequest();
                if (error != null) {
                    session.characteristicSetupError = error;
                    endSessionWithError(39468);
                } else {
                    notifySessionStarted();
                }
            }
        });
    }

    /**
     * Lets callers tell whether endSession has already begun for the current attempt.
     */
    boolean isSessionEnding(){
        return sessionEnding;
    }

    /**
     * Drops the callers' delegates and stops the RSSI polling, leaving the connection as it is.
     */
    void stopSessionDelegates(){
        sessionStartedDelegate = null;
        authenticatedDelegate = null;
        sessionEndedDelegate = null;
        peripheral.stopRssiPolling();
    }

    /**
     * Opens the lock in this (host) session and reports the result.
     */
    void requestOpen(final ErrorDelegate callback){
        session.operation = BrokerOperation.ObtainKey;
        runObtainKeyExecute(new BrokerErrorDelegate() {
            @Override
            public void onComplete(int errorCode) {
                ErrorDelegate.safeInvoke(callback, TRError.fromErrorCode(errorCode));
            }
        });
    }

    @SuppressWarnings("WeakerAccess")
    TRDevice getDevice(){
        if(session == null || session.config == null) return null;

        return session.config.device;
    }

    /**
     * Checks run in order: API token, Bluetooth availability, then pin and permission. The pin and
     * permission checks apply only when the step needs a host connection and a device is set. A
     * 12-character pin passes; a 13-character pin is rejected.
     */
    private TRError validateSessionStart(){

        if (!TRDatabase.getInstance().hasKpinToken()) {
            return new TRError(TRFrameworkError.TRFrameworkErrorApiNotInitialized);
        }

        TRError error = contextError();
        if (error != null) {
            return error;
        }

        TRDevice device = getDevice();
        if (session.config.step.needsHostConnection() && device != null) {
            if(StringUtil.isEmpty(session.config.name)){
                return TRError.invalidParam("pinCode", "Pin code must not be null.");
            }

            if (session.config.name.length() > 12) {
                return TRError.invalidParam("pinCode", "Pin code length must not exceed twelve digits.");
            }

            if (!device.hasPermission()) {
                return TRError.invalidParam("device", "No permission for this device.");
            }
        }

        return null;
    }

    /**
     * With no context the Bluetooth availability check is skipped and no error is returned.
     */
    private TRError contextError(){
        Context context = getContext();
        if(context != null){
            return TRError.checkBluetoothAvailability(context);
        }
        return null;
    }

    /**
     * Logs only actual transitions, so calling it again with the same state is silent.
     */
    private void changeState(ConnectionState newState){
        if(state != newState){
            final ConnectionState oldState = state;
            state = newState;
            logDebug("changeState", "Broker session state changed from %s to %s", oldState, newState);
        }
    }

    /**
     * Builds a one-line snapshot for diagnostics; everything is skipped when logging is off. The
     * exit code and last command are printed in hex.
     */
    private void logSessionState(String event){
        if(loggingEnabled) {
            String interruptedString = interrupted ? "Y" : "N";
            String sessionEndingString = sessionEnding ? "Y" : "N";
            String exitCodeString = "null";
            String lastCommandString = "null";
            String peripheralConnectionStateString = "null";
            if(session != null){
                exitCodeString = String.format(Locale.US, "%X", session.exitCode);
                lastCommandString = String.format(Locale.US, "%X", session.lastCommand);
            }

            String delegateStr = "null";
            if(brokerResponseDelegate != null){
                delegateStr = brokerResponseDelegate.getClass().getName();
            }

            UUPeripheral.ConnectionState peripheralState = getConnectionState();
            if(peripheralState != null){
                peripheralConnectionStateString = peripheralState.toString();
            }

            logDebug("logSessionState." + event, "State: %s, ConnectionState: %s, IsLocked: %s, ExitCode: %s, LastCommand: %s, brokerResponseDelegate: %s, isInterrupted: %s, sessionEnding: %s",
                    state,
                    peripheralConnectionStateString,
                    sessionLocked ? "Y" : "N",
                    exitCodeString,
                    lastCommandString,
                    delegateStr,
                    interruptedString,
                    sessionEndingString
            );
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void endSessionWithError(int errorCode){
        logSessionState("endSessionWithErrorCode");
        if(sessionEnding){
            logDebug("endSessionWithErrorCode", "Session is already ending, nothing to do, incoming errorCode: %X", errorCode);
        }else {
            session.exitCode = errorCode;
            endSession();
        }
    }

    /**
     * Ends at most once per attempt. In the Connected, Authenticating and Authenticated states,
     * with the link still up, it first sends CloseConnection and disconnects whatever the result.
     * CloseConnection is refused with 39462 if a request is still outstanding, and the disconnect
     * then goes ahead at once.
     */
    void endSession(){
        logSessionState("endSession");
        if(sessionEnding){
            logDebug("endSession", "Session is already ending, nothing to do, existing errorCode: %X", session.exitCode);
            return;
        }

        sessionEnding = true;

        logDebug("endSession", "Session is ending now");

        if(shouldCloseBrokerConnection()){
            logDebug("endSession", "closing connection to broker");
            runCloseConnection(new BrokerErrorDelegate() {
                @Override
                public void onComplete(int errorCode) {
                    disconnectFromBroker("endSession.closeConnection.onComplete");
                }
            });
        }else{
            disconnectFromBroker("endSession");
        }
    }

    private Context getContext(){
        if(session == null || session.config == null || session.config.context == null) return null;

        return session.config.context;
    }

    /**
     * True only when a context is available and the peripheral reports Connected.
     */
    private boolean isConnected(){
        UUPeripheral.ConnectionState state = getConnectionState();
        return state != null && state == UUPeripheral.ConnectionState.Connected;
    }

    private UUPeripheral.ConnectionState getConnectionState(){
        Context context = getContext();
        if(context != null){
            return peripheral.connectionStateFor(context);
        }
        return null;
    }

    /**
     * When the link is up, notifications are switched off first and the peripheral is then
     * disconnected; this branch does not itself restart or report the end. When the link is
     * already down, it disconnects and then restarts or reports the end straight away.
     */
    private void disconnectFromBroker(final String method){
        logSessionState("disconnectFromBroker");
        if(getConnectionState() == UUPeripheral.ConnectionState.Connected){
            session.timings.startRead();
            changeState(ConnectionState.CharNotificationTeardown);
            notifyCharacteristics(peripheral, session.config.bleTimeout, false, new PeripheralErrorCallback() {
                @Override
                public void onComplete(UUPeripheral peripheral, SessionError error) {
                    session.characteristicTeardownError = error;
                    session.timings.startRead();
                    changeState(ConnectionState.Disconnecting);
                    PeripheralConnector.disconnect(peripheral);
                }
            });
        }else{
            PeripheralConnector.disconnect(peripheral);
            if(checkIsRetryAllowed("disconnectFromBroker")){
                restartSession("disconnectFromBroker");
            }else{
                notifySessionEnded("disconnectFromBroker");
            }
        }
    }

    /**
     * A CloseConnection command is only worth sending once notifications are set up and the link
     * is still connected.
     */
    private boolean shouldCloseBrokerConnection(){
        switch (state){
            case Connected:
            case Authenticating:
            case Authenticated:
                return isConnected();

            default:
                return false;
        }
    }

    /**
     * Clears the previous service before searching, so a failed search never leaves a service from
     * an earlier attempt in place. The first service with a matching UUID is used.
     */
    private boolean findBrokerService(List<BluetoothGattService> bleServices){
        bluetoothService = null;
        for(BluetoothGattService service:bleServices){
            if(serviceUuid.equals(service.getUuid())){
                bluetoothService = service;
                break;
            }
        }

        return bluetoothService != null;
    }

    /**
     * All five characteristics are required. A service found without one of them fails discovery
     * with 39470.
     */
    private boolean findCharacteristics(){
        if(bluetoothService != null) {
            rxChar = bluetoothService.getCharacteristic(rxBufferCharUuid);
            commandChar = bluetoothService.getCharacteristic(statusCharUuid);
            writeChar = bluetoothService.getCharacteristic(txBufferCharUuid);
            txStatusChar = bluetoothService.getCharacteristic(notifyCharUuid);
            infoChar = bluetoothService.getCharacteristic(configCharUuid);
        }

        return txStatusChar != null && writeChar != null && commandChar != null && rxChar != null && infoChar !=null;
    }

    /**
     * Configures the two characteristics in sequence, and the first error is passed to
     * resultCallback without touching the second. The read callbacks registered here stay in
     * effect and route every later notification into the receive and status handlers.
     */
    private void notifyCharacteristics(final UUPeripheral peripheral, final long sessionTimeout, final boolean enable, final PeripheralErrorCallback resultCallback){
        final long start = System.currentTimeMillis();

        updateCharNotifyState(peripheral, writeChar, sessionTimeout, enable, new CharacteristicCallback() {
            @Override
            public void onResult(UUPeripheral peripheral, BluetoothGattCharacteristic bluetoothCharacteristic, SessionError error) {
                handleTxBufferCharChanged(peripheral, bluetoothCharacteristic, error);
            }
        }, new PeripheralErrorCallback() {
            @Override
            public void onComplete(UUPeripheral peripheral, SessionError error) {
                if(error != null){
                    resultCallback.onComplete(peripheral, error);
                }else{
                    updateCharNotifyState(peripheral, txStatusChar, sessionTimeout, enable, new CharacteristicCallback() {
                        @Override
                        public void onResult(UUPeripheral peripheral, BluetoothGattCharacteristic bluetoothCharacteristic, SessionError error) {
                            handleTxStatusCharChanged(peripheral, bluetoothCharacteristic, error);
                        }
                    }, new PeripheralErrorCallback() {
                        @Override
                        public void onComplete(UUPeripheral peripheral, SessionError error) {
                            resultCallback.onComplete(peripheral, error);
                        }
                    });
                }
            }
        });
    }
    
    /**
     * A notification error resets reassembly and asks the broker for the missing packets. Only
     * values from the tx buffer UUID are fed into reassembly.
     */
    private void handleTxBufferCharChanged(UUPeripheral peripheral, BluetoothGattCharacteristic bleCharacteristic, SessionError error){
        logDebug("handleTxBufferCharChanged", "peripheral: %s, error: %s, state: %s", StringUtil.describe(peripheral), StringUtil.describe(error), state);

        if (error != null) {
            logDebug("handleTxBufferCharChanged", "Errors for read/update value for characteristic %s = %s", StringUtil.describe(bleCharacteristic.getUuid()), StringUtil.describe(error));
            rejectReceivedPacket();
        } else {
            byte[] bytes = bleCharacteristic.getValue();

            logDebug("handleTxBufferCharDataChanged", "Characteristic %s contains data %s", StringUtil.describe(bleCharacteristic.getUuid()), StringUtil.describe(bytes));
            if (txBufferCharUuid.equals(bleCharacteristic.getUuid())) {
                receiveNextBytes(bytes);
            }
        }
    }


    /**
     * Values shorter than 2 bytes are ignored. The first indication starts a throttle timer of
     * retryDelay, and only when it fires are the missing packets resent, based on the latest
     * lastTxStatus. Further indications while the timer is pending only update that value.
     */
    private void handleTxStatusCharChanged(UUPeripheral peripheral, BluetoothGattCharacteristic bleCharacteristic, SessionError error){
        byte[] bytes = bleCharacteristic.getValue();
        if(bytes == null || bytes.length < 2){
            logDebug("handleTxStatusCharChanged", "Ignoring tx status with invalid length: %s", StringUtil.describe(bytes));
            return;
        }
        lastTxStatus = ByteUtil.readUInt16(0, bytes, 0);

        session.timings.txStatusCount++;

        String timerName = resendThrottleName();
        final UUTimer timer = UUTimer.findActiveTimer(timerName);


        if(timer == null) {
            logDebug("handleTxStatusCharChanged", "Kicking packet resend timer");
            UUTimer.startTimer(timerName, session.config.retryDelay, null, new UUTimer.TimerDelegate(){
                @Override
                public void onTimer(UUTimer userTimer, Object userData) {
                    logDebug("handleTxStatusCharChanged", "Resending missing packets after delay");
                    sendNextBytes(true, lastTxStatus);
                }
            });
        }else{
            logDebug("handleTxStatusCharChanged", "Waiting for broker re-send, ignoring indication from broker for more packets.");
        }
    }

    /**
     * A null characteristic counts as success, so the chain continues. If the session was
     * interrupted it ends instead, and resultCallback is never called.
     */
    private void updateCharNotifyState(final UUPeripheral peripheral, final BluetoothGattCharacteristic bleCharacteristic, final long sessionTimeout, final boolean enable, final CharacteristicCallback readCallback, final PeripheralErrorCallback resultCallback){
        if(bleCharacteristic == null){
            resultCallback.onComplete(peripheral, null);
        }else{
            if(interrupted){
                logDebug("updateCharNotifyState", "Session has been interrupted, aborting connection");
                endSession();
                return;
            }
            peripheral.setNotifyState(bleCharacteristic, enable, sessionTimeout, readCallback, new CharacteristicCallback(){
                @Override
                public void onResult(UUPeripheral peripheral, BluetoothGattCharacteristic bleCharacteristic, SessionError error) {
                    resultCallback.onComplete(peripheral, error);
                }
            });
        }
    }



    /**
     * The timeout is written at most once per session, because brokerVars.done is set on
     * completion. It is skipped when the configured value is 0 or negative. The callback runs
     * after the write whether or not the write failed.
     */
    private void setMessageTimeout(final VoidDelegate callback){
        if(interrupted){
            logDebug("setMessageTimeout", "Session has been interrupted, aborting connection");
            endSession();
            return;
        }
        int mesageTimeout = TRDatabase.getInstance().getBtleMessageTimeout();
        if(mesageTimeout > 0 && !brokerVars.done){
            byte[] messageTimeoutByte = new byte[2];
            ByteUtil.writeUInt16(0, messageTimeoutByte, 0, mesageTimeout);

            TrLogger.logDebug(getClass(), "setMessageTimeout", "Sending Message Timeout: " + mesageTimeout + ", data: " + StringUtil.bytesToHex(messageTimeoutByte));

            peripheral.writeCharacteristic(infoChar, messageTimeoutByte, session.config.requestTimeout, new CharacteristicCallback(){
                @Override
                public void onResult(UUPeripheral peripheral, BluetoothGattCharacteristic bleCharacteristic, SessionError error) {
                    brokerVars.done = true;
                    safeNotifyVoid(callback);
                }
            });
        }else{
            safeNotifyVoid(callback);
        }
    }

    /**
     * Discards the partial reply and reports an empty bitmask, which asks the broker to resend
     * every packet of the reply.
     */
    private void rejectReceivedPacket(){
        String method = "rejectReceivedPacket";

        logDebug(method, "\n\n\n\n ************ ERROR ERROR ****** Rejecting received packet ************ \n\n\n\n");

        receivedByteCount = 0;
        receivedPacketBitmask = 0;

        cancelMissingPacketTimer();
        requestMissedPackets();
    }

    private void cancelMissingPacketTimer(){
        logDebug("cancelMissingPacketTimer", "Cancelling missing packet timer");
        UUTimer.cancelActiveTimer(missingPacketTimerName());
    }

    /**
     * Every successful missing-packet request kicks this timer again, so the request repeats every
     * 10 s until a valid packet arrives and cancels it, or until a new send begins.
     */
    private void kickMissingPacketTimer(){
        logDebug("kickMissingPacketTimer", "Kicking missing packet timer");

        UUTimer.startTimer(missingPacketTimerName(), 10000L, null, new UUTimer.TimerDelegate() {
            @Override
            public void onTimer(UUTimer timer, Object userData) {
                requestMissedPackets();
            }
        });
    }

    /**
     * Each bit i of the bitmask marks reply packet i as received. For example, packets 0 and 2
     * give 0b101 = 5, and the broker is expected to resend packet 1.
     */
    private void requestMissedPackets(){
        logDebug("requestMissedPackets", "Request missed packets. Packets received so far: %d (%s), State: %s", receivedPacketBitmask, StringUtil.toBinaryString(receivedPacketBitmask), state);
        // Report the bitmask of received packets so the broker can resend the missing ones.
        session.timings.closeCount++;

        byte[] packetArray = new byte[2];
        ByteUtil.writeUInt16(0, packetArray, 0, receivedPacketBitmask);

        logDebug("requestMissedPackets", "Set status byte to %d (%s)", receivedPacketBitmask, StringUtil.describe(packetArray));
        // The timer is re-armed only when the write succeeds. A failed write leaves no timer
        // running.
        peripheral.writeCharacteristicNoResponse(commandChar, packetArray, session.config.closeTimeout, new CharacteristicCallback() {
            @Override
            public void onResult(UUPeripheral peripheral, BluetoothGattCharacteristic bleCharacteristic, SessionError error) {
                logDebug("requestMissedPackets", "Write value without response finished, error: %s", StringUtil.describe(error));
                if(error == null){
                    kickMissingPacketTimer();
                }
            }
        });
    }


    /**
     * Stops the connect watchdog and registers the session again, in case an earlier end removed
     * it. The started delegate is cleared before it is called, so it fires at most once and may
     * safely install a new one.
     */
    void notifySessionStarted() {
        if(interrupted){
            logDebug("notifySessionStarted", "Session has been interrupted, aborting connection");
            endSession();
            return;
        }

        logDebug("notifySessionStarted", "Session Started for %s", peripheral.getDisplayName());
        stopConnectWatchdog();
        changeState(ConnectionState.Connected);
        addSession(this);


        SessionStartedDelegate localSessionStartDelegate = sessionStartedDelegate;
        sessionStartedDelegate = null;
        safeNotifySessionStart(localSessionStartDelegate, this);
    }

    /**
     * The safeNotify helpers catch and log any exception from the delegate, so a failing caller
     * cannot break the session's own state machine.
     */
    private static void safeNotifySessionStart(SessionStartedDelegate sessionStartDelegate, BrokerSession brokerSession){
        try{
            if(sessionStartDelegate != null && brokerSession != null){
                sessionStartDelegate.onStarted(brokerSession);
            }else{
                logDebug("safeNotify.sessionStartDelegate", " **** WARNING **** Session Started and no delegate set! Nobody will know!!! ");
            }
        }catch(Exception e){
            logError("safeNotify.sessionStartDelegate", e);
        }
    }

    private static void safeNotifyAuthenticated(SessionAuthenticatedDelegate sessionAuthenticatedDelegate, BrokerSession brokerSession){
        try{
            if(sessionAuthenticatedDelegate != null && brokerSession != null){
                sessionAuthenticatedDelegate.onAuthenticated(brokerSession);
            }else{
                logDebug("safeNotify.sessionAuthenticatedDelegate", " **** WARNING **** Session Authenticated and no delegate set! Nobody will know!!! ");
            }
        }catch(Exception e){
            logError("safeNotify.sessionStartDelegate", e);
        }
    }

    private static void safeNotifySessionEnded(SessionEndedDelegate sessionEndDelegate, BrokerSession brokerSession, SessionState sessionState){
        try{
            if(sessionEndDelegate != null && brokerSession != null){
                logDebug("safeNotify.sessionEndedDelegate", "Notifying session end, delegate: " + sessionEndDelegate.getClass().getName());
                sessionEndDelegate.onSessionEnded(brokerSession, sessionState);
            }else{
                if(sessionEndDelegate == null){
                    logDebug("safeNotify.sessionEndedDelegate", " **** WARNING **** Session Ended and no delegate set! Nobody will know!!! ");
                }
                if(brokerSession == null){
                    logDebug("safeNotify.sessionEndedDelegate", " **** WARNING **** Session Ended and session is null! How did this happen? ");
                }
            }
        }catch(Exception e){
            logError("safeNotify.sessionEndedDelegate", e);
        }
    }

    private static void safeNotifyBrokerResponse(BrokerResponseDelegate brokerResponseDelegate, TRError errorCode, byte[] reply){
        try{
            if(brokerResponseDelegate != null){
                brokerResponseDelegate.onResponse(errorCode, reply);
            }else{
                logDebug("safeNotify.brokerResponseDelegate", " **** WARNING **** Broker response and no delegate set! Nobody will know!!! ");
            }
        }catch(Exception e){
            logError("safeNotify.brokerResponseDelegate", e);
        }
    }

    private static void safeNotifyPrepareCommand(PrepareCommandDelegate prepareCommandDelegate, int errorCode, BrokerCommand brokerCommand){
        if(prepareCommandDelegate != null){
            try{
                prepareCommandDelegate.onPrepared(errorCode, brokerCommand);
            }catch(Exception e){
                logError("safeNotify.prepareCommandDelegate", e);
            }
        }
    }

    private static void safeNotifyParseFrame(ParseFrameDelegate parseFrameDelegate, int errorCode, byte[] reply){
        if(parseFrameDelegate != null){
            try{
                parseFrameDelegate.onFrame(errorCode, reply);
            }catch(Exception e){
                logError("safeNotify.parseFrameDelegate", e);
            }
        }
    }

    private static void safeNotifyBrokerError(BrokerErrorDelegate brokerErrorDelegate, int errorCode){
        if(brokerErrorDelegate != null){
            try{
                brokerErrorDelegate.onComplete(errorCode);
            }catch(Exception e){
                logError("safeNotify.brokerErrorDelegate", e);
            }
        }
    }

    private static void safeNotifyError(ErrorDelegate errorDelegate, TRError error){
        if(errorDelegate != null){
            try{
                errorDelegate.onComplete(error);
            }catch(Exception e){
                logError("safeNotify.errorDelegate", e);
            }
        }
    }

    private static void safeNotifyBrokerFrame(BrokerFrameDelegate errorDelegate, int errorCode, byte[] reply){
        if(errorDelegate != null){
            try{
                errorDelegate.onComplete(errorCode, reply);
            }catch(Exception e){
                logError("safeNotify.brokerFrameResponseDelegate", e);
            }
        }
    }

    private static void safeNotifyVoid(VoidDelegate voidDelegate){
        if(voidDelegate != null){
            try{
                voidDelegate.invoke();
            }catch(Exception e){
                logError("safeNotify.voidDelegate", e);
            }
        }
    }

    private static void safeNotifyInterrupt(InterruptDelegate interruptDelegate, BrokerSession brokerSession){
        if(interruptDelegate != null){
            try{
                interruptDelegate.onInterrupted(brokerSession);
            }catch(Exception e){
                logError("safeNotify.interruptCompleteDelegate", e);
            }
        }
    }
    private static void safeNotifyDeviceAction(DeviceActionDelegate deviceActionDelegate, TRDevice device, TRError error){
        if(deviceActionDelegate != null){
            try{
                deviceActionDelegate.onResult(device, error);
            }catch(Exception e){
                logError("safeNotify.deviceActionDelegate", e);
            }
        }
    }

    /**
     * Callback with no arguments, used to continue an asynchronous chain.
     */
    interface VoidDelegate {
        void invoke();
    }

    /**
     * An exit code that is already set is kept. Otherwise the state decides: a disconnect while
     * Connected, Authenticating or Authenticated gives 39447; during setup a Timeout gives 39457
     * and anything else 39471. States not listed, such as WaitForRestart, keep 0.
     */
    private int errorFromDisconnect(SessionState sessionState){
        int smallestErrorCode = sessionState.exitCode;

        if(sessionState.exitCode != 0){
            logDebug("errorFromDisconnect", "Error code already set to 0x%X upon disconnect", smallestErrorCode);
            return smallestErrorCode;
        }

        switch (state){
            case Connected:
            case Authenticating:
            case Authenticated:
                smallestErrorCode = 39447;
                break;

            case Disconnected:
            case Connecting:
            case ServiceDiscovery:
            case CharNotificationSetup:
                if( sessionState.disconnectError != null
                        && sessionState.disconnectError.getCode() == ResultCode.Timeout){
                    smallestErrorCode = 39457;
                } else{
                    smallestErrorCode = 39471;
                }

                break;

            default:
                break;
        }
        return smallestErrorCode;
    }
    /**
     * The authenticated delegate is cleared before it is called, so it fires once per
     * installation.
     */
    private void onAuthenticated(){
        changeState(ConnectionState.Authenticated);
        session.timings.finishUpdateRtc();

        SessionAuthenticatedDelegate localAuthenticatedDelegate = authenticatedDelegate;
        authenticatedDelegate = null;
        safeNotifyAuthenticated(localAuthenticatedDelegate, this);
    }

    /**
     * Runs once per session end, because the registry entry is removed partway through and a
     * second call sees no session. It finalises the exit code, logs the tracking event, unlocks,
     * clears the peripheral, and then notifies the ended delegate followed by the interrupt
     * delegate.
     */
    private void notifySessionEnded(String method){
        if(findSession(peripheral) == null){
            logDebug("notifySessionEnded." + method, "Session has already ended, nothing to do.");
            return;
        }

        cancelMissingPacketTimer();

        stopConnectWatchdog();

        int previousErrorCode = session.exitCode;
        // Watchdog and interrupt codes replace the stored code here. For example, an interrupt
        // during a normal close turns 0 into 39678.
        session.exitCode = adjustExitCode(session.exitCode);
        logDebug("notifySessionEnded." + method, "Session summary exit code changed from %X to %X", previousErrorCode, session.exitCode);

        previousErrorCode = session.exitCode;

        // Repeated identity failures replace the exit code.
        countIdentityFailures();

        logDebug("notifySessionEnded." + method, "Session summary exit code changed from %X to %X after checking error code counts", previousErrorCode, session.exitCode);


        session.finishSession();


        logDebug("notifySessionEnded." + method, "Session Ended for %s, currentState: %s, exitCode: 0x%X, disconnectError: %s",
                peripheral.getDisplayName(), state, session.exitCode, StringUtil.describe(session.disconnectError));

        // errorText holds the identifier set by startHostSession; while it is set, the final
        // tracking event is logged as EndHostSession.
        if(StringUtil.isNotEmpty(session.errorText)){
            session.operation = BrokerOperation.EndHostSession;
        }

        session.updateLocation();

        TRDatabase.getInstance().logTrackingEvent(session);

        removeSession(this);

        SessionEndedDelegate localSessionEndDelegate = sessionEndedDelegate;
        sessionEndedDelegate = null;
        sessionLocked = false;

        peripheral.clearState();

        safeNotifySessionEnded(localSessionEndDelegate, this, session);

        InterruptDelegate localInterruptDelegate = interruptDelegate;
        interruptDelegate = null;
        safeNotifyInterrupt(localInterruptDelegate, this);
    }

    /**
     * Only exit code 39427 after a SendIdentity command counts as an identity failure. With
     * retryCount 3, the third such failure in a row turns the exit code into 39472. Other non-zero
     * codes leave the count unchanged.
     */
    private void countIdentityFailures(){

        if(session.exitCode == 0){
            identityFailureCount = 0;
            return;
        }

        if(session.exitCode == 39427 && session.lastCommand == BrokerCommandId.SendIdentity.code){
            identityFailureCount = identityFailureCount + 1;
            if(identityFailureCount >= session.config.retryCount){
                session.exitCode = 39472;
            }
        }
    }

    /**
     * The response delegate is cleared before it is called, because sendBrokerCommand refuses new
     * commands with 39462 while a delegate is set. The handler can therefore send its next command
     * at once.
     */
    private void onBrokerResponse(final TRError error, final byte[] response){
        stopReceiveWatchdog();

        BrokerResponseDelegate localBrokerResponseDelegate = brokerResponseDelegate;
        brokerResponseDelegate = null;

        safeNotifyBrokerResponse(localBrokerResponseDelegate, error, response);
    }

    /**
     * The delay grows linearly with the attempt count: after two attempts it is 2 × 500 = 1000 ms.
     * The timer restarts with the same config and keeps the current SessionState.
     */
    private void restartSession(final String method){
        changeState(ConnectionState.WaitForRestart);
        long sessionRestartInterval = session.timings.sessionCount * 500L;

        logDebug("restartSession." + method, "Kicking restart timer with delay %d", sessionRestartInterval);


        UUTimer.startTimer(restartTimerName(), sessionRestartInterval, null, new UUTimer.TimerDelegate() {
            @Override
            public void onTimer(UUTimer timer, Object userData) {
                logDebug("restartSession." + method, "Restarting session");
                startSessionInternal(session.config, true);
            }
        });
    }

    /**
     * A retry needs all three: attempts left under connectAttempts, no interrupt, and an exit code
     * that maps to a device connection failure. Every other error is final.
     */
    private boolean checkIsRetryAllowed(String caller){
        if(session.timings.sessionCount >= session.config.connectAttempts){
            logDebug("shouldRestartSession." + caller, "Max connection attempts reached, skipping session restart, state %s", state);
            return false;
        }else if(interrupted){
            logDebug("shouldRestartSession." + caller, "Session interrupted, restart not allowed");
            return false;
        }

        switch (TRError.toFrameworkError(session.exitCode)){
            case TRFrameworkErrorDeviceConnectionFailure:
                logDebug("shouldRestartSession." + caller, "Session failed to connect, allowing restart");
                return true;

            default:
                logDebug("shouldRestartSession." + caller, "Session ended with error: %X, restart not allowed", session.exitCode);
                return false;
        }

    }

    /**
     * Any pending missing-packet request from the previous exchange is cancelled first. The frame
     * is copied, so a resend sends the same bytes even if the caller's array changes.
     */
    private void startFrameTransmit(byte[] frameData){
        cancelMissingPacketTimer();

        outgoingFrame = ArrayUtils.copyOf(frameData);

        setMessageTimeout(new VoidDelegate() {
            @Override
            public void invoke() {
                sendNextBytes(false, 0);
            }
        });
    }

    private void sendNextBytes(boolean shouldResend, int receivedPacketBitmask){
        // This counts the index of the last packet, not the number of packets. A 40-byte frame
        // gives 40 / 18 = 2, indices 0 to 2 (18, 18, 4 bytes). A 36-byte frame gives 2, lowered to
        // 1 because it divides evenly, indices 0 and 1.
        int totalPacketsExpected = outgoingFrame.length / 18;


        if(outgoingFrame.length % 18 == 0) {
            totalPacketsExpected -= 1;
        }

        if(shouldResend){
            logDebug("sendNextBytes", "Re-sending over packets due to packets lost. Packets received by box: %d (%s)", receivedPacketBitmask, StringUtil.toBinaryString(receivedPacketBitmask));
        }

        ArrayList<byte[]> packets = new ArrayList<byte[]>();
        for (int packetIndex = 0; packetIndex <= totalPacketsExpected; packetIndex++) {
            // On a resend, packets whose bit is set in the broker's bitmask are skipped. A bitmask
            // of 0b011 for a 3-packet frame resends only packet 2.
            if (shouldResend && (receivedPacketBitmask & (1 << packetIndex)) != 0) {
                continue;
            }

            int indexPlusOnePacket = packetIndex + 1;
            int partialTotalBytes = outgoingFrame.length;
            // Header: byte 0 holds the low 8 bits of the total frame length, and byte 1 holds
            // length bits 8 to 11 in its low nibble and the packet index in its high nibble. For a
            // 40-byte frame, packet 2 gets 0x28 and 0x20.
            int Byte0 = partialTotalBytes & 0xff;
            int Byte1 = ((partialTotalBytes >> 8) & 0x0f) | (packetIndex << 4);

            int start = packetIndex * 18;
            int length = 0;
            // Every packet but the last carries 18 bytes; the last carries what remains, such as
            // 40 − 36 = 4.
            if (outgoingFrame.length > indexPlusOnePacket * 18) {
                length = 18;
            } else {
                length = outgoingFrame.length - start;
            }

            byte[] packet = new byte[length + 2];
            ByteUtil.writeByte(packet, 0, Byte0);
            ByteUtil.writeByte(packet, 1, Byte1);
            ByteUtil.copyBytes(outgoingFrame, start, packet, 2, length);

            logDebug("sendNextBytes", "Sending next bytes: %s", StringUtil.describe(packet));
            packets.add(packet);

            if(shouldResend){
                session.timings.updateCount++;
            } else {
                session.timings.requestCount++;
            }
        }

        // Clearing the receive state here means any reply packets that arrive are treated as
        // belonging to the reply to this frame.
        receivedByteCount = 0;
        this.receivedPacketBitmask = 0;

        // The missing-packet timer starts before the writes, so a reply that never arrives still
        // leads to a resend request after 10 s.
        kickMissingPacketTimer();


        transmitPackets(packets);
    }

    /**
     * Writes one packet at a time and sends the next only after the previous write succeeds. The
     * list is consumed as it goes; after a write error the rest are not sent.
     */
    private void transmitPackets(final ArrayList<byte[]> packets){
        if(interrupted){
            logDebug("transmitPackets", "Session has been interrupted, aborting send.");
            endSession();
            return;
        }

        if(packets.size() > 0){
            peripheral.writeCharacteristicNoResponse(rxChar, packets.get(0), session.config.closeTimeout, new CharacteristicCallback() {
                @Override
                public void onResult(UUPeripheral peripheral, BluetoothGattCharacteristic bleCharacteristic, SessionError error) {
                    if(error == null){
                        packets.remove(0);// bytes have been transmitted.
                        transmitPackets(packets);
                    }
                }
            });
        }
    }
    /**
     * Rejects packets shorter than the 2-byte header and replies longer than 320 bytes. It copies
     * each packet's data to offset 18 × index + 1 and hands the whole buffer to onBrokerResponse
     * once every expected bit is set.
     */
    private void receiveNextBytes(byte[] packet){
        if(packet == null || packet.length < 2){
            logDebug("receiveNextBytes", "Rejecting packet because it is shorter than the packet header: %s", StringUtil.describe(packet));
            rejectReceivedPacket();
            return;
        }

        int packetCount = packet.length;

        // Uses the same header layout as sendNextBytes. For example, bytes 0x28, 0x20 give length
        // 40 and index 2.
        int receivedCommandLength = ((packet[0] & 0xff) + ((packet[1] & 0x0f) << 8));
        // The packet index is carried in the high nibble of the second byte
        int packetIndex = (((packet[1] & 0xf0) >> 4) & 0xff);

        if( receivedCommandLength > 320) {
            logDebug("receiveNextBytes", "\n\n\n\n ************ ERROR ERROR ****** Rejecting packet because the command length over the defined max frame length. Got %d, max is %d \n\n\n\n", receivedCommandLength, 320);
            session.timings.hostCount++;
            rejectReceivedPacket();
            return;
        }


        // A partial packet counts as one more packet.
        int totalPacketsExpected = receivedCommandLength / 18;
        if(receivedCommandLength % 18 != 0){
            totalPacketsExpected += 1;
        }

        // One bit set for every expected packet
        int expectedPacketBitmask = (int)(Math.pow(2,totalPacketsExpected) - 1);
        int previousReceivedPacketBitmask = receivedPacketBitmask;



        int hasReceivedThisPacket = ((expectedPacketBitmask & previousReceivedPacketBitmask) >> packetIndex);
        if(hasReceivedThisPacket == 1){
            hasReceivedThisPacket = 1;
        }else{
            hasReceivedThisPacket = 0;
        }

        // Adds the incoming packet as true to the bitmask
        receivedPacketBitmask = ((1 << packetIndex) | previousReceivedPacketBitmask);

        if(hasReceivedThisPacket == 0){
            session.timings.hostCount++;
        }

        logDebug("receiveNextBytes", "\nReceivedPacketsBitMask: %d (%s)\n           PrevBitmask: %d (%s)\n ExpectedPacketBitmask: %d (%s)\n    TotalBytesExpected: %d, TotalPacketsExpected: %d, hasReceivedThisPacket: %d",
                receivedPacketBitmask, StringUtil.toBinaryString(receivedPacketBitmask),
                previousReceivedPacketBitmask, StringUtil.toBinaryString(previousReceivedPacketBitmask),
                expectedPacketBitmask, StringUtil.toBinaryString(expectedPacketBitmask),
                receivedCommandLength, totalPacketsExpected, hasReceivedThisPacket);

        // A new buffer is allocated whenever no bytes have been counted yet, so the first packet
        // of any index starts a new reply.
        if(receivedByteCount == 0){
            receiveBuffer = new byte[receivedCommandLength + 1];
        }
        //packetIndex * 18 + 1  is start index for the incoming data

        if(packetIndex * 18 + 1 + (packetCount -2) > receiveBuffer.length) {
            logDebug("receiveNextBytes", "\n\n\n\n ************ ERROR ERROR ****** Rejecting packet because the range is out of bounds of the destination buffer. Range: %d to %d, rxBufferLength: %d\n\n\n\n",
                    packetIndex*18+1, packetCount-2, receiveBuffer.length);

            rejectReceivedPacket();
            return;
        }

        byte[] packetData = ArrayUtils.copyRange(packet, 2, packetCount - 2);
        ByteUtil.copyBytes(packetData, 0, receiveBuffer, 18 * packetIndex + 1, packetCount - 2);
        receivedByteCount += packetCount - 2;


        //Correctly received packet, cancel the rejection packet timer.
        cancelMissingPacketTimer();

        // The response delegate receives the whole buffer, including its unused byte 0.
        if(receivedPacketBitmask == expectedPacketBitmask) {
            onBrokerResponse((TRError)null, receiveBuffer);
        }else{
            kickMissingPacketTimer();
        }
    }

    /**
     * Loads the authentication key into brokerVars.signature. A key station serial of 0 gives
     * 39677, no cookies 39443 and no key bytes 39459. Every result goes through adjustExitCode, so
     * a watchdog or interrupt code takes precedence over these.
     */
    private int loadPdaKeys(long serialNumber, long keyStationSerial){
        if (keyStationSerial == 0) {
            return adjustExitCode(39677);
        }

        ArrayList<AuthCookie> cookies = TRDatabase.getInstance().getAuthenticationCookies(keyStationSerial, serialNumber);

        if (cookies == null || cookies.size() == 0) {
            return adjustExitCode(39443);
        }

        byte[] pda = TRDatabase.getInstance().getCookieKeyBytes(cookies);
        if (pda == null) {
            return adjustExitCode(39459);
        }

        brokerVars.signature = pda;
        return adjustExitCode(0);
    }

    /**
     * Computes the signed clock correction, in units of 1/16 minute, to send with ObtainKey; it is
     * only used when brokerVars.trusted is set. For example, a phone 5 minutes ahead gives 80
     * ticks and a session.voltage of 80 × 60 / 16 = 300 seconds.
     */
    private void calculateTicksToAdjust(long date){
        session.voltage = 0.0;
        if(brokerVars.trusted) {
            long phoneTime = session.lastSecondary;
            double dateIntervalForSeconds = (phoneTime - date) / 1000.0F;
            double dateIntervalForMinutes = dateIntervalForSeconds / 60.0;

            // Phone ticks minus device ticks (16 ticks per minute); positive when the device is behind.
            long ticksSinceDateForPhone = (long)(phoneTime / 1000.0 / 60.0 * 16.0);
            // Both tick counts are truncated separately before subtracting, so the difference can
            // be one tick away from the truncated interval.
            long ticksSinceDateForDevice = (long)(date / 1000.0 / 60.0 * 16.0);
            long ticksDiff = ticksSinceDateForPhone - ticksSinceDateForDevice;

            int adjustedClockTicks = (int)ticksDiff;
            // The correction must fit in a signed byte, so it is clamped to ±127 ticks, about ±7.9
            // minutes.
            if(adjustedClockTicks > 127) {
                adjustedClockTicks = 127;
            }else if(adjustedClockTicks < -127 ){
                adjustedClockTicks = -127;
            }

            session.voltage = adjustedClockTicks * 60.0F / 16.0F;
            brokerVars.type = (byte)adjustedClockTicks;
            logDebug("calculateTicksToAdjust", "utcPhone: %s, utcBox: %s, secondsDiff %f, minutesDiff: %f, ticksDiff: %d", DateUtil.formatUtc(phoneTime), DateUtil.formatUtc(date), dateIntervalForSeconds, dateIntervalForMinutes, ticksDiff);
        }
        logDebug("calculateTicksToAdjust", "TrustKeyTime: %d, ClockTicksToAdjust: %d, self.sessionSummary.adjustedTicks %f", brokerVars.trusted ? 1 : 0, brokerVars.type, session.voltage);
    }


    /**
     * In mode 6 the whole frame is encrypted; otherwise byte 0, the command byte, stays in clear
     * and the rest is encrypted. This requires brokerVars.header to hold at least 16 bytes, and
     * brokerVars.response serves as the IV.
     */
    private byte[] encryptFrame(byte[] plainData, boolean withLetter){
        if(brokerVars.retries == 6){
            withLetter = false;
        }
        if(withLetter && plainData.length <= 1)
        {
            return plainData;
        }

        byte[] encryptedData = new byte[plainData.length];

        if (withLetter) {
            encryptedData[0] = plainData[0];
        }

        // initialize the key data
        int keySize = brokerVars.header.length;
        byte[] fullKeyData = new byte[keySize];
        ByteUtil.copyBytes(brokerVars.header, 0, fullKeyData, 0, keySize);

        // The key is the first 16 bytes of brokerVars.header, each XORed with the matching byte of
        // this literal.
        byte[] xorKey = StringUtil.latin1Bytes("Enc Key1Enc Key2");
        for (int i = 0; i < 16; i++) {
            fullKeyData[i] = (byte) (fullKeyData[i] ^ xorKey[i]);
        }

        byte[] cryptoKey = new byte[16];
        ByteUtil.copyBytes(fullKeyData, 0, cryptoKey , 0, cryptoKey.length);


        byte[] input = null;
        int inputDestIndex = 0;
        if (withLetter) {
            input = new byte[plainData.length -1];
            ByteUtil.copyBytes(plainData, 1, input,  0, plainData.length - 1);
            inputDestIndex = 1;
        } else {
            input = new byte[plainData.length];
            ByteUtil.copyBytes(plainData, 0, input, 0, input.length);
        }

        String requestIV = StringUtil.bytesToHex(brokerVars.response);
        // The log prints brokerVars.response before and after this call, to show the IV in use for
        // each frame.
        byte[] encrypted = CryptoUtil.streamEncrypt(cryptoKey, brokerVars.response, input, input.length);


        logDebug("encryptFrame", "ivBefore: %s, ivAfter: %s, plain: %s, encrypted: %s"
                , requestIV
                , StringUtil.bytesToHex(brokerVars.response)
                , StringUtil.bytesToHex(input)
                , StringUtil.bytesToHex(encrypted));

        ByteUtil.copyBytes(encrypted, 0, encryptedData, inputDestIndex, encrypted.length);
 
        return encryptedData;
    }

    /**
     * Null returns null, and frames of 1 byte or less are returned unchanged. Otherwise the key is
     * derived as in encryptFrame, and the whole input is decrypted with brokerVars.response as the
     * IV.
     */
    private byte[] decryptFrame(byte[] cipherData, boolean ignoreLetter){
        if(cipherData == null){
            return null;
        }

        if(brokerVars.retries == 4){
            return encryptFrame(cipherData, ignoreLetter);
        }


        if(cipherData.length <= 1){
            return cipherData;
        }
        
        byte[] plainData = new byte[cipherData.length];

        // initialize the key data
        int keySize = brokerVars.header.length;
        byte[] fullKeyData = new byte[keySize];
        ByteUtil.copyBytes(brokerVars.header, 0, fullKeyData, 0, keySize);

        byte[] xorKey = StringUtil.latin1Bytes("Enc Key1Enc Key2");
        for (int i = 0; i < 16; i++) {
            fullKeyData[i] = (byte) (fullKeyData[i] ^ xorKey[i]);
        }

        byte[] cryptoKey = new byte[16];
        ByteUtil.copyBytes(fullKeyData, 0, cryptoKey, 0, cryptoKey.length);

        byte[] cipherInput = new byte[cipherData.length];
        ByteUtil.copyBytes(cipherData, 0, cipherInput , 0, cipherInput.length);

        String requestIV = StringUtil.bytesToHex(brokerVars.response);
        byte[] decrypted = CryptoUtil.streamDecrypt(cryptoKey, brokerVars.response, cipherInput, cipherInput.length);


        logDebug("decryptFrame", "ivBefore: %s, ivAfter: %s, encrypted: %s, decrypted: %s"
                , requestIV
                , StringUtil.bytesToHex(brokerVars.response)
                , StringUtil.bytesToHex(cipherInput)
                , StringUtil.bytesToHex(decrypted));

        ByteUtil.copyBytes(decrypted, 0, plainData, 0, decrypted.length);

        return plainData;
    }

    /**
     * Encryption applies only once brokerVars.encrypted has been set by a start-connection or
     * configuration reply, and it is turned off before ObtainKeyExecute.
     */
    private byte[] prepareEncryptedFrame(byte[] data){
        if(!brokerVars.encrypted){
            logDebug("prepareEncryptedFrame", "Non-encrypted TX: %s", StringUtil.describe(data));
            return data;
        }

        logDebug("prepareEncryptedFrame", "Pre-encrypted TX: %s", StringUtil.describe(data));
        return encryptFrame(data, true);
    }

    /**
     * Chooses the encryption mode and builds the StartConnection frame. The caller sets mode 6
     * first; the mode falls back to 4 when the key station serial is missing, or when the KPin,
     * signature or encrypted KPin has the wrong length. Mode 6 adds the encrypted KPin and the
     * signature after the mode byte.
     */
    private void prepareStartConnectionCommand(PrepareCommandDelegate callback){
        int code = loadPdaKeys(peripheral.getSerialNumber(), peripheral.getSecondaryId());
        // A missing key station serial only lowers the mode; any other key-loading error aborts
        // the command with that code.
        if(code == 39677){
            logDebug("prepareStartConnectionCommand", "System code not available from advertisement, can't use fully encrypted mode");
            brokerVars.retries = 4;
            brokerVars.header = null;
        }else if(code != 0){
            safeNotifyPrepareCommand(callback, code, null);
            return;
        }

        if(brokerVars.retries == 6){
            brokerVars.header = TRDatabase.getInstance().getDecryptedKpin();
            if(brokerVars.header.length != 16){
                logDebug("prepareStartConnectionCommand", "KPin is not 16 bytes, can't use fully encrypted mode");
                brokerVars.retries = 4;
                brokerVars.header = null;
            }

            if(brokerVars.signature.length != 18){
                logDebug("prepareStartConnectionCommand", "PDA Encryption key is not 18 bytes, can't use fully encrypted mode");
                brokerVars.retries = 4;
                brokerVars.header = null;
            }

            if(brokerVars.retries == 6){
                brokerVars.encryptedKpin = TRDatabase.getInstance().getEncryptedKpin();
                if(brokerVars.encryptedKpin != null && brokerVars.encryptedKpin.length != 16){
                    logDebug("prepareStartConnectionCommand", "Encrypted KPin is not 16 bytes, can't use fully encrypted mode");
                    brokerVars.retries = 4;
                    brokerVars.header = null;
                }
            }
        }

        BrokerCommand brokerCommand = new BrokerCommand(BrokerCommandId.StartConnection);
        brokerCommand.writeByte(brokerVars.retries);
        if(brokerVars.retries == 6){
            logDebug("prepareStartConnectionCommand", "Encrypted KPin: %s", StringUtil.describe(brokerVars.encryptedKpin));
            brokerCommand.writeBytes(brokerVars.encryptedKpin);
            brokerCommand.writeBytes(brokerVars.signature);
        }
        safeNotifyPrepareCommand(callback, 0, brokerCommand);
    }

    /**
     * Uses cookie slot 0. A missing cookie aborts with 39435 before any frame is sent.
     */
    private void prepareSendIdentityCommand(PrepareCommandDelegate callback){
        byte[] id = TRDatabase.getInstance().getCookieData(0);

        if(id == null){
            safeNotifyPrepareCommand(callback, 39435, null);
            return;
        }

        BrokerCommand brokerCommand = new BrokerCommand(BrokerCommandId.SendIdentity);
        brokerCommand.writeBytes(id);
        safeNotifyPrepareCommand(callback, 0, brokerCommand);
    }

    /**
     * Uses cookie slot 1. When an auth cookie has been stored by authenticate, the signature is
     * reloaded using the two serials parsed from the start-connection reply before the frame is
     * built.
     */
    private void prepareSendConfigurationCommand(PrepareCommandDelegate callback){
        byte[] configuration = TRDatabase.getInstance().getCookieData(1);

        if(configuration == null){
            safeNotifyPrepareCommand(callback, 39435, null);
            return;
        }

        if(brokerVars.chunks != null){
            int code = loadPdaKeys(session.startTime, session.endTime);
            if(code != 0){
                safeNotifyPrepareCommand(callback, code, null);
                return;
            }
        }

        BrokerCommand brokerCommand = new BrokerCommand(BrokerCommandId.SendConfiguration);
        brokerCommand.writeBytes(configuration);
        brokerCommand.writeBytes(brokerVars.signature);
        safeNotifyPrepareCommand(callback, 0, brokerCommand);
    }

    /**
     * Builds the code from the key material, the reply key and the pin stored by authenticate. The
     * ObtainKey and VerifyCode frames both reuse this value.
     */
    private int prepareEncryptedCode(){
        brokerVars.payload = CryptoUtil.buildIv(brokerVars.header, brokerVars.key, brokerVars.label);

        return adjustExitCode(0);
    }


    /**
     * The encrypted code is built only on first use and kept for the rest of the session. The
     * frame is the code, four zero bytes, then the clock correction from calculateTicksToAdjust.
     */
    private void prepareObtainKeyCommand(PrepareCommandDelegate callback){
        logDebug("prepareObtainKeyCommand", "vars.encryptedCode: %s, vars.clockTicksToAdjust: %d", StringUtil.describe(brokerVars.payload), brokerVars.type);

        if (brokerVars.payload == null) {
            int code = prepareEncryptedCode();
            
            if(code != 0){
                safeNotifyPrepareCommand(callback, code, null);
                return;
            }
        }

        BrokerCommand brokerCommand = new BrokerCommand(BrokerCommandId.ObtainKey);
        brokerCommand.writeBytes(brokerVars.payload);
        brokerCommand.writeBytes(new byte[]{0,0,0,0});
        brokerCommand.writeSingleByte(brokerVars.type);
        safeNotifyPrepareCommand(callback, 0, brokerCommand);
    }

    /**
     * Sends the auth cookie that authenticate stored as the first chunk.
     */
    private BrokerCommand buildObtainKeyAuthorize(){
        BrokerCommand brokerCommand = new BrokerCommand(BrokerCommandId.ObtainKeyAuthorize);
        brokerCommand.writeBytes(brokerVars.chunks.get(0));
        return brokerCommand;
    }

    private BrokerCommand buildObtainKeyExecute(){
        return new BrokerCommand(BrokerCommandId.ObtainKeyExecute);
    }

    private BrokerCommand buildCloseConnection(){
        return new BrokerCommand(BrokerCommandId.CloseConnection);
    }

    /**
     * The frame is built from the RTC update cookie downloaded from the server; the computed local
     * time is only logged.
     */
    private BrokerCommand buildProgramRtcCookie(){
        long localTime = System.currentTimeMillis() - session.elapsed;
        logDebug("prepareProgramDeviceRtcCookie", "Time in session: %d", localTime);
        return new BrokerCommand(brokerVars.nonce);
    }

    /**
     * The reply must start with either the sent command's id or its ack-error id. Only the
     * ack-error id with a non-zero status counts as a broker error, mapped as status + 36864, so
     * status 0x2C gives 36908. That mapped value bypasses adjustExitCode.
     */
    private int checkReplyStatus(byte[] reply){
        if(reply == null){
            return adjustExitCode(39441);
        }else if(reply.length < 2){
            return adjustExitCode(39426);
        }

        int receivedCommand = ByteUtil.readUnsignedByte(reply, 0);
        if(receivedCommand != brokerVars.command.commandId && receivedCommand != brokerVars.command.ackErrorId){
            return adjustExitCode(39427);
        }

        int status = ByteUtil.readUnsignedByte(reply, 1);
        if(receivedCommand == brokerVars.command.ackErrorId && status != 0){
            // Broker reported errors map into the 0x9000 range.
            return status + 36864;
        }

        return adjustExitCode(0);
    }

    /**
     * Drops byte 0 of the receive buffer, which is never written, then decrypts the rest when
     * encryption is active.
     */
    private byte[] decryptReply(byte[] data){
        byte[] reply = null;
        if(data != null){
            reply = ArrayUtils.copyRange(data, 1, data.length - 1);

            if(reply != null){
                logDebug("decryptFrame", "RX: %s", StringUtil.describe(data));
                if(brokerVars.encrypted){
                    reply = decryptFrame(reply, true);
                }
            }
        }
        return reply;
    }

    private void handleReply(byte[] data, ParseFrameDelegate callback){
        byte[] reply = decryptReply(data);
        safeNotifyParseFrame(callback, checkReplyStatus(reply), reply);
    }

    /**
     * Needs at least 50 bytes, because the 16-byte key ends at offset 34 + 16. Offsets 2 to 4 hold
     * three status bytes, 5 and 9 two 32-bit values, 13 and 15 two 16-bit values, 17 a packed
     * time, and 23 the 11 status bytes.
     */
    private int parseStartConnectionReply(byte[] reply){
        if(reply == null){
            logDebug("parseStartConnectionReply", " ******** frame IS NULL!!! This is a developer error! ******** ");
            return adjustExitCode(39679);
        }

        if(reply.length < 50){
            logDebug("parseStartConnectionReply", "Reply is too short: %d bytes", reply.length);
            return adjustExitCode(39426);
        }

        session.startConnectionReply = ArrayUtils.copyOf(reply);

        session.secondStatus = (short)ByteUtil.readUnsignedByte(reply, 2);
        session.thirdStatus = (short)ByteUtil.readUnsignedByte(reply, 3);
        session.firmwareVersion = (short)ByteUtil.readUnsignedByte(reply, 4);

        session.startTime = ByteUtil.readUInt32(1, reply, 5);
        session.endTime = ByteUtil.readUInt32(1, reply, 9);
        session.tempCode = ByteUtil.readUInt16(1, reply, 13);
        session.retryCount = ByteUtil.readUInt16(1, reply, 15);
        session.elapsed = ByteUtil.readPackedLong(reply, 17);
        session.phoneTime = System.currentTimeMillis();
        session.statusBytes = ArrayUtils.copyRange(reply, 23, 11);
        
        logDebug("decryptFrame", "SerialNumber: %d, FWVersion: %d", session.startTime, session.firmwareVersion);

        // From firmware 4 on, the time read from the status bytes at offset 7 replaces the packed
        // time.
        if(session.firmwareVersion >= 4) {

            long nonceKey = ByteUtil.readRtcTime(session.statusBytes, 7);
            logDebug("decryptFrame", "\n\nOLD TIME: %s\n\nNEW TIME: %s\n\n", TimeUtils.formatTime(session.elapsed), TimeUtils.formatTime(nonceKey));
            session.elapsed = nonceKey;
        }

        // The reply key also becomes the first IV, and any RTC cookie from an earlier request is
        // cleared.
        brokerVars.key = ArrayUtils.copyRange(reply, 34, 16);
        brokerVars.response = ArrayUtils.copyOf(brokerVars.key);
        session.lastSecondary = System.currentTimeMillis();
        brokerVars.nonce = null;
        brokerVars.timestamp = 0;
        calculateTicksToAdjust(session.elapsed);

        // In mode 6, every frame after this reply is encrypted.
        if(brokerVars.retries == 6) {
            brokerVars.encrypted = true;
        }

        return adjustExitCode(0);
    }

    /**
     * Needs at least 6 bytes for the 32-bit address at offset 2. In mode 4, encryption starts only
     * after this reply. The counter block for that address becomes the key material for later
     * frames.
     */
    private int parseSendConfigurationReply(byte[] reply){
        if(reply == null){
            logDebug("parseStartConnectionReply", " ******** frame IS NULL!!! This is a developer error! ******** ");
            return adjustExitCode(39679);
        }

        if(reply.length < 6){
            logDebug("parseSendConfigurationReply", "Reply is too short: %d bytes", reply.length);
            return adjustExitCode(39426);
        }

        if(brokerVars.retries == 4){
            brokerVars.encrypted = true;
        }

        brokerVars.sequence = ByteUtil.readUInt32(1, reply, 2);
        brokerVars.header = TRDatabase.getInstance().getCounterBlock(brokerVars.sequence);

        logDebug("parseSendConfigurationReply", "kPinAddress: 0x%x", brokerVars.sequence);

        return adjustExitCode(0);

    }

    /**
     * The reference time starts at 0. A reply of 8 bytes or more supplies a packed time at offset
     * 2, and one of 12 bytes or more overrides it with the RTC value at offset 8.
     */
    private int parseObtainKeyExecute(byte[] reply){
        if(reply == null){
            logDebug("parseStartConnectionReply", " ******** frame IS NULL!!! This is a developer error! ******** ");
            return adjustExitCode(39679);
        }

        session.referenceTime = 0;
        if(reply.length - 2 >= 6) {
            session.referenceTime = ByteUtil.readPackedLong(reply, 2);
            if(reply.length - 8 >= 4) {
                session.referenceTime = ByteUtil.readRtcTime(reply, 8);
            }
        }

        logDebug("parseObtainKeyExecute", "Broker Reference Time: %s", TimeUtils.formatTime(session.referenceTime));

        return adjustExitCode(0);
    }
    /**
     * The response delegate is set before transmitting so an immediate reply finds it. The receive
     * watchdog is started last, covering the whole exchange.
     */
    private void beginBrokerRequest(byte[] data, BrokerResponseDelegate callback){
        brokerResponseDelegate = callback;

        startFrameTransmit(data);

        startReceiveWatchdog();

    }
    /**
     * If no complete reply arrives within requestTimeout, the session is interrupted. From then on
     * adjustExitCode reports 39442 unless the connect watchdog also fired.
     */
    private void startReceiveWatchdog(){
        receiveWatchdogFired = false;
        UUTimer.startTimer(receiveWatchdogName(), session.config.requestTimeout, null, new UUTimer.TimerDelegate() {
            @Override
            public void onTimer(UUTimer timer, Object userData) {
                receiveWatchdogFired = true;
                requestInterrupt(new InterruptDelegate() {
                    @Override
                    public void onInterrupted(BrokerSession brokerSession) {
                        logDebug("receiveWatchdogTimer.onTimer", "Interrupt has finished for a receive watchdog timeout.");
                    }
                });
            }
        });
    }

    private void stopReceiveWatchdog(){
        UUTimer.cancelActiveTimer(receiveWatchdogName());
    }

    /**
     * Covers the whole span from a fresh start to notifySessionStarted, across restarts. When it
     * fires, exit codes become 39457.
     */
    private void startConnectWatchdog(){
        connectWatchdogFired = false;
        UUTimer.startTimer(connectWatchdogName(), session.config.connectTimeout, null, new UUTimer.TimerDelegate() {
            @Override
            public void onTimer(UUTimer timer, Object userData) {
                connectWatchdogFired = true;
                requestInterrupt(new InterruptDelegate() {
                    @Override
                    public void onInterrupted(BrokerSession brokerSession) {
                        logDebug("connectWatchdogTimer.onTimer", "Interrupt has finished for a connect watchdog timeout.");
                    }
                });
            }
        });
    }

    private void stopConnectWatchdog(){
        UUTimer.cancelActiveTimer(connectWatchdogName());
    }


    /**
     * Allows only one command at a time: a null command gives 39679, and a busy session gives
     * 39462 without sending anything. A transport error on the reply gives 39428; otherwise the
     * reply is decrypted and checked by handleReply.
     */
    private void sendBrokerCommand(BrokerCommand brokerCommand, final BrokerFrameDelegate callback){
        if(brokerCommand == null){
            logDebug("sendBrokerCommand", " ******** COMMAND IS NULL!!! This is a developer error! ******** ");
            safeNotifyBrokerFrame(callback, 39679, null);
            return;
        }

        if(brokerResponseDelegate != null){
            safeNotifyBrokerFrame(callback, 39462, null);
            return;
        }

        session.timings.addStepTimer();
        brokerVars.command = brokerCommand;

        // CloseConnection does not overwrite lastCommand, so the end report and the identity
        // failure count still see the last real command.
        if(brokerVars.command.commandId != BrokerCommandId.CloseConnection.code) {
            session.lastCommand = brokerVars.command.commandId;
        }
        byte[] payload = brokerCommand.toBytes();
        byte[] encryptedPayload = prepareEncryptedFrame(payload);
        beginBrokerRequest(encryptedPayload, new BrokerResponseDelegate() {
            @Override
            public void onResponse(TRError error, byte[] data) {
                if(error != null){
                    session.timings.stopCurrentStep();
                    safeNotifyBrokerFrame(callback, 39428, null);
                }else {
                    handleReply(data, new ParseFrameDelegate() {
                        @Override
                        public void onFrame(int error, byte[] data) {
                            session.timings.stopCurrentStep();
                            safeNotifyBrokerFrame(callback, error, data);
                        }
                    });
                }
            }
        });
    }

    /**
     * Used for commands whose reply only matters for its status code; the reply data is dropped.
     */
    private void sendCommandWithCompletion(BrokerCommand brokerCommand, final BrokerErrorDelegate callback){

        sendBrokerCommand(brokerCommand, new BrokerFrameDelegate() {
            @Override
            public void onComplete(int errorCode, byte[] data) {
                safeNotifyBrokerError(callback, errorCode);
            }
        });
    }

    /**
     * Mode 6 is requested before preparing, and prepareStartConnectionCommand may lower it to 4.
     * On success the reply supplies the key, IV and clock data.
     */
    private void runEncryptedStartConnection(final BrokerErrorDelegate callback){
        brokerVars.retries = 6;

        prepareStartConnectionCommand(new PrepareCommandDelegate() {
            @Override
            public void onPrepared(int errorCode, BrokerCommand brokerCommand) {
                if(errorCode != 0){
                    safeNotifyBrokerError(callback, errorCode);
                }else{
                    sendBrokerCommand(brokerCommand, new BrokerFrameDelegate() {
                        @Override
                        public void onComplete(int errorCode, byte[] data) {
                            if(errorCode != 0){
                                safeNotifyBrokerError(callback, errorCode);
                            }else {
                                int code = parseStartConnectionReply(data);
                                safeNotifyBrokerError(callback, code);
                            }
                        }
                    });
                }
            }
        });
    }

    private void runSendIdentity(final BrokerErrorDelegate callback){
        prepareSendIdentityCommand(new PrepareCommandDelegate() {
            @Override
            public void onPrepared(int errorCode, BrokerCommand brokerCommand) {
                if(errorCode != 0){
                    safeNotifyBrokerError(callback, errorCode);
                }else{
                    sendCommandWithCompletion(brokerCommand, callback);
                }
            }
        });
    }

    private void runSendConfiguration(final BrokerErrorDelegate callback){

        prepareSendConfigurationCommand(new PrepareCommandDelegate() {
            @Override
            public void onPrepared(int errorCode, BrokerCommand brokerCommand) {
                if(errorCode != 0){
                    safeNotifyBrokerError(callback, errorCode);
                }else{
                    sendBrokerCommand(brokerCommand, new BrokerFrameDelegate(){
                        @Override
                        public void onComplete(int errorCode, byte[] data) {
                            if(errorCode != 0){
                                safeNotifyBrokerError(callback, errorCode);
                            }else{
                                int code = parseSendConfigurationReply(data);
                                safeNotifyBrokerError(callback, code);
                            }
                        }
                    });
                }
            }
        });
    }

    private void runObtainKey(final BrokerErrorDelegate callback){
        prepareObtainKeyCommand(new PrepareCommandDelegate(){
            @Override
            public void onPrepared(int errorCode, BrokerCommand brokerCommand) {
                if(errorCode != 0){
                    safeNotifyBrokerError(callback, errorCode);
                }else{
                    sendCommandWithCompletion(brokerCommand, callback);
                }
            }
        });
    }

    private void runObtainKeyAuthorize(final BrokerErrorDelegate callback){
        BrokerCommand command = buildObtainKeyAuthorize();
        sendCommandWithCompletion(command, callback);
    }

    /**
     * Encryption is switched off before this command, so it and every later frame of the session,
     * including CloseConnection, are sent and read in clear.
     */
    private void runObtainKeyExecute(final BrokerErrorDelegate callback){
        BrokerCommand command =  buildObtainKeyExecute();
        brokerVars.encrypted = false;
        sendBrokerCommand(command, new BrokerFrameDelegate(){
            @Override
            public void onComplete(int errorCode, byte[] data) {
                if(errorCode != 0){
                    safeNotifyBrokerError(callback, errorCode);
                }else{
                    int code = parseObtainKeyExecute(data);
                    safeNotifyBrokerError(callback, code);
                }
            }
        });
    }

    /**
     * Entering ClosingConnection takes the session out of the states where endSession would send
     * another close.
     */
    private void runCloseConnection(final BrokerErrorDelegate callback){
        changeState(ConnectionState.ClosingConnection);
        sendCommandWithCompletion(buildCloseConnection(), callback);
    }

    /**
     * Rejects an empty or over-long pin and an empty auth cookie with 39465. It then runs
     * StartConnection, SendIdentity, SendConfiguration, ObtainKey and ObtainKeyAuthorize in order.
     * The first non-zero code ends the session; if all pass, onAuthenticated fires.
     */
    void authenticate(String pin, byte[] authCookieData){
        if(StringUtil.isEmpty(pin)){
            TRError authError = TRError.invalidParam("pinCode", "Pin code must not be null.");
            session.exitCode = 39465;
            session.startSessionError = authError;
            endSession();
            return;
        }

        if(pin.length() > 12){
            TRError authError = TRError.invalidParam("pinCode", "Pin code length must not exceed twelve digits.");
            session.exitCode = 39465;
            session.startSessionError = authError;
            endSession();
            return;
        }

        if(authCookieData.length <= 0){
            TRError authError = TRError.invalidParam("authCookie", "No permission for this device.");
            session.exitCode = 39465;
            session.startSessionError = authError;
            endSession();
            return;
        }

        changeState(ConnectionState.Authenticating);
        brokerVars.label = pin;
        brokerVars.chunks = new ArrayList<>();
        brokerVars.chunks.add(authCookieData);

        session.timings.finishRequest();

        runEncryptedStartConnection(new BrokerErrorDelegate() {
            @Override
            public void onComplete(int errorCode) {
                if(errorCode != 0){
                    endSessionWithError(errorCode);
                }else{
                    runSendIdentity(new BrokerErrorDelegate() {
                        @Override
                        public void onComplete(int errorCode) {
                            if(errorCode != 0){
                                endSessionWithError(errorCode);
                            }else{
                                runSendConfiguration(new BrokerErrorDelegate() {
                                    @Override
                                    public void onComplete(int errorCode) {
                                        if(errorCode != 0){
                                            endSessionWithError(errorCode);
                                        }else{
                                            runObtainKey(new BrokerErrorDelegate() {
                                                @Override
                                                public void onComplete(int errorCode) {
                                                    if(errorCode != 0){
                                                        endSessionWithError(errorCode);
                                                    }else{
                                                        runObtainKeyAuthorize(new BrokerErrorDelegate() {
                                                            @Override
                                                            public void onComplete(int errorCode) {
                                                                if(errorCode != 0){
                                                                    endSessionWithError(errorCode);
                                                                }else{
                                                                    onAuthenticated();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Used by the static requestOpen. It ends the session with the execute result itself, so a
     * result of 0 closes the session normally.
     */
    private void runObtainKeyAndReport(){
        session.operation = BrokerOperation.ObtainKey;
        session.timings.startHostSession();
        runObtainKeyExecute(new BrokerErrorDelegate() {
            @Override
            public void onComplete(int errorCode) {
                session.timings.startClose();
                endSessionWithError(errorCode);
            }
        });
    }

    /**
     * The callback always receives the config object, which is partly filled if a later step
     * fails. The order is VerifyCode, then the memory fields, then the four component versions.
     */
    private void readBrokerConfig(final ConfigDelegate callback){
        final TRBrokerConfig config = new TRBrokerConfig();
        config.updateFromStatus(session);
        config.updateFromDevice(getDevice());

        runVerifyCode(new BrokerErrorDelegate() {
            @Override
            public void onComplete(int errorCode) {
                if(errorCode == 0){
                    readAllConfigFields(config, new BrokerErrorDelegate(){
                        @Override
                        public void onComplete(int errorCode) {
                            if(errorCode == 0){
                                readHardwareVersion(config, new BrokerErrorDelegate() {
                                    @Override
                                    public void onComplete(int errorCode) {
                                        callback.onComplete(config, errorCode);
                                    }
                                });
                            }else{
                                callback.onComplete(config, errorCode);
                            }
                        }
                    });
                }else{
                    callback.onComplete(config, errorCode);
                }
            }
        });
    }

    /**
     * The frame carries a 0 byte followed by the encrypted code built during authentication, so it
     * needs a completed ObtainKey step first.
     */
    private BrokerCommand buildVerifyCode(){
        BrokerCommand brokerCommand = new BrokerCommand(BrokerCommandId.VerifyCode);
        brokerCommand.writeByte(0);
        brokerCommand.writeBytes(brokerVars.payload);
        return brokerCommand;
    }



    /**
     * Naming the ReadMemoryError id as the ack-error id lets checkReplyStatus accept the broker's
     * error reply and map its status.
     */
    private BrokerCommand buildReadMemory(long address, int length){
        BrokerCommand brokerCommand = new BrokerCommand(BrokerCommandId.ReadMemory, BrokerCommandId.ReadMemoryError);
        brokerCommand.writeInt(address, 1);
        brokerCommand.writeShort(length, 1);
        return brokerCommand;
    }

    private BrokerCommand buildWriteMemory(long address, byte[] data){
        BrokerCommand brokerCommand = new BrokerCommand(BrokerCommandId.WriteMemory);
        brokerCommand.writeInt(address, 1);
        brokerCommand.writeShort(data.length, 1);
        brokerCommand.writeBytes(data);
        return brokerCommand;
    }


    private void runVerifyCode(final BrokerErrorDelegate callback){
        final BrokerCommand brokerCommand = buildVerifyCode();
        sendCommandWithCompletion(brokerCommand, callback);
    }

    private void readBeaconField(BeaconField field, ReadMemoryDelegate callback){
        readMemory(field.getOffset(), field.getSize(), callback);
    }

    /**
     * A successful reply whose payload is missing or not exactly size bytes is turned into 39430.
     */
    private void readMemory(final long address, final int size, final ReadMemoryDelegate callback){
        BrokerCommand brokerCommand = buildReadMemory(address, size);
        sendBrokerCommand(brokerCommand, new BrokerFrameDelegate(){
            @Override
            public void onComplete(int errorCode, byte[] data) {
                byte[] readData = null;

                if(errorCode == 0){
                    readData = extractReadMemoryPayload(data);


                    logDebug("readMemory", String.format(Locale.US, "Read Memory Complete, addres: %X, size: %d, returned %d bytes with exitCode %X, bytes: %s", address, size, readData != null ? readData.length : 0, errorCode, StringUtil.describe(readData)));

                    if(readData == null || readData.length != size){
                        errorCode = 39430;
                    }
                }

                callback.onComplete(errorCode, readData);
            }
        });
    }

    /**
     * Returns everything after the command byte, and only when that byte is the ReadMemory id; any
     * other reply yields null.
     */
    private byte[] extractReadMemoryPayload(byte[] data){
        byte[] result = null;
        if(data != null && data.length > 0 && data[0] == BrokerCommandId.ReadMemory.code){
            result = ArrayUtils.copyRange(data,  1, data.length - 1);
        }
        return result;
    }

    private void writeMemory(final long address, final byte[] data, final BrokerErrorDelegate callback){
        BrokerCommand brokerCommand = buildWriteMemory(address, data);
        sendCommandWithCompletion(brokerCommand, callback);
    }

    /**
     * The field readers below store a value only when the read succeeded with the exact field
     * size. The error code is passed on either way.
     */
    private void readUpi(final TRBrokerConfig config, final BrokerErrorDelegate callback){
        final BeaconField field = BeaconField.Upi;
        readBeaconField(field, new ReadMemoryDelegate() {
            @Override
            public void onComplete(int errorCode, byte[] data) {
                if(errorCode == 0 && data != null && data.length == field.getSize()){
                    config.upi = ByteUtil.readUInt32(0, data, 0);
                }
                callback.onComplete(errorCode);
            }
        });
    }

    private void readTestStamp(final TRBrokerConfig config, final BrokerErrorDelegate callback){
        final BeaconField field = BeaconField.TestStamp;
        readBeaconField(field, new ReadMemoryDelegate() {
            @Override
            public void onComplete(int errorCode, byte[] data) {
                if(errorCode == 0 && data != null && data.length == field.getSize()){
                    config.testStampDate = parseTestStamp(data);
                }
                callback.onComplete(errorCode);
            }
        });
    }

    /**
     * Firmware below 5 has no such field, so this reports success without reading.
     */
    private void readIBeaconMac(final TRBrokerConfig config, final BrokerErrorDelegate callback){
        if(session.firmwareVersion < 5){
            callback.onComplete(0);
        }else{
            final BeaconField field = BeaconField.IBeaconMac;
            readBeaconField(field, new ReadMemoryDelegate() {
                @Override
                public void onComplete(int errorCode, byte[] data) {
                    if(errorCode == 0 && data != null && data.length == field.getSize()){
                        config.iBeaconMacAddress = ArrayUtils.copyOf(data);
                    }
                    callback.onComplete(errorCode);
                }
            });
        }
    }

    /**
     * Read for every firmware version; a failure here fails the whole configuration read.
     */
    private void readBluetoothMac(final TRBrokerConfig config, final BrokerErrorDelegate callback){
        final BeaconField field = BeaconField.BluetoothMac;
        readBeaconField(field, new ReadMemoryDelegate() {
            @Override
            public void onComplete(int errorCode, byte[] data) {
                if(errorCode == 0 && data != null && data.length == field.getSize()){
                    config.bluetoothMacAddress = ArrayUtils.copyOf(data);
                }
                callback.onComplete(errorCode);
            }
        });
    }

    /**
     * Firmware 5 or later only. The 17-byte field holds a 16-byte proximity UUID followed by a
     * signed reference tx power.
     */
    private void readIBeaconProperties(final TRBrokerConfig config, final BrokerErrorDelegate callback){
        if(session.firmwareVersion < 5){
            callback.onComplete(0);
        }else{
            final BeaconField field = BeaconField.IBeaconProperties;
            readBeaconField(field, new ReadMemoryDelegate() {
                @Override
                public void onComplete(int errorCode, byte[] data) {
                    if(errorCode == 0 && data != null && data.length == field.getSize()){
                        config.iBeaconProximityUuid = ArrayUtils.copyRange(data, 0, 16);
                        config.iBeaconTxPowerRef = ByteUtil.readByte(data, 16);
                    }
                    callback.onComplete(errorCode);
                }
            });
        }
    }

    /**
     * The field holds tx power, advertising rate and config bits as single bytes, then 16-bit
     * major at offset 3 and minor at offset 5.
     */
    private void readLockCalibration(final TRBrokerConfig config, final BrokerErrorDelegate callback){
        final BeaconField field = BeaconField.LockCalibration;
        readBeaconField(field, new ReadMemoryDelegate() {
            @Override
            public void onComplete(int errorCode, byte[] data) {
                if(errorCode == 0 && data != null && data.length == field.getSize()){
                    config.txPower = ByteUtil.readUnsignedByte(data, 0);
                    config.advertisingRate = ByteUtil.readUnsignedByte(data, 1);
                    config.configBits = ByteUtil.readUnsignedByte(data, 2);
                    config.iBeaconMajor = ByteUtil.readUInt16(0, data, 3);
                    config.iBeaconMinor = ByteUtil.readUInt16(0, data, 5);
                }
                callback.onComplete(errorCode);
            }
        });
    }

    /**
     * Firmware 5 or later only. An 18-byte reply carries the key at offsets 2 to 17. Code 36908,
     * broker status 0x2C, is accepted as success and leaves the key unset.
     */
    private void readDerivedEventKey(final TRBrokerConfig config, final BrokerErrorDelegate callback){
        if(session.firmwareVersion < 5){
            callback.onComplete(0);
        }else{
            BrokerCommand command = new BrokerCommand(BrokerCommandId.GetDerivedPrivateEventKey);
            sendBrokerCommand(command, new BrokerFrameDelegate(){
                @Override
                public void onComplete(int errorCode, byte[] data) {
                    if(errorCode == 0 && data != null && data.length == 18){
                        config.derivedEventDataKey = ArrayUtils.copyRange(data, 2, 16);
                    }

                    // Error 36908 is treated as success.
                    errorCode = errorCode == 36908 ? 0 : errorCode;
                    callback.onComplete(errorCode);
                }
            });
        }
    }

    /**
     * Six BCD bytes from offset 2 give year (added to 2000), month, day, hour, minute and second;
     * the byte 0x45 reads as 45. A short or null payload yields 0.
     */
    private long parseTestStamp(byte[] payload){
        if(payload != null && payload.length >= BeaconField.TestStamp.getSize()){
            int paId = 2;
            int year = ByteUtil.readBcdByte(payload, paId++);
            int month = ByteUtil.readBcdByte(payload, paId++);
            int day = ByteUtil.readBcdByte(payload, paId++);
            int hour = ByteUtil.readBcdByte(payload, paId++);
            int minute = ByteUtil.readBcdByte(payload, paId++);
            int second = ByteUtil.readBcdByte(payload, paId++);
            return DateUtil.utcTimeMillis(year + 2000, month, day, hour, minute, second);
        }
        return 0;
    }

    /**
     * Reads calibration, iBeacon properties, UPI, test stamp, iBeacon MAC, derived key and
     * Bluetooth MAC in that order, and stops at the first failure.
     */
    private void readAllConfigFields(final TRBrokerConfig config, final BrokerErrorDelegate callback){
        readLockCalibration(config, new BrokerErrorDelegate() {
            @Override
            public void onComplete(int errorCode) {
                if(errorCode != 0){
                    callback.onComplete(errorCode);
                    return;
                }

                readIBeaconProperties(config, new BrokerErrorDelegate() {
                    @Override
                    public void onComplete(int errorCode) {
                        if(errorCode != 0){
                            callback.onComplete(errorCode);
                            return;
                        }

                        readUpi(config, new BrokerErrorDelegate() {
                            @Override
                            public void onComplete(int errorCode) {
                                if(errorCode != 0){
                                    callback.onComplete(errorCode);
                                    return;
                                }

                                readTestStamp(config, new BrokerErrorDelegate() {
                                    @Override
                                    public void onComplete(int errorCode) {
                                        if(errorCode != 0){
                                            callback.onComplete(errorCode);
                                            return;
                                        }

                                        readIBeaconMac(config, new BrokerErrorDelegate() {
                                            @Override
                                            public void onComplete(int errorCode) {
                                                if(errorCode != 0){
                                                    callback.onComplete(errorCode);
                                                    return;
                                                }

                                                readDerivedEventKey(config, new BrokerErrorDelegate() {
                                                    @Override
                                                    public void onComplete(int errorCode) {
                                                        if(errorCode != 0){
                                                            callback.onComplete(errorCode);
                                                            return;
                                                        }

                                                        readBluetoothMac(config, callback);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * A version needs a reply of at least 5 bytes and is built from the bytes after the 2-byte
     * header. Otherwise null is passed along with the code.
     */
    private void readComponentVersion(final TRDeviceComponent component, final ComponentVersionDelegate callback){
        BrokerCommand command = new BrokerCommand(BrokerCommandId.GetVersion);
        command.writeByte(component.getRawValue());
        sendBrokerCommand(command, new BrokerFrameDelegate(){
            @Override
            public void onComplete(int errorCode, byte[] data) {
                TRComponentVersion version=null;
                if(errorCode == 0 && data != null && data.length >= 5){
                    version = new TRComponentVersion(component, ArrayUtils.copyRange(data, 2, data.length - 2));
                }
                callback.onComplete(version, errorCode);
            }
        });
    }

    /**
     * Versions are read in the order hardware, main controller, Bluetooth, application; each is
     * stored before the next is read, and the first failure stops the chain.
     */
    private void readHardwareVersion(final TRBrokerConfig config, final BrokerErrorDelegate callback){
        readComponentVersion(TRDeviceComponent.Hardware, new ComponentVersionDelegate() {
            @Override
            public void onComplete(TRComponentVersion data, int errorCode) {
                if(errorCode != 0){
                    callback.onComplete(errorCode);
                    return;
                }

                config.hardwareVersion = data;
                readComponentVersion(TRDeviceComponent.Controller, new ComponentVersionDelegate() {
                    @Override
                    public void onComplete(TRComponentVersion data, int errorCode) {
                        if(errorCode != 0){
                            callback.onComplete(errorCode);
                            return;
                        }

                        config.mainControllerVersion = data;
                        readComponentVersion(TRDeviceComponent.Bluetooth, new ComponentVersionDelegate() {
                            @Override
                            public void onComplete(TRComponentVersion data, int errorCode) {
                                if(errorCode != 0){
                                    callback.onComplete(errorCode);
                                    return;
                                }

                                config.bluetoothVersion = data;
                                readComponentVersion(TRDeviceComponent.Application, new ComponentVersionDelegate() {
                                    @Override
                                    public void onComplete(TRComponentVersion data, int errorCode) {
                                        if(errorCode != 0){
                                            callback.onComplete(errorCode);
                                            return;
                                        }

                                        config.applicationVersion = data;
                                        callback.onComplete(0);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

    }

    private void readRtcTimestampAndFields(final TRBrokerConfig config, final BrokerErrorDelegate callback){
        // A config that was never read from a broker has no phone time (0): the clock is set to now.
        writeRtc(config.phoneTime != 0 ? Long.valueOf(config.phoneTime) : null, new BrokerErrorDelegate() {
            @Override
            public void onComplete(int errorCode) {
                if(errorCode != 0) {
                    callback.onComplete(errorCode);
                    return;
                }

                // After the clock is written, the calibration and then the iBeacon properties are
                // written; the first failure is reported and the rest are skipped.
                writeLockCalibration(config, new BrokerErrorDelegate() {
                    @Override
                    public void onComplete(int errorCode) {

                        if(errorCode != 0) {
                            callback.onComplete(errorCode);
                            return;
                        }

                        writeIBeaconProperties(config, callback);

                    }
                });
            }
        });
    }


    /**
     * Firmware below 5 takes 2 bytes (tx power, rate). Firmware 5 and later take 7 bytes, adding
     * config bits and 16-bit major and minor at offsets 3 and 5, as readLockCalibration reads
     * them.
     */
    private void writeLockCalibration(TRBrokerConfig config, BrokerErrorDelegate callback){

        TrLogger.logDebug(getClass(), "writeLockCalibration", "Writing Lock Calibration to device " + session.startTime);
        int payloadSize = 2; // txPower + advertisingRate
        if(session.firmwareVersion >= 5){
            payloadSize = 7; // plus config bits, iBeacon major and minor
        }

        byte[] payload = new byte[payloadSize];
        int offset = 0;
        offset += ByteUtil.writeByte(payload, offset, config.txPower);
        offset += ByteUtil.writeByte(payload, offset, config.advertisingRate);

        if(session.firmwareVersion >= 5) {
            offset += ByteUtil.writeByte(payload, offset, config.configBits);
            offset += ByteUtil.writeUInt16(0, payload, offset, config.iBeaconMajor);
            offset += ByteUtil.writeUInt16(0, payload, offset, config.iBeaconMinor);
        }


        writeMemory(BeaconField.LockCalibration.getOffset(), payload, callback);
    }

    /**
     * A missing or wrong-length proximity UUID is written as 16 zero bytes; the reference tx power
     * always goes at offset 16.
     */
    private void writeIBeaconProperties(TRBrokerConfig config, BrokerErrorDelegate callback){
        if(session.firmwareVersion < 5){
            callback.onComplete(0);
        }else{
            byte[] payload = new byte[17];
            if(config.iBeaconProximityUuid != null && config.iBeaconProximityUuid.length == 16){
                ByteUtil.copyBytes(config.iBeaconProximityUuid, 0, payload, 0, config.iBeaconProximityUuid.length);
            }
            ByteUtil.writeByte(payload, 16, config.iBeaconTxPowerRef);
            writeMemory(BeaconField.IBeaconProperties.getOffset(), payload, callback);
        }
    }

    /**
     * A null timestamp means the phone's current time. The frame carries a flag byte with only bit
     * 2 set, the time slot since the base time and the days since the base date as 16-bit values,
     * then a zero short, a zero byte and 16 zero bytes.
     */
    private void writeRtc(Long atTimestamp, BrokerErrorDelegate callback){

        long timestamp = System.currentTimeMillis();

        if(atTimestamp != null) {
            timestamp = atTimestamp.longValue();
        }

        BrokerCommand command = new BrokerCommand(BrokerCommandId.WriteRtc);
        int configByte = 0;
        configByte = ByteUtil.setFlag(configByte, 1, false);
        configByte = ByteUtil.setFlag(configByte, 2, true);
        configByte = ByteUtil.setFlag(configByte, 4, false);
        command.writeByte(configByte);

        int ticksFromMidnight = DateUtil.timeSlotSinceBase(timestamp);
        int daysFromRefDate = DateUtil.daysSinceBase(timestamp);

        command.writeShort(ticksFromMidnight, 0);
        command.writeShort(daysFromRefDate, 0);
        command.writeShort(0, 0);
        command.writeByte(0x00);
        command.writeBytes(new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00});

        logDebug("writeRtc", "TimestampToWrite: " + TimeUtils.formatTimestamp(timestamp));
        logDebug("writeRtc", "DaysFromRefDate: " + daysFromRefDate);
        logDebug("writeRtc", "TicksFromMidnight: " + ticksFromMidnight);

        sendCommandWithCompletion(command, callback);
    }

    /**
     * Sends the whole image as one command, so it goes through the same packet framing as any
     * other frame.
     */
    private void sendRemoteProgram(byte[] data, BrokerErrorDelegate callback){
        BrokerCommand command = new BrokerCommand(BrokerCommandId.RemoteProgram);
        command.writeBytes(data);
        sendCommandWithCompletion(command, callback);
    }

    /**
     * Consumes the caller's list as lines are sent. Progress is reported at most about once per
     * second.
     */
    private void sendFirmwareLines(ArrayList<byte[]> lines, final ProgressDelegate progressUpdater, BrokerErrorDelegate callback){
        sendFirmwareLines(lines, 0L, lines.size(), 0L, 1000L, progressUpdater, callback);
    }

    /**
     * Each line is sent only after the previous one succeeds, and the first error stops the
     * transfer. Since lastUpdated starts at 0, the first completed line always reports progress
     * (now − 0 > 1000).
     */
    private void sendFirmwareLines(final ArrayList<byte[]> lines, final long sent, final long total, final long lastUpdated, final long updateInterval, final ProgressDelegate progressUpdater, final BrokerErrorDelegate callback){
        if(lines.size() <= 0){
            callback.onComplete(0);
            return;
        }

        BrokerCommand command = new BrokerCommand(BrokerCommandId.SendFirmwareLine);
        command.writeBytes(lines.remove(0));
        sendCommandWithCompletion(command, new BrokerErrorDelegate(){
            @Override
            public void onComplete(int errorCode) {
                if(errorCode != 0){
                    callback.onComplete(errorCode);
                }else{
                    long updatedSent = sent + 1;
                    long updatedLastUpdated = lastUpdated == 0 ? System.currentTimeMillis() : lastUpdated;
                    if((System.currentTimeMillis() - lastUpdated) > updateInterval){
                        updatedLastUpdated = System.currentTimeMillis();
                        ProgressDelegate.safeInvoke(progressUpdater, updatedSent, total);
                    }

                    sendFirmwareLines(lines, updatedSent, total, updatedLastUpdated, updateInterval, progressUpdater, callback);
                }
            }
        });

    }

    /**
     * Used for RTC updates: only StartConnection and SendIdentity run before onAuthenticated,
     * without configuration or key steps.
     */
    private void runAuthenticateOnly(){
        changeState(ConnectionState.Authenticating);
        session.timings.finishRequest();
        runEncryptedStartConnection(new BrokerErrorDelegate() {
            @Override
            public void onComplete(int errorCode) {
                if(errorCode != 0){
                    endSessionWithError(errorCode);
                }else{
                    runSendIdentity(new BrokerErrorDelegate() {
                        @Override
                        public void onComplete(int errorCode) {
                            if(errorCode != 0){
                                endSessionWithError(errorCode);
                            }else{
                                onAuthenticated();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The session is ended with the result whether it succeeds or fails, so the ended delegate
     * always reports it.
     */
    private void runRtcUpdate(){
        downloadDeviceRtcCookie(new BrokerErrorDelegate() {
            @Override
            public void onComplete(int errorCode) {
                if(errorCode != 0){
                    endSessionWithError(errorCode);
                }else{
                    uploadDeviceRtc(new BrokerErrorDelegate() {
                        @Override
                        public void onComplete(int errorCode) {
                            endSessionWithError(errorCode);
                        }
                    });
                }
            }
        });
    }

    /**
     * The serial sent to the server is taken from the start-connection reply. Any server error is
     * reported as 39461, and the cookie and timestamp are kept for uploadDeviceRtc.
     */
    private void downloadDeviceRtcCookie(final BrokerErrorDelegate callback){
        String serialNumber = String.format(Locale.US, "%d", session.startTime);
        TRServer.getInstance().downloadRtcUpdateCookie(brokerVars.key, serialNumber, new TRServer.TRRtcUpdateCookieDelegate() {
            @Override
            public void onComplete(TRError error, byte[] nonce, long timestampInMilliSeconds) {
                if(error == null){
                    brokerVars.nonce = nonce;
                    brokerVars.timestamp = timestampInMilliSeconds;
                    logDebug("downloadDeviceRtcCookie.onComplete", "RTC Update Cookie: %s", StringUtil.describe(brokerVars.nonce));
                    safeNotifyBrokerError(callback, 0);
                }else{
                    safeNotifyBrokerError(callback, 39461);
                }
            }
        });
    }

    /**
     * On success the session's broker time is replaced by the server timestamp, so the end report
     * shows the new clock.
     */
    private void uploadDeviceRtc(final BrokerErrorDelegate callback){
        BrokerCommand command = buildProgramRtcCookie();
        sendCommandWithCompletion(command, new BrokerErrorDelegate() {
            @Override
            public void onComplete(int errorCode) {
                if(errorCode == 0){
                    session.elapsed = brokerVars.timestamp;
                }
                safeNotifyBrokerError(callback, errorCode);
            }
        });
    }

    void startRssiPolling(Context context, long interval, PeripheralCallback callback){
        peripheral.startRssiPolling(context, interval, callback);
    }

    void releasePeripheral(){
        peripheral.release();
    }

    /**
     * Logs a tracking event for the result before answering. On success the first 2 reply bytes
     * (command and status) are stripped; checkReplyStatus has already ensured there are at least
     * two.
     */
    void hostCommand(byte[] serverFrame, final BrokerResponseDelegate callback){
        BrokerCommand command = new BrokerCommand(BrokerCommandId.HostCommand);
        command.writeBytes(serverFrame);

        sendBrokerCommand(command, new BrokerFrameDelegate(){
            @Override
            public void onComplete(int errorCode, byte[] data) {
                reportHostCommandResult(errorCode);

                if(errorCode != 0){
                    TRError error = TRError.fromDeviceErrorCode(errorCode);
                    safeNotifyBrokerResponse(callback, error, null);
                }else if(data != null){
                    byte[] response = new byte[data.length - 2];
                    ByteUtil.copyBytes(data, 2, response, 0, response.length);
                    safeNotifyBrokerResponse(callback, null, response);
                }else{
                    TRError error = TRError.fromDeviceErrorCode(39441);
                    safeNotifyBrokerResponse(callback, error, null);
                }
            }
        });
    }

    /**
     * Reports null on success and the mapped error otherwise; unlike runObtainKeyAndReport, the
     * session stays open.
     */
    void obtainKey(final ErrorDelegate callback){

        session.operation = BrokerOperation.ObtainKey;
        runObtainKeyExecute(new BrokerErrorDelegate() {
            @Override
            public void onComplete(int errorCode) {
                reportObtainKeyResult(errorCode);

                TRError error = null;
                if(errorCode != 0) {
                    error = TRError.fromErrorCode(errorCode);
                }

                safeNotifyError(callback, error);
            }
        });
    }



    /**
     * The random identifier marks the session as a host session. notifySessionEnded checks it to
     * log the matching end event.
     */
    void startHostSession(){
        session.errorText = StringUtil.randomUuid();
        session.operation = BrokerOperation.StartHostSession;

        session.updateLocation();

        TRDatabase.getInstance().logTrackingEvent(session);
    }

    /**
     * The exit code is set only for this tracking event and then reset to 0, so a host command
     * result does not become the session's final exit code.
     */
    private void reportHostCommandResult(int deviceError){
        session.operation = BrokerOperation.HostCommand;
        session.exitCode = deviceError;

        session.updateLocation();
        TRDatabase.getInstance().logTrackingEvent(session);

        session.exitCode = 0;
    }

    /**
     * Logs only when the last command sent was ObtainKeyExecute, so a refusal such as the busy
     * code 39462 is not recorded under the wrong command.
     */
    private void reportObtainKeyResult(int deviceError){
        if(brokerVars.command.commandId == BrokerCommandId.ObtainKeyExecute.code){
            session.operation = BrokerOperation.ObtainKey;
            session.exitCode = deviceError;

            session.updateLocation();
            TRDatabase.getInstance().logTrackingEvent(session);

            session.exitCode = 0;
        }
    }

    /**
     * Connect only: no lock is taken, and any delegates already installed are replaced. A session
     * that is already connected just starts RSSI polling.
     */
    static void requestConnection(final TRDeviceScanner scanner, final TRDevice device, BrokerConfig config){
        if(device.getPeripheral() == null){
            logDebug("requestConnection", "Device has no peripheral.");
            return;
        }

        final BrokerSession brokerSession = BrokerSession.getOrCreateSession(device.getPeripheral());

        if(brokerSession.sessionLocked){
            logDebug("requestConnection", "Skipping quick connect because session is locked.");
            return;
        }

        config.device = device;
        config.step = SessionStep.Connect;

        if(brokerSession.state == ConnectionState.Connected){
            scanner.startRssiPolling(brokerSession);
        }else{
            brokerSession.sessionStartedDelegate = new SessionStartedDelegate() {
                @Override
                public void onStarted(BrokerSession brokerSession) {
                    scanner.startRssiPolling(brokerSession);
                }
            };

            brokerSession.sessionEndedDelegate = new SessionEndedDelegate() {
                @Override
                public void onSessionEnded(BrokerSession brokerSession, SessionState session) {
                    logDebug("requestConnection", "Session has ended");
                    scanner.handleSessionEnded(brokerSession, session);
                }
            };

            brokerSession.startSession(config);
        }
    }

    /**
     * Installs authenticate-and-poll delegates even while a session is running. In any non-idle
     * state other than Connected, polling starts and startSession then returns early unless the
     * peripheral has actually disconnected.
     */
    static void requestAuthenticate(final TRDeviceScanner scanner, final TRDevice device, final String pinCode, BrokerConfig config){
        if(device.getPeripheral() == null){
            logDebug("requestAuthenticate", "Device has no peripheral.");
            return;
        }

        final BrokerSession brokerSession = BrokerSession.getOrCreateSession(device.getPeripheral());

        if(brokerSession.sessionLocked){
            logDebug("requestAuthenticate", "Skipping quick authenticate because session is locked.");
            return;
        }

        config.device = device;
        config.step = SessionStep.Authenticate;
        config.name = pinCode;
        brokerSession.sessionStartedDelegate = new BrokerSession.SessionStartedDelegate() {
            @Override
            public void onStarted(BrokerSession brokerSession) {
                brokerSession.authenticate(pinCode, device.getAuthCookie().getData());
            }
        };


        brokerSession.authenticatedDelegate = new SessionAuthenticatedDelegate() {
            @Override
            public void onAuthenticated(BrokerSession brokerSession) {
                scanner.startRssiPolling(brokerSession);
            }
        };

        brokerSession.sessionEndedDelegate = new SessionEndedDelegate() {
            @Override
            public void onSessionEnded(BrokerSession brokerSession, SessionState session) {
                logDebug("requestAuthenticate", "Session has ended");
                scanner.handleSessionEnded(brokerSession, session);
            }
        };

        if(brokerSession.state == ConnectionState.Connected){
            scanner.startRssiPolling(brokerSession);
        }else {

            if(brokerSession.state != ConnectionState.Disconnected){
                scanner.startRssiPolling(brokerSession);
            }

            brokerSession.startSession(config);
        }
    }

    /**
     * Creates a session if none exists; a new session has never started a connection, so the
     * result is then false.
     */
    static boolean interrupt(TRDevice device, InterruptDelegate callback){
        if(device.getPeripheral() == null){
            logDebug("interrupt", "Device has no peripheral.");
            return false;
        }
        return BrokerSession.getOrCreateSession(device.getPeripheral()).requestInterrupt(callback);
    }

    boolean isSessionLocked(){
        return sessionLocked;
    }

    /**
     * Records the callback, marks the session interrupted and disconnects, but only after a
     * connection has been started. The callback fires at once only for an idle session with no
     * pending delegates; otherwise notifySessionEnded fires it after the end report. Returns
     * whether a connection had been started.
     */
    boolean requestInterrupt(InterruptDelegate callback){
        logDebug("interrupt", " **** INTERRUPTING SESSION **** ");
        logSessionState("interrupt");
        interruptDelegate = callback;

        if(connectionStarted){
            interrupted = true;
            PeripheralConnector.disconnect(peripheral);
        }

        if(state == ConnectionState.Disconnected && sessionStartedDelegate == null && sessionEndedDelegate == null){
            interruptDelegate = null;
            logDebug("interrupt", "State is disconnected and no session end delegate, immediately notify interrupted.");
            safeNotifyInterrupt(callback, this);
        }

        return connectionStarted;
    }

    /**
     * Returns null for a missing device or cookie; two nulls compare equal in the Arrays.equals
     * check in requestOpenInternal.
     */
    private static byte[] getAuthCookieBytes(TRDevice device){
        byte[] cookieData = null;
        if(device != null){
            AuthCookie cookie = device.getAuthCookie();
            if(cookie != null){
                cookieData = cookie.getData();
            }
        }
        return cookieData;
    }

    /**
     * Clears the current timings when a locked session refuses a request, and swallows any
     * exception.
     */
    private void logMetrics(){
        try {
            if(session != null && session.timings != null){
                session.timings.reset();
            }
        } catch (Exception e) {
            logError("logMetrics", e);
        }
    }

    /**
     * The action ignores its done callback, because runObtainKeyAndReport ends the session itself;
     * the caller hears the result from the ended delegate.
     */
    static void requestOpen(final TRDevice device, BrokerConfig config, String pinCode, final DeviceActionDelegate callback){
        requestOpenInternal(device, config, pinCode, BrokerOperation.ObtainKey, SessionStep.RequestOpen, new PerformActionDelegate() {
            @Override
            public void onPerformAction(BrokerSession session, BrokerErrorDelegate done) {
                session.runObtainKeyAndReport();
            }
        },  new ErrorDelegate() {
            @Override
            public void onComplete(TRError error) {
                safeNotifyDeviceAction(callback, device, error);
            }
        });
    }

    /**
     * Works like requestOpenInternal without the auth cookie check. It takes the lock,
     * authenticates only with StartConnection and SendIdentity, and then runs the server-backed
     * RTC update.
     */
    static void requestRtcUpdate(final TRDevice device, BrokerConfig config, final DeviceActionDelegate callback){

        if(device.getPeripheral() == null){
            TRError error = TRError.invalidParam("device", "Must obtain device object from scanning.");
            safeNotifyDeviceAction(callback, device, error);
            return;
        }

        final BrokerSession brokerSession = BrokerSession.getOrCreateSession(device.getPeripheral());

        brokerSession.logSessionState("remoteUpdateRtc");

        if(brokerSession.sessionLocked){
            logDebug("remoteUpdateRtc", "Session locked by another caller, cannot proceed with requestOpen");
            safeNotifyDeviceAction(callback, device, TRError.fromErrorCode(39464));
        }else{
            brokerSession.sessionLocked = true;
            config.operation = BrokerOperation.RemoteRtcUpdate;

            if(brokerSession.session != null){
                brokerSession.session.operation = config.operation;
            }

            config.device = device;
            config.step = SessionStep.UpdateRtc;

            logDebug("remoteUpdateRtc", "Setting session started callback for %s for updateRtc", brokerSession.peripheral.getDisplayName());

            brokerSession.sessionStartedDelegate = new SessionStartedDelegate() {
                @Override
                public void onStarted(BrokerSession brokerSession) {
                    brokerSession.runAuthenticateOnly();
                }
            };

            brokerSession.authenticatedDelegate = new SessionAuthenticatedDelegate(){
                @Override
                public void onAuthenticated(BrokerSession brokerSession) {
                    brokerSession.runRtcUpdate();
                }
            };

            brokerSession.sessionEndedDelegate = new SessionEndedDelegate() {
                @Override
                public void onSessionEnded(BrokerSession brokerSession, SessionState session) {
                    logDebug("remoteUpdateRtc", "Session has ended");
                    device.setTiming(session);
                    TRError error = TRError.fromErrorInfo(session);
                    safeNotifyDeviceAction(callback, device, error);
                }
            };

            // Timings are finished and the state code is copied before branching, so the config
            // records the state in which the request arrived.
            brokerSession.syncSessionState();
            config.stateCode = brokerSession.state.code;
            // An authenticated session goes straight to the update. A disconnected one starts from
            // scratch, and a connected one jumps in at the started step. In any other state the
            // delegates wait for the running attempt to reach them.
            if(brokerSession.state == ConnectionState.Authenticated){
                brokerSession.runRtcUpdate();
            }else if(brokerSession.state == ConnectionState.Disconnected){
                brokerSession.startSession(config);
            }else if(brokerSession.state == ConnectionState.Connected){
                brokerSession.sessionStartedDelegate.onStarted(brokerSession);
            }
        }

    }

    private interface ConfigDelegate{
        void onComplete(TRBrokerConfig config, int errorCode);
    }

    interface BrokerConfigErrorDelegate {
        /**
         * A null delegate throws inside the try, and the exception is only logged; the same holds
         * for the other safeInvoke helpers below.
         */
        static void safeInvoke(BrokerConfigErrorDelegate delegate, TRBrokerConfig config, TRError error) {
            try{
                delegate.onComplete(config, error);
            }catch(Exception e) {
                TrLogger.logInfoError(BrokerConfigErrorDelegate.class, "safeInvoke", e);
            }
        }

        void onComplete(TRBrokerConfig config, TRError error);
    }

    interface ComponentVersionErrorDelegate {
        static void safeInvoke(ComponentVersionErrorDelegate delegate, TRComponentVersion version, TRError error) {
            try{
                delegate.onComplete(version, error);
            }catch(Exception e) {
                TrLogger.logInfoError(ComponentVersionErrorDelegate.class, "safeInvoke", e);
            }
        }

        void onComplete(TRComponentVersion version, TRError error);
    }

    interface DeviceActionDelegate {
        void onResult(TRDevice device, TRError error);
    }

    private interface BrokerErrorDelegate {
        void onComplete(int errorCode);

        static void safeInvoke(BrokerErrorDelegate delegate, int errorCode) {
            try{
                delegate.onComplete(errorCode);
            }catch(Exception e) {
                TrLogger.logInfoError(BrokerErrorDelegate.class, "safeInvoke", e);
            }
        }
    }

    private interface PerformActionDelegate {
        void onPerformAction(BrokerSession session, BrokerErrorDelegate done);


        static void safeInvoke(PerformActionDelegate delegate, BrokerSession brokerSession, BrokerErrorDelegate done) {
            try{
                delegate.onPerformAction(brokerSession, done);
            }catch(Exception e) {
                TrLogger.logInfoError(PerformActionDelegate.class, "safeInvoke", e);
            }
        }
    }

    /**
     * Allows tx power 0 to 100 and advertising rate 0 to 255. Major, minor and UUID length are
     * checked only when iBeacon is supported, and a null UUID passes.
     */
    static TRError validateBrokerConfig(TRBrokerConfig brokerConfig){

        if(brokerConfig.txPower < 0 || brokerConfig.txPower > 100){
            return TRError.invalidApiCall("writeBrokerConfig", "txPower must be between 0 and 100");
        }

        if(brokerConfig.advertisingRate < 0 || brokerConfig.advertisingRate > 255){
            return TRError.invalidApiCall("writeBrokerConfig", "advertisingRate must be between 0 and 255");
        }

        if(brokerConfig.isIBeaconIsSupported()){

            if(brokerConfig.iBeaconMajor < 0 || brokerConfig.iBeaconMajor > 65535){
                return TRError.invalidApiCall("writeBrokerConfig", "iBeaconMajor must be between 0 and 65535");
            }

            if(brokerConfig.iBeaconMinor < 0 || brokerConfig.iBeaconMinor > 65535){
                return TRError.invalidApiCall("writeBrokerConfig", "iBeaconMinor must be between 0 and 65535");
            }

            if(brokerConfig.iBeaconProximityUuid != null && brokerConfig.iBeaconProximityUuid.length != 16){
                return TRError.invalidApiCall("writeBrokerConfig", "iBeaconProximityUuid must be exactly 16 bytes in length.");
            }
        }

        return null;
    }

    interface ErrorDelegate {
        void onComplete(TRError error);

        static void safeInvoke(ErrorDelegate delegate, TRError error) {
            try{
                delegate.onComplete(error);
            }catch(Exception e) {
                TrLogger.logInfoError(ErrorDelegate.class, "safeInvoke", e);
            }
        }
    }

    /**
     * The one-element array lets the inner callback hand the config to the final callback. It
     * stays null unless the read succeeded.
     */
    static void readBrokerConfigFor(final TRDevice device, BrokerConfig config, String pinCode, final BrokerConfigErrorDelegate callback){
        final TRBrokerConfig[] bcr = new TRBrokerConfig[]{null};

        requestOpenInternal(device,  config, pinCode, BrokerOperation.ReadBrokerConfig, SessionStep.ReadBrokerConfig, new PerformActionDelegate() {
            @Override
            public void onPerformAction(BrokerSession brokerSession, final BrokerErrorDelegate done) {
                brokerSession.readBrokerConfig(new ConfigDelegate() {
                    @Override
                    public void onComplete(TRBrokerConfig brokerConfig, int errorCode) {
                        if(errorCode == 0){
                            bcr[0] = brokerConfig;
                        }
                        BrokerErrorDelegate.safeInvoke(done, errorCode);
                    }
                });
            }
        }, new ErrorDelegate(){
            @Override
            public void onComplete(TRError error) {
                BrokerConfigErrorDelegate.safeInvoke(callback, bcr[0], error);
            }
        });
    }

    /**
     * Invalid configs are rejected before any connection is attempted.
     */
    static void writeBrokerConfigFor(final TRDevice device, BrokerConfig config, String pinCode, final TRBrokerConfig brokerConfig, final ErrorDelegate callback){
        final TRError brokerConfigError = validateBrokerConfig(brokerConfig);
        if(brokerConfigError != null){
            ErrorDelegate.safeInvoke(callback, brokerConfigError);
            return;
        }

        requestOpenInternal(device,  config, pinCode, BrokerOperation.WriteBrokerConfig, SessionStep.WriteBrokerConfig, new PerformActionDelegate() {
            @Override
            public void onPerformAction(BrokerSession brokerSession, final BrokerErrorDelegate done) {
                brokerSession.readRtcTimestampAndFields(brokerConfig, new BrokerErrorDelegate() {
                    @Override
                    public void onComplete(int errorCode) {
                        BrokerErrorDelegate.safeInvoke(done, errorCode);
                    }
                });
            }
        }, new ErrorDelegate(){
            @Override
            public void onComplete(TRError error) {
                ErrorDelegate.safeInvoke(callback, error);
            }
        });
    }

    /**
     * Writes the clock and fields, then reads the whole config back, so the caller receives what
     * the broker now holds. The result is null if either step fails.
     */
    static void programBrokerFor(final TRDevice device, BrokerConfig config, String pinCode, final TRBrokerConfig brokerConfig, final BrokerConfigErrorDelegate callback){
        TRError brokerConfigError = validateBrokerConfig(brokerConfig);
        if(brokerConfigError != null){
            BrokerConfigErrorDelegate.safeInvoke(callback, null, brokerConfigError);
            return;
        }

        final TRBrokerConfig[] bcr = new TRBrokerConfig[]{null};

        requestOpenInternal(device, config, pinCode, BrokerOperation.ProgramBroker, SessionStep.ProgramBroker, new PerformActionDelegate() {
            @Override
            public void onPerformAction(final BrokerSession brokerSession, final BrokerErrorDelegate done) {
                brokerSession.readRtcTimestampAndFields(brokerConfig, new BrokerErrorDelegate(){
                    @Override
                    public void onComplete(int errorCode) {
                        if(errorCode != 0){
                            BrokerErrorDelegate.safeInvoke(done, errorCode);
                            return;
                        }

                        brokerSession.readBrokerConfig(new ConfigDelegate(){
                            @Override
                            public void onComplete(TRBrokerConfig readConfig, int errorCode) {
                                if(errorCode == 0){
                                    bcr[0] = readConfig;
                                }
                                BrokerErrorDelegate.safeInvoke(done, errorCode);
                            }
                        });
                    }
                });
            }
        }, new ErrorDelegate(){
            @Override
            public void onComplete(TRError error) {
                BrokerConfigErrorDelegate.safeInvoke(callback, bcr[0], error);
            }
        });
    }


    /**
     * The image goes out as one RemoteProgram command after full authentication.
     */
    static void remoteProgramFor(final TRDevice device, BrokerConfig config, String pinCode, final byte[] imageData, final ErrorDelegate callback){
        requestOpenInternal(device, config, pinCode, BrokerOperation.RemoteProgram, SessionStep.RemoteProgram, new PerformActionDelegate() {
            @Override
            public void onPerformAction(BrokerSession brokerSession, final BrokerErrorDelegate done) {
                brokerSession.sendRemoteProgram(imageData, done);
            }
        }, callback);
    }

    /**
     * The action completes at once with 0, so the caller's result is just the outcome of
     * authentication and close.
     */
    static void verifyAuthPermissionFor(final TRDevice device, BrokerConfig config, String pinCode, final ErrorDelegate callback){
        requestOpenInternal(device, config, pinCode, BrokerOperation.VerifyAuthPermission, SessionStep.VerifyAuthPermission, new PerformActionDelegate() {
            @Override
            public void onPerformAction(BrokerSession brokerSession, final BrokerErrorDelegate done) {
                done.onComplete(0);
            }
        }, callback);
    }

    /**
     * Reads only the four component versions, on top of status and device data, without VerifyCode
     * or memory reads.
     */
    static void readAllVersionsFor(final TRDevice device, BrokerConfig config, String pinCode, final BrokerConfigErrorDelegate callback){
        final TRBrokerConfig[] bcr = new TRBrokerConfig[]{null};

        requestOpenInternal(device,  config, pinCode, BrokerOperation.ReadAllVersions, SessionStep.ReadAllVersions, new PerformActionDelegate() {
            @Override
            public void onPerformAction(BrokerSession brokerSession, final BrokerErrorDelegate done) {
                final TRBrokerConfig config1 = new TRBrokerConfig();
                config1.updateFromStatus(brokerSession.session);
                config1.updateFromDevice(device);
                brokerSession.readHardwareVersion(config1, new BrokerErrorDelegate(){
                    @Override
                    public void onComplete(int errorCode) {
                        if(errorCode == 0){
                            bcr[0] = config1;
                        }
                        BrokerErrorDelegate.safeInvoke(done, errorCode);
                    }
                });
            }
        }, new ErrorDelegate(){
            @Override
            public void onComplete(TRError error) {
                BrokerConfigErrorDelegate.safeInvoke(callback, bcr[0], error);
            }
        });
    }

    /**
     * The version is passed on only when the read succeeded and produced one; otherwise the caller
     * gets null with the error.
     */
    static void readOneVersionFor(final TRDevice device, BrokerConfig config, String pinCode, final TRDeviceComponent component, final ComponentVersionErrorDelegate callback){
        final TRComponentVersion[] version = new TRComponentVersion[]{null};

        requestOpenInternal(device,  config, pinCode, BrokerOperation.ReadOneVersion, SessionStep.ReadOneVersion, new PerformActionDelegate() {
            @Override
            public void onPerformAction(BrokerSession brokerSession, final BrokerErrorDelegate done) {
                brokerSession.readComponentVersion(component, new ComponentVersionDelegate(){
                    @Override
                    public void onComplete(TRComponentVersion theVersion, int errorCode) {
                        if(errorCode == 0 && theVersion != null){
                            version[0] = theVersion;
                        }
                        BrokerErrorDelegate.safeInvoke(done, errorCode);

                    }
                });
            }
        }, new ErrorDelegate(){
            @Override
            public void onComplete(TRError error) {
                ComponentVersionErrorDelegate.safeInvoke(callback, version[0], error);
            }
        });
    }

    /**
     * A null timestamp writes the phone's current time.
     */
    static void writeRtcFor(final TRDevice device, BrokerConfig config, String pinCode, final Long timestamp, final ErrorDelegate callback){
        requestOpenInternal(device, config, pinCode, BrokerOperation.WriteRtc, SessionStep.WriteRtc, new PerformActionDelegate() {
            @Override
            public void onPerformAction(BrokerSession brokerSession, final BrokerErrorDelegate done) {
                brokerSession.writeRtc(timestamp, done);
            }
        }, new ErrorDelegate(){
            @Override
            public void onComplete(TRError error) {
                ErrorDelegate.safeInvoke(callback, error);
            }
        });

    }

    interface ProgressDelegate {
        static void safeInvoke(ProgressDelegate delegate, long finished, long total) {
            try{
                delegate.onProgress(finished, total);
            }catch(Exception e) {
                TrLogger.logInfoError(ProgressDelegate.class, "safeInvoke", e);
            }
        }

        void onProgress(long finished, long total);
    }

    /**
     * Progress is reported through progressDelegate while the lines are sent; the final error, if
     * any, arrives through callback.
     */
    static void flashFirmwareFor(final TRDevice device, BrokerConfig config, String pinCode, final ArrayList<byte[]> lines, final ProgressDelegate progressDelegate, final ErrorDelegate callback){
        requestOpenInternal(device, config, pinCode, BrokerOperation.FlashFirmware, SessionStep.FlashFirmware, new PerformActionDelegate() {
            @Override
            public void onPerformAction(BrokerSession brokerSession, final BrokerErrorDelegate done) {
                brokerSession.sendFirmwareLines(lines, progressDelegate, done);
            }
        }, callback);
    }

    /**
     * Common path for the authenticated actions. It rejects a device without a peripheral, a
     * session busy with another auth cookie (39463) and a locked session (39464). It then installs
     * the started, authenticated and ended delegates and enters the chain at the point that
     * matches the current state.
     */
    static void requestOpenInternal(final TRDevice device, BrokerConfig config, final String pinCode, BrokerOperation operation, SessionStep step, final PerformActionDelegate performAction, final ErrorDelegate callback){

        if(device.getPeripheral() == null){
            TRError error = TRError.invalidParam("device", "Must obtain device object from scanning.");
            safeNotifyError(callback, error);
            return;
        }

        final BrokerSession brokerSession = BrokerSession.getOrCreateSession(device.getPeripheral());

        // A session that is authenticating or authenticated under a different auth cookie is left
        // running, and the request is refused.
        if(brokerSession.state == ConnectionState.Authenticating || brokerSession.state == ConnectionState.Authenticated) {
            byte[] currentSessionAuthCookie = getAuthCookieBytes(brokerSession.getDevice());
            byte[] requestedAuthCookieData = getAuthCookieBytes(device);

            if(!Arrays.equals(currentSessionAuthCookie, requestedAuthCookieData)) {
                long currentPermissionId = -1L;
                if(brokerSession.getDevice() != null){
                    currentPermissionId = brokerSession.getDevice().getPermissionId().longValue();
                }

                logDebug("doBrokerSession", String.format(Locale.US, "Another session is active with a different auth cookie, terminating session, \nsession auth cookie: %s,\n device auth cookie: %s,\nsession permission id: %d\n device permission id: %d",
                        StringUtil.describe(currentSessionAuthCookie),
                        StringUtil.describe(requestedAuthCookieData),
                        currentPermissionId,
                        device.getPermissionId()
                ));
                safeNotifyError(callback, TRError.fromErrorCode(39463));
                return;
            }
        }

        brokerSession.logSessionState("doBrokerSession");

        if(brokerSession.sessionLocked){
            logDebug("doBrokerSession", "Session locked by another caller, cannot proceed with session");
            brokerSession.logMetrics();
            safeNotifyError(callback, TRError.fromErrorCode(39464));
        }else{
            brokerSession.sessionLocked = true;


            config.operation = operation;

            if(brokerSession.session != null){
                brokerSession.session.operation = config.operation;
            }

            config.device = device;
            config.step = step;
            config.name = pinCode;

            logDebug("doBrokerSession", "Setting session started callback for %s for doBrokerSession", brokerSession.peripheral.getDisplayName());

            // The started delegate runs the full authentication with this request's pin and the
            // device's auth cookie.
            brokerSession.sessionStartedDelegate = new SessionStartedDelegate() {
                @Override
                public void onStarted(BrokerSession brokerSession) {
                    brokerSession.authenticate(pinCode, device.getAuthCookie().getData());
                }
            };

            brokerSession.authenticatedDelegate = new SessionAuthenticatedDelegate(){
                @Override
                public void onAuthenticated(final BrokerSession brokerSession) {
                    // The action's result code ends the session, so every action finishes by
                    // closing and reporting through the ended delegate.
                    PerformActionDelegate.safeInvoke(performAction, brokerSession, new BrokerErrorDelegate() {
                        @Override
                        public void onComplete(int errorCode) {
                            brokerSession.endSessionWithError(errorCode);
                        }
                    });
                }
            };

            brokerSession.sessionEndedDelegate = new SessionEndedDelegate() {
                @Override
                public void onSessionEnded(BrokerSession brokerSession, SessionState session) {
                    logDebug("doBrokerSession", "Session has ended");
                    device.setTiming(session);
                    TRError error = TRError.fromErrorInfo(session);
                    safeNotifyError(callback, error);
                }
            };

            brokerSession.syncSessionState();
            config.stateCode = brokerSession.state.code;
            // An already authenticated session runs the action directly, without the exception
            // guard of safeInvoke. A connected one starts authenticating at once, and a
            // disconnected one starts a new session.
            if(brokerSession.state == ConnectionState.Authenticated){
                performAction.onPerformAction(brokerSession, new BrokerErrorDelegate(){
                    @Override
                    public void onComplete(int errorCode) {
                        brokerSession.endSessionWithError(errorCode);
                    }
                });
            }else if(brokerSession.state == ConnectionState.Disconnected){
                brokerSession.startSession(config);
            }else if(brokerSession.state == ConnectionState.Connected){
                brokerSession.sessionStartedDelegate.onStarted(brokerSession);
            }
        }
   }

    /**
     * Requires session.config to be set whenever session exists, which startSessionInternal
     * ensures.
     */
    void syncSessionState(){
        if(session != null && session.timings != null){
            session.timings.finishTimings();
        }

        if(session != null){
            session.config.stateCode = state.code;
        }
    }

    /**
     * Precedence is connect watchdog (39457), then receive watchdog (39442), then interrupt
     * (39678), then the given code. For example, a clean 0 after the receive watchdog fired
     * becomes 39442.
     */
    private int adjustExitCode(int errorCode){
        if(connectWatchdogFired) return 39457;
        else if(receiveWatchdogFired) return 39442;
        else if (interrupted) return 39678;
        else return errorCode;
    }

    /**
     * Returns a snapshot copy, so callers may iterate while sessions are added or removed.
     */
    static ArrayList<BrokerSession> getAllSessions(){
        return new ArrayList<BrokerSession>(sessionsByPeripheral.values());
    }

    /**
     * A null peripheral or an unknown id yields null.
     */
    static BrokerSession findSession(BrokerPeripheral peripheral){
        BrokerSession brokerSession = null;
        if(peripheral != null){
            if(sessionsByPeripheral.containsKey(peripheral.getId())){
                brokerSession = sessionsByPeripheral.get(peripheral.getId());
            }
        }

        return brokerSession;
    }

    /**
     * Creates and registers a new session on first use. Later calls for the same peripheral id
     * return that instance until notifySessionEnded removes it.
     */
    static BrokerSession getOrCreateSession(BrokerPeripheral peripheral){

        logDebug("sessionWithPeripheral", "Getting session with peripheral: %s - %s", peripheral.getId(), peripheral.getDisplayName());

        BrokerSession brokerSession = findSession(peripheral);
        if(brokerSession == null){
            brokerSession = new BrokerSession(peripheral);
            addSession(brokerSession);
        }

        return brokerSession;
    }

    /**
     * put replaces any entry for the same peripheral id, so re-adding on start keeps exactly one
     * session per id.
     */
    private static void addSession(BrokerSession brokerSession){
        try{
            synchronized(sessionsByPeripheral){
                sessionsByPeripheral.put(brokerSession.peripheral.getId(), brokerSession);
            }
        }catch(Exception e){
            TrLogger.logInfoError(BrokerSession.class, "addSession", e);
        }
    }

    private static void removeSession(BrokerSession brokerSession){
        try{
            synchronized(sessionsByPeripheral){
                sessionsByPeripheral.remove(brokerSession.peripheral.getId());
            }
        }catch(Exception e){
            TrLogger.logInfoError(BrokerSession.class, "removeSession", e);
        }
    }

    /**
     * On 0, data is the decrypted reply starting with the command byte; on an error code, data may
     * be null.
     */
    private interface BrokerFrameDelegate {
        void onComplete(int errorCode, byte[] data);
    }
    private interface PrepareCommandDelegate {
        void onPrepared(int errorCode, BrokerCommand brokerCommand);
    }

    private interface ReadMemoryDelegate {
        void onComplete(int errorCode, byte[] data);
    }

    private interface ParseFrameDelegate {
        void onFrame(int errorCode, byte[] data);
    }

    private interface ComponentVersionDelegate {
        void onComplete(TRComponentVersion data, int errorCode);
    }


}
