package com.brivono.fs.trframework;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * A BLE peripheral seen in a scan (its device, RSSI and advertisement) and its GATT connection.
 */
class UUPeripheral {
    enum ConnectionState {
        Connected,
        Connecting,
        Disconnected,
        Disconnecting
    }

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothDevice device;
    private int rssi;
    private byte[] scanRecord;
    private String address;
    private String name;
    private final ArrayList<String> serviceUuids = new ArrayList<>();

    private BluetoothGatt gatt;
    private ConnectionState connectionState = ConnectionState.Disconnected;
    private PeripheralConnectCallback connectCallback;
    private PeripheralErrorCallback servicesCallback;
    private final HashMap<UUID, CharacteristicCallback> notifyCallbacks = new HashMap<>();
    private final HashMap<UUID, CharacteristicCallback> pendingCallbacks = new HashMap<>();
    private PeripheralCallback rssiCallback;
    private long rssiInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());

    UUPeripheral() {
    }

    UUPeripheral(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.address = device != null ? device.getAddress() : null;
        this.name = device != null ? device.getName() : null;
        parseScanRecord();
    }

    /** Parses the advertisement: service UUIDs, local name, then the manufacturer data. */
    protected void parseScanRecord() {
        byte[] manufacturerData = null;
        serviceUuids.clear();
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length) {
            final int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            final int type = scanRecord[i + 1] & 0xFF;
            final int start = i + 2;
            final int end = i + 1 + length;
            if (type == 0x02 || type == 0x03) {
                for (int j = start; j + 1 < end; j += 2) {
                    serviceUuids.add(String.format(Locale.US, "%02X%02X", scanRecord[j], scanRecord[j + 1]));
                }
            } else if (type == 0x08 || type == 0x09) {
                name = new String(scanRecord, start, end - start);
            } else if (type == 0xFF) {
                manufacturerData = ArrayUtils.copyRange(scanRecord, start, end - start);
            }
            i = end;
        }
        if (manufacturerData != null) {
            parseManufacturerData(manufacturerData);
        }
    }

    /** Reads the manufacturer data of the advertisement. */
    protected void parseManufacturerData(final byte[] manufacturerData) {
    }

    /** Whether the advertisement names the 16-bit service UUID (hex, e.g. "A7FE"). */
    boolean hasServiceUuid(final String uuid) {
        return serviceUuids.contains(uuid.toUpperCase(Locale.US));
    }

    String getAddress() { return address; }

    String getName() { return name; }

    int getRssi() { return rssi; }

    byte[] getScanRecord() { return scanRecord; }

    List<BluetoothGattService> getServices() {
        return gatt != null ? gatt.getServices() : new ArrayList<BluetoothGattService>();
    }

    String getId() { return address; }

    String getIdentifier() { return address; }

    String getDisplayName() { return name != null ? name + " (" + address + ")" : address; }

    int getLastRssi() { return rssi; }

    BluetoothDevice getBluetoothDevice() { return device; }

    /** The state of this peripheral's GATT connection. */
    ConnectionState getConnectionState(final Context context) {
        return connectionState;
    }

    ConnectionState connectionStateFor(final Context context) {
        return getConnectionState(context);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            final PeripheralConnectCallback callback = connectCallback;
            if (callback == null) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                connectionState = ConnectionState.Connected;
                callback.onPeripheralConnected(UUPeripheral.this);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = ConnectionState.Disconnected;
                connectCallback = null;
                g.close();
                gatt = null;
                callback.onPeripheralFailed(UUPeripheral.this,
                        status == BluetoothGatt.GATT_SUCCESS ? null : SessionError.gattFailed("connect", status));
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            final PeripheralErrorCallback callback = servicesCallback;
            servicesCallback = null;
            if (callback != null) {
                callback.onComplete(UUPeripheral.this, SessionError.gattFailed("discoverServices", status));
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, final BluetoothGattCharacteristic c) {
            final CharacteristicCallback callback = notifyCallbacks.get(c.getUuid());
            if (callback != null) {
                callback.onResult(UUPeripheral.this, c, null);
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
            final CharacteristicCallback callback = pendingCallbacks.remove(c.getUuid());
            if (callback != null) {
                callback.onResult(UUPeripheral.this, c, SessionError.gattFailed("write", status));
            }
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
            final BluetoothGattCharacteristic c = d.getCharacteristic();
            final CharacteristicCallback callback = pendingCallbacks.remove(c.getUuid());
            if (callback != null) {
                callback.onResult(UUPeripheral.this, c, SessionError.gattFailed("setNotify", status));
            }
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt g, final int value, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                rssi = value;
            }
            final PeripheralCallback callback = rssiCallback;
            if (callback != null) {
                callback.onPeripheral(UUPeripheral.this);
            }
            if (rssiCallback != null && rssiInterval > 0) {
                handler.postDelayed(UUPeripheral.this::readRssi, rssiInterval);
            }
        }
    };

    /**
     * Opens the GATT connection; the callback hears of the connect and of the disconnect. A
     * timeout above 0 fails a connect still pending after it.
     */
    void connect(final Context context, final long timeout, final PeripheralConnectCallback callback) {
        connectCallback = callback;
        connectionState = ConnectionState.Connecting;
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            connectionState = ConnectionState.Disconnected;
            connectCallback = null;
            callback.onPeripheralFailed(this, SessionError.operationFailed("connect"));
        } else if (timeout > 0) {
            handler.postDelayed(() -> {
                if (connectCallback == callback && connectionState == ConnectionState.Connecting) {
                    connectCallback = null;
                    connectionState = ConnectionState.Disconnected;
                    gatt.close();
                    gatt = null;
                    callback.onPeripheralFailed(UUPeripheral.this, SessionError.operationFailed("connect"));
                }
            }, timeout);
        }
    }

    /**
     * Polls the RSSI of the open connection every interval; the callback gets this peripheral with
     * each reading, or once with the last known one when there is no connection.
     */
    void startRssiPolling(final Context context, final long interval, final PeripheralCallback callback) {
        rssiCallback = callback;
        rssiInterval = interval;
        readRssi();
    }

    private void readRssi() {
        final PeripheralCallback callback = rssiCallback;
        if (callback != null && (gatt == null || !gatt.readRemoteRssi())) {
            rssiCallback = null;
            callback.onPeripheral(this);
        }
    }

    void stopRssiPolling() {
        rssiCallback = null;
    }

    void disconnect() {
        if (gatt != null) {
            connectionState = ConnectionState.Disconnecting;
            gatt.disconnect();
        }
    }

    void setupNotifications(final NotifyCallback callback) {
        callback.onNotify(this, gatt != null);
    }

    void discoverServices(final long timeout, final PeripheralErrorCallback callback) {
        servicesCallback = callback;
        if (gatt == null || !gatt.discoverServices()) {
            servicesCallback = null;
            callback.onComplete(this, SessionError.notConnected());
        } else if (timeout > 0) {
            handler.postDelayed(() -> {
                if (servicesCallback == callback) {
                    servicesCallback = null;
                    callback.onComplete(UUPeripheral.this, SessionError.operationFailed("discoverServices"));
                }
            }, timeout);
        }
    }

    /** Turns the characteristic's notifications on or off; read hears each notification. */
    void setNotifyState(final BluetoothGattCharacteristic characteristic, final boolean enable, final long timeout,
           final CharacteristicCallback read, final CharacteristicCallback done) {
        if (gatt == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            done.onResult(this, characteristic, SessionError.notConnected());
            return;
        }
        if (enable) {
            notifyCallbacks.put(characteristic.getUuid(), read);
        } else {
            notifyCallbacks.remove(characteristic.getUuid());
        }
        final BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD);
        if (cccd == null) {
            done.onResult(this, characteristic, null);
            return;
        }
        pendingCallbacks.put(characteristic.getUuid(), done);
        cccd.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(cccd)) {
            pendingCallbacks.remove(characteristic.getUuid());
            done.onResult(this, characteristic, SessionError.operationFailed("setNotify"));
        }
        timeoutPending(characteristic, timeout, done, "setNotify");
    }

    void writeCharacteristic(final BluetoothGattCharacteristic characteristic, final byte[] data, final long timeout,
                             final CharacteristicCallback callback) {
        write(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, callback);
        timeoutPending(characteristic, timeout, callback, "write");
    }

    void writeCharacteristicNoResponse(final BluetoothGattCharacteristic characteristic, final byte[] data, final long timeout,
                                       final CharacteristicCallback callback) {
        write(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, callback);
        timeoutPending(characteristic, timeout, callback, "write");
    }

    private void write(final BluetoothGattCharacteristic characteristic, final byte[] data, final int type,
                       final CharacteristicCallback callback) {
        if (gatt == null) {
            callback.onResult(this, characteristic, SessionError.notConnected());
            return;
        }
        characteristic.setWriteType(type);
        characteristic.setValue(data);
        pendingCallbacks.put(characteristic.getUuid(), callback);
        if (!gatt.writeCharacteristic(characteristic)) {
            pendingCallbacks.remove(characteristic.getUuid());
            callback.onResult(this, characteristic, SessionError.operationFailed("write"));
        }
    }

    private void timeoutPending(final BluetoothGattCharacteristic characteristic, final long timeout,
                                final CharacteristicCallback callback, final String operation) {
        if (timeout > 0) {
            handler.postDelayed(() -> {
                if (pendingCallbacks.get(characteristic.getUuid()) == callback) {
                    pendingCallbacks.remove(characteristic.getUuid());
                    callback.onResult(UUPeripheral.this, characteristic, SessionError.operationFailed(operation));
                }
            }, timeout);
        }
    }

    /** Forgets the callbacks of the last connection. */
    void clearState() {
        notifyCallbacks.clear();
        pendingCallbacks.clear();
        servicesCallback = null;
        rssiCallback = null;
    }

    /** Closes the connection and forgets it. */
    void release() {
        clearState();
        connectCallback = null;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        connectionState = ConnectionState.Disconnected;
    }

    JSONObject toJson() {
        final JSONObject json = new JSONObject();
        JsonUtil.put(json, "address", address);
        JsonUtil.put(json, "name", name);
        JsonUtil.put(json, "rssi", rssi);
        JsonUtil.put(json, "scanRecord", Base64Codec.encode(scanRecord));
        return json;
    }

    void fromJson(final JSONObject json) {
        address = JsonUtil.getString(json, "address");
        name = JsonUtil.getString(json, "name");
        rssi = JsonUtil.getInt(json, "rssi");
        scanRecord = JsonUtil.getBytes(json, "scanRecord");
        parseScanRecord();
    }
}
