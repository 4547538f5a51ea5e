// Stand-in for the mobile-keys SDK (com.assaabloy.mobilekeys), which no registry serves: a small working replacement
// with the members the digital-key SDK and the tree's discovery package call.
package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

import discovery.BleDevice;
import discovery.ScanEvent;
import discovery.VendorRecord;

/**
 * A lock reader the scan sees: its lock service code, signal and the device to connect to. Range
 * by signal: proximity from -65 dBm, motion from -75, seamless from -85; application-specific at any.
 */
public class Reader extends BleDevice {

    private final Map<Integer, UuidPair> serviceCodes;
    private BluetoothDevice device;
    private int serviceCode = -1;

    public Reader(String address, VendorRecord record, Map<Integer, UuidPair> serviceCodes) {
        super(address, record);
        this.serviceCodes = serviceCodes;
    }

    @Override
    public void update(ScanEvent scanEvent, VendorRecord record, int rssiSensitivity) {
        super.update(scanEvent, record, rssiSensitivity);
        if (scanEvent.device() != null) {
            device = scanEvent.device();
        }
        for (Map.Entry<Integer, UuidPair> code : serviceCodes.entrySet()) {
            if (scanEvent.serviceUuids().contains(new ParcelUuid(code.getValue().getServiceUuid()))) {
                serviceCode = code.getKey();
            }
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getServiceCode() {
        return serviceCode;
    }

    public String getName() {
        return getAdvertisedName();
    }

    public boolean isInRange(OpeningType openingType) {
        switch (openingType) {
            case PROXIMITY:
                return getRssi() >= -65;
            case MOTION:
                return getRssi() >= -75;
            case SEAMLESS:
                return getRssi() >= -85;
            default:
                return getRssi() > Integer.MIN_VALUE;
        }
    }

    public boolean isInProximityRange() {
        return isInRange(OpeningType.PROXIMITY);
    }

    public boolean isInMotionRange() {
        return isInRange(OpeningType.MOTION);
    }

    public boolean isInSeamlessRange() {
        return isInRange(OpeningType.SEAMLESS);
    }

    public boolean isNfcTapPreferred() {
        return false;
    }

    /** Readers take every opening type. */
    public boolean readerSupportsOpeningType(OpeningType openingType) {
        return true;
    }

    public String readerState() {
        return isInRange(OpeningType.APPLICATION_SPECIFIC) ? "IN_RANGE" : "NOT_SEEN";
    }

    /** The phone's movement towards the reader is not tracked: always 0. */
    public int getMovement() {
        return 0;
    }

    @Override
    public String toString() {
        return "Reader{" + address() + ", service code " + serviceCode + ", rssi " + getRssi() + "}";
    }
}
