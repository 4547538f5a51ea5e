/*
 * Exposes each enabled reader id as its own GATT service on the phone's server and relays traffic
 * between a connected reader and the HceCallback listener. An id must pass writeBlock before
 * readBlock or eraseBlock will accept it. readBlock builds the service once and keeps it in
 * enabled, while ids tracks every written id with its on/off flag. Every enable or disable
 * restarts advertising from the enabled keys. Incoming command writes arrive through the server
 * callback tagged with the current connection's session UUID, and sendData returns answers as
 * notifications on the same service.
 */
package com.telmerex.mobile.sdk.internal.reader.ble.adapter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import com.telmerex.mobile.sdk.ble.BleCharacteristic;
import com.telmerex.mobile.sdk.ble.BleConnection;
import com.telmerex.mobile.sdk.ble.BleController;
import com.telmerex.mobile.sdk.ble.BleDevice;
import com.telmerex.mobile.sdk.ble.BleDeviceManager;
import com.telmerex.mobile.sdk.ble.BleEnums;
import com.telmerex.mobile.sdk.ble.BleException;
import com.telmerex.mobile.sdk.ble.BleLib;
import com.telmerex.mobile.sdk.ble.BleStateListener;
import com.telmerex.mobile.sdk.ble.BluetoothAdapterWrapper;
import com.telmerex.mobile.sdk.internal.reader.lib.callback.HceCallback;
import com.telmerex.mobile.sdk.internal.reader.lib.callback.types.HceLibState;
import com.telmerex.mobile.sdk.internal.reader.lib.callback.types.HceSource;
import com.telmerex.mobile.sdk.types.AddressingMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The BLE side of the reader link. Each id (a handle with its addressing mode) that is enabled
 * gets a GATT service whose UUID carries the id, and the phone advertises it; a reader writes its
 * commands to the service's command characteristic and gets the answers as notifications of its
 * response characteristic. The block calls name the steps: write adds an id, read enables it,
 * erase disables it, lock removes it.
 */
