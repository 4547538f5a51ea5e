package com.telmerex.mobile.sdk.hce.adapter;


import com.telmerex.mobile.sdk.types.AddressingMode;
import java.util.UUID;

/**
 * Receives session lifecycle events; each carries the session id and AddressingMode so events of concurrent
 * sessions can be told apart.
 */
public interface HceEventListener {

    void onSessionStarted(long id, AddressingMode aid, UUID transactionid);

    void onSessionData(long id, AddressingMode aid, byte[] data, UUID transactionid);

    void addStateListener(HceStates.HceState state);

    void addErrorListener(HceStates.NfcAdapterState adapterState);

    void onSessionUpdate(long id, AddressingMode aid, byte[] data, UUID transactionid);

    void onSessionPaused(long id, AddressingMode aid);

    void onSessionResumed(long id, AddressingMode aid);

    void onSessionStopped(long id, AddressingMode aid);

    void onSessionClosed(long id, AddressingMode aid);

}
