/*
 * Sends one string message to a server and returns its string reply.
 */
package com.telmerex.mobile.sdk.api.service;

import com.telmerex.mobile.sdk.core2.StatusException;

public interface ServerConnector {
    String request(String messageToServer) throws StatusException;
}
