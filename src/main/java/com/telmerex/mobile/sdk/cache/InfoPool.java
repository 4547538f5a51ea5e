/*
 * Gathers partial DeviceInfo snapshots in a bounded deque and merges them field by field, with the
 * newest non-null value winning, before handing the result to SdkCore. Callers build snapshots
 * with createInfo or createDeviceInfo and push them with recycle. They then either pop the newest
 * with take or flush everything through updateFrom, which lays a caller-supplied DeviceInfo over
 * the merged pool. Every SdkException from the core is rethrown as SdkStatusException with the
 * same status.
 */
package com.telmerex.mobile.sdk.cache;

import android.os.Build;

import com.telmerex.mobile.sdk.core2.RfInterfaces;
import com.telmerex.mobile.sdk.core.SdkCore;
import com.telmerex.mobile.sdk.core.SdkException;
import com.telmerex.mobile.sdk.model.DeviceInfo;
import com.telmerex.mobile.sdk.api.model.PushProvider;

import java.util.concurrent.LinkedBlockingDeque;

public class InfoPool {

    private SdkCore sdk;

    /**
     * Holds at most 11 entries; the head is the oldest and the tail the newest, so drainPool
     * merges oldest first and take returns the newest.
     */
    private LinkedBlockingDeque<DeviceInfo> pool;

    public InfoPool(SdkCore sdk) {
        this.sdk = sdk;
        pool = new LinkedBlockingDeque<>(11);
    }

    public void clear() {
        pool.clear();
    }

    /**
     * Reads every field from SdkCore getters in the order the DeviceInfo constructor takes them;
     * an SdkException is rethrown as SdkStatusException with its status.
     */
    public DeviceInfo createInfo() throws SdkStatusException {
        try {
            final String vendor = sdk.getLibraryName();
            final String model = sdk.getSerialNumber();
            final String osVersion = sdk.getModel();
            final String sdkVersion = sdk.getAppId();
            final PushProvider pushType = sdk.getKeyStore();
            final String pushToken = sdk.getFirmwareVersion();
            final RfInterfaces interfaces = sdk.getDefaultFileSettings();
            return new DeviceInfo(vendor, model, osVersion, sdkVersion, pushType, pushToken, interfaces);
        } catch (SdkException ex) {
            throw new SdkStatusException(ex.getStatus());
        }
    }

    /**
     * Unlike createInfo, vendor, model and OS version come from android.os.Build, and the
     * interfaces come from getFileSettings rather than getDefaultFileSettings.
     */
    public DeviceInfo createDeviceInfo() throws SdkStatusException {
        try {
            final String vendor = Build.MANUFACTURER;
            final String model = Build.MODEL;
            final String osVersion = Build.VERSION.RELEASE;
            final String sdkVersion = sdk.getSdkVersion();
            final PushProvider pushType = sdk.getKeyStore();
            final String pushToken = sdk.getFirmwareVersion();
            final RfInterfaces interfaces = sdk.getFileSettings();
            return new DeviceInfo(vendor, model, osVersion, sdkVersion, pushType, pushToken, interfaces);
        } catch (SdkException ex) {
            throw new SdkStatusException(ex.getStatus());
        }
    }

    public void recycle(final DeviceInfo info) {
        // The capacity is 11, so folding the pool into one merged entry once it holds 11 keeps the
        // following add from failing on a full deque; for example, 11 entries become 1 merged
        // entry plus the new one, leaving 2.
        if (pool.size() > 10) {
            DeviceInfo mergedInfo = drainPool();
            pool.add(mergedInfo);
        }
        pool.add(info);
    }

    public DeviceInfo take() {
        // Returns the most recently added entry, or null when the pool is empty.
        return pool.pollLast();
    }

    public void updateFrom(final DeviceInfo info) throws SdkStatusException {
        if (pool.isEmpty()) {
            return;
        }
        try {
            DeviceInfo fullInfo = drainPool();
            // Fields set on info override what the pool merged, and null fields keep the pooled
            // value.
            if (info != null) {

                if (info.getVendor() != null) {
                    fullInfo.setVendor(info.getVendor());
                }
                if (info.getModel() != null) {
                    fullInfo.setModel(info.getModel());
                }
                if (info.getOsVersion() != null) {
                    fullInfo.setOsVersion(info.getOsVersion());
                }
                if (info.getSdkVersion() != null) {
                    fullInfo.setSdkVersion(info.getSdkVersion());
                }
                if (info.getPushType() != null) {
                    fullInfo.setPushType(info.getPushType());
                }
                if (info.getPushToken() != null) {
                    fullInfo.setPushToken(info.getPushToken());
                }
                if (info.getInterfaces() != null) {
                    fullInfo.setInterfaces(info.getInterfaces());
                }

            }
            // The pool is already emptied at this point, so a snapshot without data, or a failing
            // setDeviceInfo, discards the pooled values.
            if (fullInfo.hasData()) {
                sdk.setDeviceInfo(fullInfo);
            }
        } catch (SdkException ex) {
            throw new SdkStatusException(ex.getStatus());
        }
    }

    /**
     * Polls from the head, so later entries overwrite earlier ones per field; for example, vendor
     * "A", then null, then "B" yields "B", and a field that is null in every entry stays null.
     */
    private DeviceInfo drainPool() {
        DeviceInfo mergedInfos = new DeviceInfo();
        while (!pool.isEmpty()) {
            DeviceInfo info = pool.poll();
            if (info.getVendor() != null) {
                mergedInfos.setVendor(info.getVendor());
            }
            if (info.getModel() != null) {
                mergedInfos.setModel(info.getModel());
            }
            if (info.getOsVersion() != null) {
                mergedInfos.setOsVersion(info.getOsVersion());
            }
            if (info.getSdkVersion() != null) {
                mergedInfos.setSdkVersion(info.getSdkVersion());
            }
            if (info.getPushType() != null) {
                mergedInfos.setPushType(info.getPushType());
            }
            if (info.getPushToken() != null) {
                mergedInfos.setPushToken(info.getPushToken());
            }
            if (info.getInterfaces() != null) {
                mergedInfos.setInterfaces(info.getInterfaces());
            }
        }
        return mergedInfos;
    }

}
