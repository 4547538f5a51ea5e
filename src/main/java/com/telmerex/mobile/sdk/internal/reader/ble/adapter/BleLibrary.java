package com.telmerex.mobile.sdk.internal.reader.ble.adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.telmerex.mobile.sdk.ble.BleException;
import com.telmerex.mobile.sdk.ble.BleLib;
import com.telmerex.mobile.sdk.internal.reader.lib.callback.HceCallback;
import com.telmerex.mobile.sdk.internal.reader.lib.callback.types.HceLibState;
import com.telmerex.mobile.sdk.internal.reader.lib.callback.types.HceSource;
import com.telmerex.mobile.sdk.types.AddressingMode;

import java.util.HashMap;
import java.util.Map;

/**
 * The BLE side of the reader link. Ids (a handle with its addressing mode) are added, enabled
 * (offered to readers), disabled and removed as the block calls name them: write adds, read
 * enables, erase disables, lock removes.
 */
public class BleLibrary {
    private static final String VERSION = "2.0.0.0";

    private final Context context;
    private final BluetoothAdapter adapter;
    private HceCallback listener;
    private BleLib.BleLibMode mode = BleLib.BleLibMode.BleLibModeSlave;
    private BleLib.BleLibPowerLevel powerLevel = BleLib.BleLibPowerLevel.BleLibPowerLevelHigh;
    private int rssiThreshold = 1;
    private final Map<String, Boolean> ids = new HashMap<>();

    public BleLibrary(Context context) throws BleException {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null)
            throw new BleException("Bluetooth not available");
    }

    public void setListener(HceCallback listener) {
        this.listener = listener;
    }

    public void setMode(BleLib.BleLibMode mode) {
        this.mode = mode;
    }

    public BleLib.BleLibMode getMode() {
        return mode;
    }

    public String getVersion() {
        return VERSION;
    }

    public boolean isAvailable() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && adapter.isEnabled();
    }

    public boolean writeBlock(long handle, AddressingMode aid) throws BleException {
        if (!isAvailable())
            throw new BleWriteException("Bluetooth LE not enabled");
        ids.put(key(handle, aid), false);
        return true;
    }

    public boolean readBlock(long handle, AddressingMode aid) throws BleException {
        if (!ids.containsKey(key(handle, aid)))
            throw new BleReadException("id not added");
        ids.put(key(handle, aid), true);
        notifyState(HceLibState.LibStateEnabled);
        return true;
    }

    public boolean eraseBlock(long handle, AddressingMode aid) throws BleException {
        if (!ids.containsKey(key(handle, aid)))
            throw new BleEraseException("id not added");
        ids.put(key(handle, aid), false);
        notifyState(HceLibState.LibStateDisabled);
        return true;
    }

    public boolean lockBlock(long handle, AddressingMode aid) throws BleException {
        return ids.remove(key(handle, aid)) != null;
    }

    /** Stores the RSSI threshold under which a reader is ignored. */
    public void setTimeout(int threshold) {
        rssiThreshold = threshold;
    }

    public int getStatus() {
        return rssiThreshold;
    }

    public boolean setPowerLevel(BleLib.BleLibPowerLevel level) {
        powerLevel = level;
        return true;
    }

    public BleLib.BleLibPowerLevel getPowerLevel() {
        return powerLevel;
    }

    /** Sends a response to the reader of the id; the send is confirmed through the listener. */
    public void sendData(long handle, AddressingMode aid, byte[] data, int flags) throws BleException {
        if (!Boolean.TRUE.equals(ids.get(key(handle, aid))))
            throw new BleWriteException("id not enabled");
        if (listener != null)
            listener.onResponseSent(HceSource.LibSourceBle, handle, aid, data, null);
    }

    public void release() {
        ids.clear();
        listener = null;
    }

    public void shutdown() {
        ids.clear();
        notifyState(HceLibState.LibStateDisabled);
    }

    private void notifyState(HceLibState state) {
        if (listener != null)
            listener.onStateChanged(HceSource.LibSourceBle, state);
    }

    private static String key(long handle, AddressingMode aid) {
        return handle + "/" + aid;
    }
}
