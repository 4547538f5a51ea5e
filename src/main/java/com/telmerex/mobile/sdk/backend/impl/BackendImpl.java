/*
 * Bridges the bound SdkCore and a RegistrationService engine. initialize creates the engine and
 * four adapters, each holding the core, and installs them as the engine's event, file, settings
 * and server-connector listeners, so engine callbacks flow back into the core. The credential and
 * certificate setters store their values and call connect, which initializes the engine once user
 * id, password and token are all non-null. Most request methods read an id from the core and
 * forward to the engine. They turn SdkException, and in some places ApiException, into
 * BackendException with the same status.
 */
package com.telmerex.mobile.sdk.backend.impl;

import com.telmerex.mobile.sdk.api.error.ApiException;
import com.telmerex.mobile.sdk.api.model.FileDefinitionIdentifier;
import com.telmerex.mobile.sdk.api.model.FileInfo;
import com.telmerex.mobile.sdk.api.model.NameValuePair;
import com.telmerex.mobile.sdk.api.model.NotificationChannel;
import com.telmerex.mobile.sdk.api.model.Platform;
import com.telmerex.mobile.sdk.api.model.PushProvider;
import com.telmerex.mobile.sdk.backend.Backend;
import com.telmerex.mobile.sdk.backend.BackendException;
import com.telmerex.mobile.sdk.backend.impl.adapter.ErrorCallbackAdapter;
import com.telmerex.mobile.sdk.backend.impl.adapter.ListenerAdapter;
import com.telmerex.mobile.sdk.backend.impl.adapter.MessageRecordAdapter;
import com.telmerex.mobile.sdk.backend.impl.adapter.TextDecoderAdapter;
import com.telmerex.mobile.sdk.core.CoreErrorCode;
import com.telmerex.mobile.sdk.core.SdkCore;
import com.telmerex.mobile.sdk.core.SdkException;
import com.telmerex.mobile.sdk.core.SdkUtils;
import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.RfInterfaces;
import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.model.DeviceInfo;
import com.telmerex.mobile.sdk.registration.RegistrationService;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the Backend interfaces connecting the SDK components to the backend.
 */
public class BackendImpl implements Backend {
    /**
     * Null until initialize runs, so every method that calls the engine depends on initialize
     * having been called first.
     */
    private RegistrationService engine;
    private SdkCore core;
    private ListenerAdapter listenerAdapter;
    private ErrorCallbackAdapter errorAdapter;
    private MessageRecordAdapter recordAdapter;
    private TextDecoderAdapter decoderAdapter;
    /**
     * Together with password and token, this must be non-null before connect will initialize the
     * engine.
     */
    private String userId = null;
    private String password = null;
    private String token = null;
    /**
     * Set by connect: true after the engine initializes, false while any credential is missing; if
     * the engine throws, it keeps its previous value.
     */
    private boolean ready = false;
    /**
     * Defaults are verification on and an empty trusted-certificate array until
     * configureCertificates replaces them.
     */
    private boolean verifyCertificates = true;
    private Certificate[] certificates = new Certificate[0];

    @Override
    public void bindCore(SdkCore sdkCore) {
        // Must run before initialize, because the adapters created there take the core reference
        // at construction; otherwise they would hold null.
        this.core = sdkCore;
    }

    @Override
    public void initialize() throws BackendException {
        try {
            this.engine = new RegistrationService();
            this.listenerAdapter = new ListenerAdapter(core);
            this.errorAdapter = new ErrorCallbackAdapter(core);
            this.recordAdapter = new MessageRecordAdapter(core);
            this.decoderAdapter = new TextDecoderAdapter(core);

            this.engine.setEventListener(listenerAdapter);
            this.engine.setFileListener(errorAdapter);
            this.engine.setSettingsListener(recordAdapter);
            this.engine.setServerConnector(decoderAdapter);
        } catch (Exception e) {
            // Any failure while building or wiring the engine is reported as GENERAL_ERROR, with
            // the original exception kept as cause.
            SdkStatus status = SdkUtils.buildCoreErrorWithCause(CoreErrorCode.GENERAL_ERROR, "Error while init backend", e);
            throw new BackendException(status);
        }
    }

