package com.telmerex.mobile.sdk.ble;

import java.util.UUID;

/**
 * Callback for incoming events.
 * <p>
 */
public interface BleServiceCallback {
    /**
     * State changed
     *
     * @param state
     */
    void onStateChanged(BleEnums.BleState state);

    /**
     * Mode changed (master/slave)
     *
     * @param mode
     */
    void onModeChanged(BleLib.BleLibMode mode);

    /**
     * Characteristic was read
     *
     * @param service
     * @param characteristic
     * @param characteristicUuid    {@link UUID}
     * @param length Byte array length
     */
    void onCharacteristicRead(BleService service, BleCharacteristic characteristic, UUID characteristicUuid,
                              int length);

    /**
     * Characteristic was written
     *
     * @param service
     * @param characteristic
     * @param characteristicUuid   {@link UUID}
     * @param length Byte array length
     */
    void onCharacteristicWrite(BleService service, BleCharacteristic characteristic, UUID characteristicUuid,
                               int length);

    /**
     * Characteristic changed
     *
     * @param service
     * @param characteristic
     * @param characteristicUuid   {@link UUID}
     * @param length Byte array length
     */
    boolean onCharacteristicChanged(BleService service, BleCharacteristic characteristic,
                                    UUID characteristicUuid, int length);

    /**
     * New service added
     *
     * @param service
     */
    void onServiceAdded(BleService service);

    /**
     * Service was removed
     *
     * @param service
     */
    void onServiceRemoved(BleService service);
}
