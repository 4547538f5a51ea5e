/*
 * Completion callback that receives the peripheral together with the operation's outcome.
 */
package com.brivono.fs.trframework;

/**
 * Told when a peripheral operation ends, with its error or null.
 */
interface PeripheralErrorCallback {
    void onComplete(UUPeripheral peripheral, SessionError error);
}
