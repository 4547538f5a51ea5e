/*
 * Declares the operations the SDK uses to reach its backend: binding an SdkCore, initializing,
 * supplying credentials and certificate settings, registering, removing a key, stopping, enabling,
 * submitting file definitions with or without name-value attributes, sending file events and
 * applying device configuration. Every method except bindCore and getUserId can throw
 * BackendException, which carries an SdkStatus. In BackendImpl, bindCore must come before
 * initialize, and initialize before the rest, because the other calls use the core and engine
 * those two set.
 */
package com.telmerex.mobile.sdk.backend;

import com.telmerex.mobile.sdk.api.model.FileDefinitionIdentifier;
import com.telmerex.mobile.sdk.api.model.NotificationChannel;
import com.telmerex.mobile.sdk.core.SdkCore;
import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.RfInterfaces;
import com.telmerex.mobile.sdk.api.model.NameValuePair;
import com.telmerex.mobile.sdk.model.DeviceInfo;
import com.telmerex.mobile.sdk.api.model.PushProvider;

import java.security.cert.Certificate;
import java.util.List;

/**
 * Defines the interface for the SDK's backend implementation.
 */
public interface Backend {

    void initialize() throws BackendException;

    void bindCore(SdkCore sdkCore);

    void applyConfig(DeviceInfo deviceInfo) throws BackendException;

    /**
     * In BackendImpl, this and the password and token setters store their value and then try to
     * connect, which succeeds only once all three are set.
     */
    void setUserId(String userId) throws BackendException;

    String getUserId();

    void setPassword(String password) throws BackendException;

    void setToken(String token) throws BackendException;

    void configureCertificates(boolean validate, Certificate[] trustedCertificates) throws BackendException;

    void register(long appId, String appVersion, PushProvider authType, String pushToken, RfInterfaces rfInterfaces,
            NotificationChannel notificationChannel) throws BackendException;

    void removeKey(String pushToken) throws BackendException;

    void stop() throws BackendException;

    void setEnabled(boolean pushToken) throws BackendException;

    void submit(FileDefinitionIdentifier id) throws BackendException;

    void submitWithItems(FileDefinitionIdentifier id, List<NameValuePair> attributes) throws BackendException;

    void sendEvent(FileId fileId) throws BackendException;
}
