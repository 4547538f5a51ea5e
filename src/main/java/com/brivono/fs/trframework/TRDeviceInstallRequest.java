/*
 * Carries the install of one device for an owner, with a State that starts at NotStarted, and
 * flags and counts that record what each step achieved: the config after programming, the
 * inventory transfer, remote programming, permissions downloaded and the lock-open attempt. One
 * factory takes an owner directly, and the other takes a device name and uses that name's owner.
 * createBrokerConfig builds the broker config from the device name when there is one, and
 * otherwise from fixed values.
 */
package com.brivono.fs.trframework;

@SuppressWarnings({"WeakerAccess", "unused", "UnusedReturnValue"})
public final class TRDeviceInstallRequest {

    final TROwner owner;
    final TRDevice device;
    final TRDeviceName deviceName;

    public enum State {
        NotStarted,
        ProgramBroker,
        TransferInventory,
        AssignRoomOnServer,
        AssignModuleToProperty,
        ConfirmAssignmentOnServer,
        OpenLock,
        FinalizeInstall,
    }

    // Set to NotStarted by the constructor; no method in this class changes it afterwards.
    State state;

    private boolean running;

    TRBrokerConfig configAfterProgram;

    boolean transferredInventory;

    boolean remoteProgrammed;

    int permissionsDownloaded;

    boolean attemptedOpenLock;

    String replacementReason;
    String notes;

    private TRDeviceInstallRequest(TROwner owner, TRDevice device, TRDeviceName deviceName) {
        this.owner = owner;
        this.device = device;
        this.deviceName = deviceName;
        state = State.NotStarted;
    }

    public static TRDeviceInstallRequest requestWithOwner(TROwner owner, TRDevice device) {
        return new TRDeviceInstallRequest(owner, device, null);
    }

    // deviceName must be non-null, because its owner is read before the request is built.
    public static TRDeviceInstallRequest requestWithDeviceName(TRDeviceName deviceName, TRDevice device) {
        return new TRDeviceInstallRequest(deviceName.getOwner(), device, deviceName);
    }

    public String getReplacementReason() {
        return replacementReason;
    }

    public void setReplacementReason(String replacementReason) {
        this.replacementReason = replacementReason;
    }

    public TROwner getOwner() {
        return owner;
    }

    public TRDeviceName getDeviceName() {
        return deviceName;
    }

    public TRDevice getDevice() {
        return device;
    }

    public int getPermissionsDownloaded() {
        return permissionsDownloaded;
    }

    public State getState() {
        return state;
    }

    public final TRBrokerConfig getConfigAfterProgram() {
        return configAfterProgram;
    }

    public final boolean didTransferInventory() {
        return transferredInventory;
    }

    public boolean didRemoteProgram() {
        return remoteProgrammed;
    }

    // Returns the same field as getPermissionsDownloaded.
    public int numberOfPermissionsDownloaded() {
        return permissionsDownloaded;
    }

    public boolean didAttemptOpenLock() {
        return attemptedOpenLock;
    }

    synchronized boolean getRunning() {
        return running;
    }

    synchronized void setRunning(boolean running) {
        this.running = running;
    }

    // Without a device name it falls back to an advertising rate of 1024 and a tx power of 100,
    // the same numbers TRDeviceName uses when its beacon period and tx power are unset.
    TRBrokerConfig createBrokerConfig() {
        if (deviceName != null) {
            return new TRBrokerConfig(deviceName);
        } else {
            TRBrokerConfig brokerConfig = new TRBrokerConfig();
            brokerConfig.setAdvertisingRatePerSecond(1024);
            brokerConfig.setTxPower(100);
            return brokerConfig;
        }
    }
}
