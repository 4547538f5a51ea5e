/*
 * Interface through which the BLE and HCE libraries report events to the reader bridge. Each event
 * names its source library, and session events also carry the session UUID. checkSession is asked
 * before a session starts, and its answer tells the library whether the bridge is busy on that
 * interface.
 */
package com.telmerex.mobile.sdk.internal.reader.lib.callback;

import com.telmerex.mobile.sdk.internal.reader.lib.callback.types.HceLibState;
import com.telmerex.mobile.sdk.internal.reader.lib.callback.types.HceSource;
import com.telmerex.mobile.sdk.types.AddressingMode;

import java.util.UUID;

/**
 * Events of the BLE and HCE libraries towards the reader bridge: library state, a reader
 * connecting to or leaving an id, and the commands of a reader session with their responses.
 */
public interface HceCallback {
    /**
     * Reports a change in a library's state, tagged with the library it comes from.
     */
    void onStateChanged(HceSource source, HceLibState state);

    void onConnected(HceSource source, long handle, AddressingMode aid);

    void onDisconnected(HceSource source, long handle, AddressingMode aid);

    /** A reader session starts; true while the bridge's session on that interface is busy. */
    boolean checkSession(HceSource source, long handle, AddressingMode aid, UUID sessionId);

    /**
     * Delivers a command that arrived in the session identified by sessionId.
     */
    void onCommandReceived(HceSource source, long handle, AddressingMode aid, byte[] data, UUID sessionId);

    void onResponseSent(HceSource source, long handle, AddressingMode aid, byte[] data, UUID sessionId);
}
