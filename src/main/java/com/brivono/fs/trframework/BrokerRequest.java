/*
 * Mutable record for one request exchanged with a broker, holding the command, its chunks and
 * response, the key, signature and nonce, and retry and completion state.
 */
package com.brivono.fs.trframework;

import java.util.ArrayList;

class BrokerRequest {
    boolean trusted;
    BrokerCommand command;
    int index;
    String label;
    long timestamp;
    long sequence;
    byte[] encryptedKpin;
    ArrayList<byte[]> chunks;
    byte[] response;
    byte[] header;
    byte[] body;
    byte[] payload;
    byte[] key;
    byte[] signature;
    byte[] nonce;
    boolean done;
    boolean encrypted;
    int retries;
    byte type;

    /** Keep a copy of the trusted status at time of creation */
    BrokerRequest() {
        // Read once from the shared TRDatabase instance, so a later change to isTrustKeyTime's
        // answer does not affect this request.
        this.trusted = TRDatabase.getInstance().isTrustKeyTime();
        this.index = 0;
        this.done = false;
    }

}
