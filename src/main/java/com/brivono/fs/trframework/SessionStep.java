package com.brivono.fs.trframework;

/**
 * Holds constants describing each step performed during a Bluetooth
 * session.
 */
enum SessionStep {
    None,
    Connect,
    Authenticate,
    RequestOpen,
    UpdateRtc,
    HostSession,
    WriteRtc,
    ReadBrokerConfig,
    ReadAllVersions,
    ReadOneVersion,
    WriteBrokerConfig,
    RemoteProgram,
    VerifyAuthPermission,
    ProgramBroker,
    FlashFirmware;

    /**
     * @return False for the None, Connect and UpdateRtc steps, true for all others
     */
    boolean needsHostConnection() {
        switch (this) {
            case None:
            case Connect:
            case UpdateRtc:
                return false;
            default:
                return true;
        }
    }
}
