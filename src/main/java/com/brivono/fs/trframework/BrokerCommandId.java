/*
 * Lists the one-byte codes that BrokerCommand writes as the first byte of a command and keeps as
 * its command and ack/error ids.
 */
package com.brivono.fs.trframework;

enum BrokerCommandId {
    StartConnection(0x30),
    SendIdentity(0x31),
    SendConfiguration(0x32),
    CloseConnection(0x35),
    RemoteProgram(0x36),
    ReadMemory(0x40),
    ReadMemoryError(0x42),
    WriteMemory(0x44),
    WriteRtc(0x49),
    ObtainKey(0x4A),
    ObtainKeyAuthorize(0x4B),
    ObtainKeyExecute(0x4C),
    HostCommand(0x4F),
    ReadActivitySingle(0x53),
    VerifyCode(0x58),
    SendFirmwareLine(0x59),
    GetVersion(0x66),
    GetDerivedPrivateEventKey(0x86);

    /**
     * Every code fits in one unsigned byte, but codes above 0x7F come back negative when read from
     * a raw command's first byte.
     */
    int code;

    BrokerCommandId(int c) {
        this.code = c;
    }
}