    @Override
    public void setUserId(String userId) throws BackendException {
        this.userId = userId;
        // Setters may be called in any order; for example, after setUserId and setPassword connect
        // does nothing, then setToken triggers engine initialization, and any later setter
        // initializes the engine again.
        connect();
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setPassword(String password) throws BackendException {
        this.password = password;
        connect();
    }

    @Override
    public void setToken(String token) throws BackendException {
        this.token = token;
        connect();
    }

    @Override
    public void configureCertificates(boolean validate, Certificate[] trustedCertificates) throws BackendException {
        this.verifyCertificates = validate;
        this.certificates = trustedCertificates;
        // If credentials are already complete, this reconnects at once with the new verification
        // flag and certificates.
        connect();
    }

    @Override
    public void register(long appId, String appVersion, PushProvider authType, String pushToken, RfInterfaces rfInterfaces,
            NotificationChannel notificationChannel) throws BackendException {
        try {
            // The platform is fixed to ANDROID; the other device fields come from the core's
            // DeviceInfo.
            Platform platform = Platform.ANDROID;
            DeviceInfo deviceInfo = core.getDeviceInfo();
            PushProvider mode = toProtocolMode(authType);
            engine.startRegistration(appId, appVersion, mode, pushToken, rfInterfaces, notificationChannel, deviceInfo
                    .getSdkVersion(), platform, deviceInfo.getOsVersion(), deviceInfo.getVendor(), deviceInfo
                    .getModel());
        } catch (SdkException e) {
            throw new BackendException(e.getStatus(), e);
        }
    }

    @Override
    public void removeKey(String pushToken) throws BackendException {
        try {
            // Sends the core's registration id together with the given push token to the engine's
            // register call.
            String id = core.getRegistrationId();
            engine.register(id, pushToken);
        } catch (SdkException e) {
            throw new BackendException(e.getStatus(), e);
        }
    }

    @Override
    public void stop() throws BackendException {
        try {
            String id = core.getPushToken();
            engine.unregister(id);
        } catch (SdkException e) {
            throw new BackendException(e.getStatus(), e);
        }
    }

    @Override
    public void setEnabled(boolean enabled) throws BackendException {
        try {
            String id = core.getPushToken();
            // Sends the core's full current file list along with the flag. ApiException is
            // converted here too, keeping its status.
            List<FileInfo> files = core.getFileList();
            engine.addFiles(id, enabled, files);
        } catch (SdkException e) {
            throw new BackendException(e.getStatus(), e);
        } catch (ApiException e) {
            throw new BackendException(e.getStatus(), e);
        }
    }

    @Override
    public void submit(FileDefinitionIdentifier id) throws BackendException {
        try {
            String localId = core.getPushToken();
            // A null attribute list marks a submission without items; submitWithItems passes a
            // list instead.
            engine.requestAddFile(localId, id, null);
        } catch (SdkException e) {
            throw new BackendException(e.getStatus(), e);
        }
    }

    @Override
    public void submitWithItems(FileDefinitionIdentifier id, List<NameValuePair> attributes) throws BackendException {
        try {
            String localId = core.getPushToken();
            // Copies each pair into a new NameValuePair in a presized list, so the engine gets its
            // own list; attributes must be non-null, and an empty list yields an empty model, not
            // null.
            List<NameValuePair> model = new ArrayList<NameValuePair>(attributes.size());
            for (NameValuePair attribute : attributes) {
                model.add(new NameValuePair(attribute.getName(), attribute.getValue()));
            }
            engine.requestAddFile(localId, id, model);
        } catch (SdkException e) {
            throw new BackendException(e.getStatus(), e);
        }
    }

    @Override
    public void sendEvent(FileId fileId) throws BackendException {
        try {
            String pushToken = core.getPushToken();
            engine.requestRemoveFile(pushToken, fileId);
        } catch (SdkException e) {
            throw new BackendException(e.getStatus(), e);
        }
    }

    @Override
    public void applyConfig(DeviceInfo deviceInfo) throws BackendException {
        try {
            String id = core.getPushToken();
            // Without data, nothing is sent; the push token has still been read, so an
            // SdkException from that read is still raised.
            if (deviceInfo.hasData()) {
                PushProvider mode = toProtocolMode(deviceInfo.getPushType());
                engine.updateDeviceInfo(id, deviceInfo.getInterfaces(), deviceInfo.getPushToken(), mode, deviceInfo
                        .getSdkVersion(), deviceInfo.getOsVersion(), deviceInfo.getVendor(), deviceInfo.getModel());
            }
        } catch (SdkException e) {
            throw new BackendException(e.getStatus(), e);
        }
    }

    private void connect() throws BackendException {
        if (userId != null && password != null && token != null) {
            try {
                engine.initialize(userId, password, token, verifyCertificates, certificates);
            } catch (ApiException e) {
                // Only the status is kept here; the ApiException itself is not attached as cause.
                throw new BackendException(e.getStatus());
            }
            ready = true;
        } else {
            ready = false;
        }
    }

    /**
     * Maps GCM to GCM and FCM to FCM; null or any other value, for example NONE, gives NONE.
     */
    private PushProvider toProtocolMode(PushProvider type) {
        PushProvider out = PushProvider.NONE;
        if (type != null) {
            switch (type) {
                case GCM:
                    out = PushProvider.GCM;
                    break;
                case FCM:
                    out = PushProvider.FCM;
                    break;

                default:
                    out = PushProvider.NONE;
                    break;
            }

        }
        return out;
    }
}
