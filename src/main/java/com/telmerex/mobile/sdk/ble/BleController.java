/*
 * Runs the library in one of two modes: slave mode advertises, and master mode scans and connects
 * to the first device whose signal is strong enough. The constructor picks a Lollipop or legacy
 * advertiser by SDK level and registers this controller as its listener, so scan and advertise
 * events come back through the BleEventListener methods below. Each state change is pushed to the
 * state callback, and the found device is stored in the device manager before the connection is
 * asked to connect it.
 */
package com.telmerex.mobile.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseSettings;
import android.os.Build;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Handles the two operation modes (master/slave).
 * <p>
 */
public final class BleController implements BleEventListener {
    private static final BleLogger logger = BleLogger.getInstance();
    /**
     * Chosen once in the constructor and final, so the SDK check never runs again for this
     * controller.
     */
    private final BleAdvertiserImpl implementation;
    private BluetoothAdapterWrapper adapter;
    private BleLib.BleLibMode mode;

    private BleConnection connection;
    private BleStateListener stateCallback;
    private BleDeviceManager deviceManager;
    private BleLib.BleLibCallback callback;
    /**
     * Minimum RSSI for a found device to trigger a connect, for example -60 passes the default -70
     * while -80 keeps scanning.
     */
    private int rssiThreshold;

