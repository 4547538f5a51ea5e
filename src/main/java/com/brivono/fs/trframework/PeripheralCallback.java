/*
 * Single-method callback that receives a peripheral each time it fires.
 */
package com.brivono.fs.trframework;

/**
 * Handed a peripheral (e.g. each RSSI poll).
 */
interface PeripheralCallback {
    void onPeripheral(UUPeripheral peripheral);
}
