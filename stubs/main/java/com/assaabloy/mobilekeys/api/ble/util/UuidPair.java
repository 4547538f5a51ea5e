// Stand-in for the mobile-keys SDK (com.assaabloy.mobilekeys), which no registry serves: a small working replacement
// with the members the digital-key SDK and the tree's discovery package call.
package com.assaabloy.mobilekeys.api.ble.util;

import java.util.UUID;

/**
 * The BLE UUIDs of one lock service code: the service readers advertise and the characteristic
 * credentials are written to (and answers notified on). Both carry the code in their first group.
 */
public class UuidPair {

    private static final String SERVICE_BASE = "-7a52-4d2e-9c1b-5f3e8d2a6b01";
    private static final String CHARACTERISTIC_BASE = "-7a52-4d2e-9c1b-5f3e8d2a6b02";

    private final UUID serviceUuid;
    private final UUID characteristicUuid;

    public UuidPair(UUID serviceUuid, UUID characteristicUuid) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }

    public static UuidPair forServiceCode(int serviceCode) {
        String code = String.format("%08x", serviceCode);
        return new UuidPair(UUID.fromString(code + SERVICE_BASE), UUID.fromString(code + CHARACTERISTIC_BASE));
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }
}