    /**
     * @param stateCallback Callback
     * @param deviceManager Used to create or clear the device
     * @param adapter       Local adapter
     * @param mode          Default mode
     * @param callback      Lib callback
     */
    public BleController(final BleStateListener stateCallback,
                         final BleDeviceManager deviceManager,
                         final BluetoothAdapterWrapper adapter,
                         final BleConnection connection,
                         final BleLib.BleLibMode mode,
                         final BleLib.BleLibCallback callback) {
        this.adapter = adapter;
        this.rssiThreshold = -70;
        this.connection = connection;

        this.stateCallback = stateCallback;
        this.deviceManager = deviceManager;
        this.mode = mode;
        this.callback = callback;
        // Lollipop or newer gets LollipopAdvertiser, older versions get LegacyAdvertiser; both
        // receive this controller as the event listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.implementation = new LollipopAdvertiser(this.adapter, this);
        } else {
            this.implementation = new LegacyAdvertiser(this.adapter, this);
        }
    }

    public void setMode(final BleLib.BleLibMode mode_) {
        this.mode = mode_;
    }

    public void setCallback(final BleLib.BleLibCallback callback_) {
        this.callback = callback_;
    }

    public BleLib.BleLibCallback getCallback() {
        return this.callback;
    }

    /**
     * @param threshold -70 by default
     */
    public void setRssiThreshold(final int threshold) {
        this.rssiThreshold = threshold;
    }

    /**
     * @return RSSI threshold
     */
    public int getRssiThreshold() {
        return this.rssiThreshold;
    }

    /**
     * @param uuids
     * @return false, if start was not possible
     * @throws BleException
     */
    public boolean start(final ArrayList<UUID> uuids) throws BleException {
        // scan/advertise
        switch (mode) {
            case BleLibModeSlave:
                return startAdvertising(uuids);
            case BleLibModeMaster:
                // Any scan already running is stopped first, so a second start call does not begin
                // a scan on top of an existing one.
                stopScanning();
                return startScanning(uuids);
            default:
                // Any mode other than slave or master starts nothing and reports failure.
                return false;
        }
    }

    /**
     * Stops the scanning or advertising of the current mode
     */
    public void stop() {
        // stop scanning/advertising
        switch (mode) {
            case BleLibModeSlave:
                stopAdvertising();
                break;
            case BleLibModeMaster:
                stopScanning();
                break;
            default:
                break;
        }
    }

    /**
     * Stops the scanning, if the device is running in master mode.
     */
    public void stopIfScanning() {
        // stop scanning
        if (mode == BleLib.BleLibMode.BleLibModeMaster) {
            stopScanning();
        }
    }

    /**
     * @param uuids
     * @return true, if scanning was started
     * @throws BleException
     */
    private boolean startScanning(final ArrayList<UUID> uuids) throws BleException {
        final boolean started = implementation.startScanning(uuids);
        if (started) {
            // A BleException thrown by setState propagates out of start to its caller.
            this.stateCallback.setState(BleEnums.BleState.BleStateScanning);
        } else {
            this.stateCallback.setState(BleEnums.BleState.BleStateErrorGeneral);
        }
        return started;
    }

    private void stopScanning() {
        implementation.stopScanning();
    }

    /**
     * @param uuids
     * @return true, if advertising was started
     */
    public boolean startAdvertising(final ArrayList<UUID> uuids) throws BleException {
        try {
            // UnsupportedOperationException from the implementation is wrapped, so callers only
            // have to handle the checked BleException.
            return implementation.startAdvertising(uuids, this.callback);
        } catch (UnsupportedOperationException e) {
            throw new BleException(e);
        }
    }

    private void stopAdvertising() {
        implementation.stopAdvertising();
    }

    public void shutdown() {
        // Shutdown only stops the current mode's scanning or advertising; the connection is left
        // as it is.
        stop();
    }

    /**
     * Manual reconnect of a connected device.
     */
    public void connect() throws BleConnectException {
        try {
            // Get the current device
            final BleDevice device = this.deviceManager.getDevice();
            // Without a stored device this returns quietly and does not touch the connection.
            if (device == null || !device.hasDevice()) {
                return;
            }

            // Close the old connection first: open does nothing while a server is still open.
            this.connection.close();
            this.connection.open();

        } catch (Exception e) {
            // Any failure from the device manager, close or open is rethrown as a single
            // BleConnectException.
            throw new BleConnectException(e);
        }
    }

    /**
     * @return true, if the connection to the current device succeeded
     */
    private boolean connectDevice() {
        // Get the current device
        final BleDevice device = this.deviceManager.getDevice();
        // Reached from onDeviceFound right after createDevice, so the manager holds the device
        // just found.
        if (!device.hasDevice()) {
            return false;
        }

        // Check, if connect allowed
        if (!this.connection.isConnectAllowed()) {
            return false;
        }

        try {
            // The connection's own result is returned; only a thrown BleConnectException moves the
            // state to Disconnected, and if that state change also fails a general error is
            // reported instead.
            return this.connection.connect(device);
        } catch (BleConnectException e) {
            try {
                this.stateCallback.setState(BleEnums.BleState.BleStateDisconnected);
            } catch (BleException e1) {
                stateCallback.reportError(BleEnums.BleState.BleStateErrorGeneral);
            }
        }

        return false;
    }

    /**
     * @param bluetoothDevice
     */
    @Override
    public void onDeviceFound(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecord) {
        // Found devices are ignored while the connection reports it is not available.
        if (!connection.isAvailable())
            return;

        try {
            // While a connection is in progress, further found devices are dropped so they cannot
            // replace the device being connected; a failure to read the state is ignored and the
            // RSSI check still runs.
            if (this.stateCallback.getState() == BleEnums.BleState.BleStateConnecting) {
                return;
            }
        } catch (BleException e) {
        }

        // Compare rssi to set threshold
        if (rssi < this.rssiThreshold) {
            // Too weak: the scan continues and this result is discarded.
            implementation.resumeScanning();
        } else {
            // Scanning stops before connecting; if setting the Connecting state fails, the method
            // returns with scanning stopped and no device stored.
            implementation.stopScanning();
            try {
                this.stateCallback.setState(BleEnums.BleState.BleStateConnecting);
            } catch (BleException e) {
                return;
            }
            // Replaces whatever device the manager held before.
            deviceManager.createDevice(bluetoothDevice);
            // The boolean result is not used here; connectDevice handles its own failure states.
            connectDevice();
        }
    }

    /**
     * @param advertiseSettings
     */
    @Override
    public void onAdvertiseStarted(final AdvertiseSettings advertiseSettings) {
        try {
            stateCallback.setState(BleEnums.BleState.BleStateAdvertising);
        } catch (BleException e1) {
            stateCallback.reportError(BleEnums.BleState.BleStateErrorGeneral);
        }
    }

    @Override
    public void onScanStateChanged(int scanSuccess) {
        try {
            // Only the value 1 moves the state to Scanning; any other value reports a general
            // error.
            if (scanSuccess == 1) {
                stateCallback.setState(BleEnums.BleState.BleStateScanning);
            } else {
                stateCallback.reportError(BleEnums.BleState.BleStateErrorGeneral);
            }
        } catch (BleException e1) {
            stateCallback.reportError(BleEnums.BleState.BleStateErrorGeneral);
        }
    }

    @Override
    public void onAdvertiseStateChanged(int advertiseState) {
        try {
            // Only the value 3 moves the state to Advertising; any other value reports a general
            // error.
            if (advertiseState == 3) {
                stateCallback.setState(BleEnums.BleState.BleStateAdvertising);
            } else {
                stateCallback.reportError(BleEnums.BleState.BleStateErrorGeneral);
            }
        } catch (BleException e1) {
            stateCallback.reportError(BleEnums.BleState.BleStateErrorGeneral);
        }
    }
}
