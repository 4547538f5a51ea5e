/*
 * Lets a scan check each peripheral: report it, skip it once, or skip its address for good.
 */
package com.brivono.fs.trframework;

/**
 * Decides whether a scanned peripheral is reported.
 */
interface UUPeripheralFilter {
    enum Result {
        Discover,
        IgnoreOnce,
        IgnoreForever
    }

    Result shouldDiscoverPeripheral(UUPeripheral peripheral);
}
