// Stand-in for the mobile-keys SDK (com.assaabloy.mobilekeys), which no registry serves: a small working replacement
// with the members the digital-key SDK and the tree's discovery package call.
package com.assaabloy.mobilekeys.api.ble;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import discovery.ScanConfig;
import discovery.VendorRecord;

/**
 * What the reader scan looks for (the lock service codes of the keys) and how: scan mode, the
 * opening triggers, and the discovery's timings.
 */
public class ScanConfiguration implements ScanConfig {

    private final RootOpeningTrigger rootOpeningTrigger = new RootOpeningTrigger();
    private final boolean allowBackgroundScanning;
    private int[] lockServiceCodes;
    private ScanMode scanMode = ScanMode.OPTIMIZE_POWER_CONSUMPTION;

    private ScanConfiguration(Builder builder) {
        for (OpeningTrigger trigger : builder.triggers) {
            rootOpeningTrigger.add(trigger);
        }
        lockServiceCodes = builder.lockServiceCodes;
        allowBackgroundScanning = builder.allowBackgroundScanning;
    }

    public int[] getLockServiceCodes() {
        return lockServiceCodes.clone();
    }

    public void setLockServiceCodes(int[] lockServiceCodes) {
        this.lockServiceCodes = lockServiceCodes.clone();
    }

    public RootOpeningTrigger getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public void setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public boolean isAllowBackgroundScanning() {
        return allowBackgroundScanning;
    }

    @Override
    public ScanMode scanMode() {
        return scanMode;
    }

    @Override
    public Map<Integer, UuidPair> lockServiceCodeUuids() {
        Map<Integer, UuidPair> uuids = new LinkedHashMap<>();
        for (int code : lockServiceCodes) {
            uuids.put(code, UuidPair.forServiceCode(code));
        }
        return uuids;
    }

    @Override
    public ScanFilter.Builder scanFilterBuilder() {
        return null;
    }

    @Override
    public ScanSettings scanSettings() {
        return null;
    }

    @Override
    public long scanCleanupInterval() {
        return 1_000L;
    }

    @Override
    public long scanTimeout() {
        return 5_000L;
    }

    @Override
    public int rssiSensitivity() {
        return 3;
    }

    @Override
    public List<VendorRecord> defaultAdvertisementVendorData() {
        return Collections.emptyList();
    }

    public static class Builder {
        private final List<OpeningTrigger> triggers;
        private final int[] lockServiceCodes;
        private boolean allowBackgroundScanning;

        public Builder(OpeningTrigger[] triggers, Integer... lockServiceCodes) {
            this.triggers = Arrays.asList(triggers);
            this.lockServiceCodes = new int[lockServiceCodes.length];
            for (int i = 0; i < lockServiceCodes.length; i++) {
                this.lockServiceCodes[i] = lockServiceCodes[i];
            }
        }

        public Builder setAllowBackgroundScanning(boolean allowBackgroundScanning) {
            this.allowBackgroundScanning = allowBackgroundScanning;
            return this;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(this);
        }
    }
}