public class BleLibrary {
    private static final String VERSION = "2.0.0.0";
    /** High half of the service UUIDs; the low half is the id, the lowest bits of the high half its mode. */
    private static final long SERVICE_MSB = 0x7e1e0000_0000_1000L;
    public static final UUID COMMAND = UUID.fromString("7e1e0001-0000-1000-8000-00805f9b34fb");
    public static final UUID RESPONSE = UUID.fromString("7e1e0002-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final BluetoothManager manager;
    private final BleConnection connection;
    private final BleController controller;
    private HceCallback listener;
    private BleLib.BleLibMode mode = BleLib.BleLibMode.BleLibModeSlave;
    private BleLib.BleLibPowerLevel powerLevel = BleLib.BleLibPowerLevel.BleLibPowerLevelHigh;
    private BleEnums.BleState state = BleEnums.BleState.BleStateUnknown;
    /**
     * Service UUID to the GATT service added to the server; only ids passed through readBlock are
     * here. Insertion order fixes the order of the advertised UUIDs.
     */
    private final Map<UUID, BluetoothGattService> enabled = new LinkedHashMap<>();
    /**
     * Every written id, mapped to whether it is currently enabled; readBlock and eraseBlock refuse
     * UUIDs missing from this map.
     */
    private final Map<UUID, Boolean> ids = new LinkedHashMap<>();
    /**
     * Replaced on every new connection and passed with each command and response, so the listener
     * can tell one reader session from the next.
     */
    private UUID session = UUID.randomUUID();

    private final BluetoothGattServerCallback gattCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            // A new connection gets a fresh session UUID before any command from it is forwarded.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connection.setConnected(new BleDevice(device));
                session = UUID.randomUUID();
                state = BleEnums.BleState.BleStateConnected;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connection.setConnected(null);
                state = BleEnums.BleState.BleStateDisconnected;
            }
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            BluetoothGattServer server = connection.getServer();
            // The write is acknowledged before it is checked, so writes to unknown characteristics
            // or disabled ids still succeed for the reader but are dropped below.
            if (responseNeeded && server != null)
                server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
            UUID service = characteristic.getService() == null ? null : characteristic.getService().getUuid();
            if (service == null || !COMMAND.equals(characteristic.getUuid()) || !enabled.containsKey(service))
                return;
            // Records the sender when a write arrives with no connection recorded, so sendData has
            // a device to notify.
            if (connection.getConnected() == null)
                connection.setConnected(new BleDevice(device));
            if (listener != null)
                listener.onCommandReceived(HceSource.LibSourceBle, service.getLeastSignificantBits(), modeOf(service), value, session);
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            BluetoothGattServer server = connection.getServer();
            // Descriptor writes are acknowledged without storing their value.
            if (responseNeeded && server != null)
                server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
        }
    };

    /**
     * Lets the controller read and set this library's state; an error report replaces the state
     * and is forwarded as a general error.
     */
    private final BleStateListener stateListener = new BleStateListener() {
        @Override
        public void setState(BleEnums.BleState newState) {
            state = newState;
        }

        @Override
        public BleEnums.BleState getState() {
            return state;
        }

        @Override
        public void reportError(BleEnums.BleState error) {
            state = error;
            notifyState(HceLibState.LibStateErrorGeneral);
        }
    };

    public BleLibrary(Context context) throws BleException {
        this.context = context;
        manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without a manager or adapter the object is never built, so later methods may call
        // manager.getAdapter() without a null check.
        if (manager == null || manager.getAdapter() == null)
            throw new BleException("Bluetooth not available");
        // The connection routes all server events to gattCallback above.
        connection = new BleConnection(context, manager, gattCallback);
        controller = new BleController(stateListener, new BleDeviceManager(), new BluetoothAdapterWrapper(manager),
                connection, mode, null);
    }

    public void setListener(HceCallback listener) {
        this.listener = listener;
    }

    public void setMode(BleLib.BleLibMode mode) {
        this.mode = mode;
        // Kept locally as well so getMode answers without asking the controller.
        controller.setMode(mode);
    }

    public BleLib.BleLibMode getMode() {
        return mode;
    }

    public String getVersion() {
        return VERSION;
    }

    public boolean isAvailable() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && manager.getAdapter().isEnabled();
    }

    public static UUID serviceUuid(long handle, AddressingMode aid) {
        // Example: handle 5 with the mode of ordinal 1 gives high bits 0x7e1e000000001001 and low
        // bits 5.
        return new UUID(SERVICE_MSB | aid.ordinal(), handle);
    }

    private static AddressingMode modeOf(UUID service) {
        // Reverses serviceUuid by masking the two lowest bits of the high half back into an
        // ordinal.
        return AddressingMode.values()[(int) (service.getMostSignificantBits() & 3)];
    }

    public boolean writeBlock(long handle, AddressingMode aid) throws BleException {
        if (!isAvailable())
            throw new BleWriteException("Bluetooth LE not enabled");
        // Adds the id as disabled; no server or advertising work happens until readBlock.
        ids.put(serviceUuid(handle, aid), false);
        return true;
    }

    /** Opens the GATT server with the id's service and advertises it. */
    public boolean readBlock(long handle, AddressingMode aid) throws BleException {
        UUID uuid = serviceUuid(handle, aid);
        if (!ids.containsKey(uuid))
            throw new BleReadException("id not added");
        // The connection is opened on every call, before any service is added to its server.
        connection.open();
        // Repeated reads of an enabled id reuse its service instead of adding a second one.
        if (!enabled.containsKey(uuid)) {
            BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BleCharacteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE).getGattCharacteristic());
            service.addCharacteristic(new BleCharacteristic(RESPONSE, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ).getGattCharacteristic());
            // On failure the exception leaves enabled and ids unchanged, so the id stays disabled.
            if (!connection.getServer().addService(service))
                throw new BleReadException("service not added");
            enabled.put(uuid, service);
        }
        // The flag is set only after the service is on the server, then advertising is rebuilt to
        // include it.
        ids.put(uuid, true);
        advertise();
        notifyState(HceLibState.LibStateEnabled);
        return true;
    }

    public boolean eraseBlock(long handle, AddressingMode aid) throws BleException {
        UUID uuid = serviceUuid(handle, aid);
        if (!ids.containsKey(uuid))
            throw new BleEraseException("id not added");
        // Erasing an id that was never enabled is allowed; only the flag, advertising and the
        // Disabled notice follow.
        BluetoothGattService service = enabled.remove(uuid);
        if (service != null && connection.getServer() != null)
            connection.getServer().removeService(service);
        ids.put(uuid, false);
        advertise();
        notifyState(HceLibState.LibStateDisabled);
        return true;
    }

    public boolean lockBlock(long handle, AddressingMode aid) throws BleException {
        // Returns true only when the id had been written; afterwards readBlock and eraseBlock
        // reject it until writeBlock adds it again.
        return ids.remove(serviceUuid(handle, aid)) != null;
    }

    private void advertise() throws BleException {
        // Stopping first replaces the advertised set instead of adding to it; when no id is
        // enabled, advertising stays off.
        controller.stop();
        if (!enabled.isEmpty())
            controller.start(new ArrayList<>(enabled.keySet()));
    }

    /** Stores the RSSI threshold under which a reader is ignored. */
    public void setTimeout(int threshold) {
        controller.setRssiThreshold(threshold);
    }

    public int getStatus() {
        // Returns the RSSI threshold stored by setTimeout.
        return controller.getRssiThreshold();
    }

    public boolean setPowerLevel(BleLib.BleLibPowerLevel level) {
        // Only stored for getPowerLevel; it is not passed to the controller, and the call always
        // reports success.
        powerLevel = level;
        return true;
    }

    public BleLib.BleLibPowerLevel getPowerLevel() {
        return powerLevel;
    }

    /** Notifies the answer to the connected reader; the send is confirmed through the listener. */
    public void sendData(long handle, AddressingMode aid, byte[] data, int flags) throws BleException {
        // Needs both an enabled service for the id and a recorded reader.
        BluetoothGattService service = enabled.get(serviceUuid(handle, aid));
        BleDevice reader = connection.getConnected();
        if (service == null || reader == null)
            throw new BleWriteException("no reader on this id");
        BluetoothGattCharacteristic response = service.getCharacteristic(RESPONSE);
        // The value is set on the single shared response characteristic of the id's service just
        // before notifying.
        response.setValue(data);
        // The false argument sends a notification, which the reader does not confirm.
        if (!connection.getServer().notifyCharacteristicChanged(reader.getDevice(), response, false))
            throw new BleWriteException("notification not sent");
        // The listener hears about the send only after the server accepted the notification.
        if (listener != null)
            listener.onResponseSent(HceSource.LibSourceBle, handle, aid, data, session);
    }

    public void release() {
        // Shutdown runs before the listener is dropped, so its Disabled notice still reaches the
        // listener.
        shutdown();
        listener = null;
    }

    public void shutdown() {
        // Advertising stops before the maps are cleared and the server is closed; all ids must be
        // written again afterwards.
        controller.shutdown();
        enabled.clear();
        ids.clear();
        connection.close();
        notifyState(HceLibState.LibStateDisabled);
    }

    private void notifyState(HceLibState libState) {
        // Without a listener, state changes are dropped silently.
        if (listener != null)
            listener.onStateChanged(HceSource.LibSourceBle, libState);
    }
}
