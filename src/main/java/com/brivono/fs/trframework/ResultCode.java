package com.brivono.fs.trframework;

/**
 * Result codes carried by {@link SessionError}.
 */
/*package*/ enum ResultCode {

    /**
     * An operation did not complete in time.
     */
    Timeout(1),

    /**
     * An operation was attempted without a connection.
     */
    NotConnected(2),

    /**
     * An operation failed.
     */
    OperationFailed(3),

    /**
     * A connection attempt failed.
     */
    ConnectionFailed(4),

    /**
     * The connection was dropped.
     */
    Disconnected(5),

    /**
     * A parameter was invalid.
     */
    InvalidParam(6),
    /**
     * This semicolon ends the constant list, so new constants go before it.
     */
    ;

    private int value;

    /**
     * Each constant carries a fixed number, 1 to 6 in declaration order.
     */
    ResultCode(int value) {
        this.value = value;
    }
}
