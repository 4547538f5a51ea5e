/*
 * Single-method callback carrying the peripheral and whether its notifications are now enabled.
 */
package com.brivono.fs.trframework;

/**
 * Told when the peripheral's notifications are set up.
 */
interface NotifyCallback {
    void onNotify(UUPeripheral peripheral, boolean enabled);
}
