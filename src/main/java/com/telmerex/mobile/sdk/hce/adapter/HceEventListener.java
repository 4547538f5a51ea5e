package com.telmerex.mobile.sdk.hce.adapter;

import com.telmerex.mobile.sdk.plugin.telmerex_reader.core.session.types.Aid;

import java.util.UUID;

/**
 * Receives session lifecycle events; each carries the session id and Aid so events of concurrent
 * sessions can be told apart.
 */
public interface HceEventListener {

    void onSessionStarted(long id, Aid aid, UUID transactionid);

    void onSessionData(long id, Aid aid, byte[] data, UUID transactionid);

    void addStateListener(HceStates.HceState state);

    void addErrorListener(HceStates.NfcAdapterState adapterState);

    void onSessionUpdate(long id, Aid aid, byte[] data, UUID transactionid);

    void onSessionPaused(long id, Aid aid);

    void onSessionResumed(long id, Aid aid);

    void onSessionStopped(long id, Aid aid);

    void onSessionClosed(long id, Aid aid);

}
