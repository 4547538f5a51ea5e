package com.brivono.fs.trframework;

/**
 * Holds constants defining the operation to perform.
 */
enum BrokerOperation {
    /**
     * Numeric codes 0 to 14 for each operation a session can run. fromCode turns a stored code
     * back into its constant.
     */
    None(0),
    ObtainKey(1),
    RemoteRtcUpdate(2),
    StartHostSession(3),
    EndHostSession(4),
    HostCommand(5),
    WriteRtc(6),
    ReadBrokerConfig(7),
    ReadAllVersions(8),
    ReadOneVersion(9),
    WriteBrokerConfig(10),
    RemoteProgram(11),
    VerifyAuthPermission(12),
    ProgramBroker(13),
    FlashFirmware(14);

    int code;
    BrokerOperation(int value) {
        code = value;
    }
    
    /**
     * Linear search over values() that returns null for codes outside 0 to 14, so callers must
     * check for null before switching on the result.
     */
    static BrokerOperation fromCode(int value) {
        BrokerOperation[] values = BrokerOperation.values();
        for(BrokerOperation oper : values) {
            if(oper.code == value) {
                return oper;
            }
        }
        return null;
    }
}
