/*
 * Holds a GATT server, opened from the manager with the given callback, and at most one connected
 * reader. open must run before connect, and close drops both.
 */
package com.telmerex.mobile.sdk.ble;

import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * The phone's GATT server that a reader connects to, and the one reader connected to it.
 */
public class BleConnection {
    private final Context context;
    private final BluetoothManager manager;
    private final BluetoothGattServerCallback callback;
    /**
     * Null while closed; isAvailable and isConnectAllowed read it to tell the state.
     */
    private BluetoothGattServer server;
    /**
     * Set by connect or setConnected; null means no reader, and close always clears it.
     */
    private BleDevice connected;

    public BleConnection(Context context, BluetoothManager manager, BluetoothGattServerCallback callback) {
        this.context = context;
        this.manager = manager;
        this.callback = callback;
    }

    public void open() throws BleConnectException {
        // A second open while a server is open keeps that server and opens no other.
        if (server != null)
            return;
        server = manager.openGattServer(context, callback);
        if (server == null)
            throw new BleConnectException("GATT server not available");
    }

    public void close() {
        if (server != null)
            server.close();
        server = null;
        connected = null;
    }

    public BluetoothGattServer getServer() {
        return server;
    }

    /**
     * autoConnect false asks Android for a direct connection, and a false result leaves the
     * recorded reader unchanged. isConnectAllowed is not checked, so a reader already recorded is
     * replaced.
     */
    public boolean connect(BleDevice device) throws BleConnectException {
        if (server == null)
            throw new BleConnectException("GATT server not open");
        if (!server.connect(device.getDevice(), false))
            return false;
        connected = device;
        return true;
    }

    public void setConnected(BleDevice device) {
        connected = device;
    }

    public BleDevice getConnected() {
        return connected;
    }

    public boolean isConnectAllowed() {
        return server != null && connected == null;
    }

    public boolean isAvailable() {
        return server != null;
    }
}
