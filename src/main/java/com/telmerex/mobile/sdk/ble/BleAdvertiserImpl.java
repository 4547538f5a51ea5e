/*
 * LegacyAdvertiser and LollipopAdvertiser implement this. Only the latter also advertises, and
 * resumeScanning restarts a scan with the UUIDs of the last start.
 */
package com.telmerex.mobile.sdk.ble;

import java.util.List;
import java.util.UUID;

/**
 * Advertises the library's service to readers (peripheral role) or scans for readers that
 * advertise it (central role).
 */
public interface BleAdvertiserImpl {
    boolean startScanning(List<UUID> uuids);

    void stopScanning();

    void resumeScanning();

    boolean startAdvertising(List<UUID> uuids, BleLib.BleLibCallback callback);

    void stopAdvertising();
}
