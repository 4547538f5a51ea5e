package com.brivono.fs.trframework;

/**
 * Callback interface for asynchronous BLE peripheral lifecycle events.
 */
interface PeripheralConnectCallback {

    /**
     * Called when a peripheral has connected and can be used.
     * @param peripheral The peripheral.
     */
    public void onPeripheralConnected(UUPeripheral peripheral);

    /**
     * Called when a peripheral has failed to connect.
     * @param peripheral Peripheral device that could not be connected.
     * @param err Error information.
     */
    public void onPeripheralFailed(UUPeripheral peripheral, SessionError err);

}
