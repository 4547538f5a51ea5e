package com.oblevex.justinmobile.sdk;

import com.oblevex.justinmobile.obscured.HexUtils;

/**
 * The three custom UUIDs share every group but the first, where only the last digits differ (0001
 * service, 0002 RX, 0003 TX); keep that shared base when adding characteristics.
 */
public interface BleUuids {
    /**
     * Service UUID.
     */
    String SERVICE_UUID = "B6E60001-E2E3-BC82-4C72-929D0D29CA17";

    /**
     * RX and TX are named from one side of the link; check the direction before swapping writes
     * and notifications.
     */
    String RX_CHARACTERISTIC_UUID = "B6E60002-E2E3-BC82-4C72-929D0D29CA17";

    String TX_CHARACTERISTIC_UUID = "B6E60003-E2E3-BC82-4C72-929D0D29CA17";

    /**
     * Client characteristic configuration descriptor, used to enable or disable notifications.
     */
    String CLIENT_CONFIG_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805F9B34FB";

    /**
     * The bytes of the service UUID.
     */
    byte[] SERVICE_UUID_BYTES = HexUtils.fromHex(SERVICE_UUID.replace("-", ""));

}
