package com.brivono.fs.trframework;

/**
 * State of the connection to the peripheral
 */
enum ConnectionState {
    /**
     * Connection stages numbered 0 to 10 in declaration order, from Disconnected to
     * WaitForRestart. fromCode maps a stored number back and returns null for anything outside
     * that range.
     */
    Disconnected(0),
    Connecting(1),
    ServiceDiscovery(2),
    CharNotificationSetup(3),
    Connected(4),
    Authenticating(5),
    Authenticated(6),
    ClosingConnection(7),
    CharNotificationTeardown(8),
    Disconnecting(9),
    WaitForRestart(10);

    int code;
    ConnectionState(int value) {
        this.code = value;
    }

    protected static ConnectionState fromCode(int code) {
        ConnectionState[] values = ConnectionState.values();
        for(ConnectionState state : values) {
            if(state.code == code) {
                return state;
            }
        }
        return null;
    }
}
