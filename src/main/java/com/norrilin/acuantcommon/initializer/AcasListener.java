package com.norrilin.acuantcommon.initializer;

/** @exclude **/
public interface AcasListener {
    /**
     * Receives the parsed authorizations and a dpi value once the network request has completed.
     */
    void networkRequestCompleted(SecureAuthorizations secureAuthorizations, int dpi);
}
