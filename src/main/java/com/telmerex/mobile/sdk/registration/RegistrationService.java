/*
 * Sends the SDK's registration, device-update and file requests to the back end and reports each
 * result to a registered observer. Each public request method checks that a client exists,
 * validates its arguments, builds a JSON body and passes it to the shared SecureHttpClient under
 * an operation name with a callback. initialize must run first, because it creates that client and
 * the SyncManager that addFiles delegates to. The observer setters must be called before
 * initialize, which hands the current fileListener, eventListener and settingsListener to the
 * SyncManager constructor. A failure found before sending goes to the same observer method the
 * callback uses for a failed response.
 */
package com.telmerex.mobile.sdk.registration;

import com.telmerex.mobile.sdk.api.error.ApiException;
import com.telmerex.mobile.sdk.api.listener2.DeploymentObserver;
import com.telmerex.mobile.sdk.api.listener2.FileObserver;
import com.telmerex.mobile.sdk.api.model.FileDefinitionIdentifier;
import com.telmerex.mobile.sdk.api.model.FileInfo;
import com.telmerex.mobile.sdk.api.model.NameValuePair;
import com.telmerex.mobile.sdk.api.model.NotificationChannel;
import com.telmerex.mobile.sdk.api.model.Platform;
import com.telmerex.mobile.sdk.api.model.PushProvider;
import com.telmerex.mobile.sdk.api.model.ResultCode;
import com.telmerex.mobile.sdk.api.service.FileRepository;
import com.telmerex.mobile.sdk.api.service.ServerConnector;
import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.FileIdException;
import com.telmerex.mobile.sdk.core2.RfInterfaces;
import com.telmerex.mobile.sdk.core2.SdkException;
import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core2.StatusException;
import com.telmerex.mobile.sdk.core2.StatusReason;
import com.telmerex.mobile.sdk.sync.callback.SyncCallback;
import com.telmerex.mobile.sdk.sync.core.SyncManager;
import com.telmerex.mobile.sdk.sync.exception.SyncException;
import com.telmerex.mobile.sdk.sync.network.ApiUtils;
import com.telmerex.mobile.sdk.sync.network.Result;
import com.telmerex.mobile.sdk.sync.network.SecureHttpClient;

import java.security.cert.Certificate;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationService {
    /**
     * Stays null until initialize succeeds; only addFiles uses it, and that runs only after
     * checkBackend passes.
     */
    private SyncManager fileManager = null;
    /**
     * Null until initialize; every request method calls checkBackend first, so none of them
     * reaches send on a null client.
     */
    private SecureHttpClient backend;
    private DeploymentObserver registrationListener;
    private FileObserver fileListener;
    private FileRepository settingsListener;
    private ServerConnector eventListener;

    /**
     * Throws rather than returning a flag, so each caller's catch block turns an uninitialized or
     * empty back end into a status for its observer.
     */
    void checkBackend() throws SyncException {
        if (backend == null) {
            throw ApiUtils.newBackendException(ResultCode.GENERAL_ERROR, "not initialized");
        }
        // initialize turns a null or empty base URL into "" and then appends "/sdk", so "/sdk"
        // means no base was given: null becomes "", then "/sdk", and is rejected here with
        // INVALID_BACKEND_PARAMETERS.
        if (backend.getBaseUrl() == null || "/sdk".equals(backend.getBaseUrl())) {
            throw ApiUtils.newBackendException(ResultCode.INVALID_BACKEND_PARAMETERS, "back-end URL must not be empty or null");
        }
    }

    /**
     * On a good response the callback reads mobileAppInstanceId and passes it, with an untouched
     * SdkStatus, to onDeployFailed. Validation errors, JSON errors and failed or malformed
     * responses all reach onDeployStarted with their status.
     */
    public void startRegistration(long mobileAppId, String pushId, PushProvider pushType,
            String publicRegistrationId, RfInterfaces registeredRfInterfaces,
            NotificationChannel confirmationMethod, String sdkVersion, Platform osType, String osVersion, String phoneVendor, String phoneModel) {
        try {
            checkBackend();
            validateRegistrationParams(mobileAppId, pushId, pushType, publicRegistrationId, registeredRfInterfaces, confirmationMethod, sdkVersion, osType, osVersion, phoneVendor, phoneModel);

            JSONObject params = new JSONObject();

            try {
                params.put("mobileAppId", mobileAppId);
                // pushId is optional and not validated; when it is null the key is left out of the
                // request.
                if (pushId != null) {
                    params.put("pushId", pushId);
                }
                // pushType was checked non-null in validation, so this compares directly; NONE
                // omits the field.
                if (pushType != PushProvider.NONE) {
                    params.put("pushType", pushType);
                }
                params.put("publicRegistrationId", publicRegistrationId);
                params.put("registeredRfInterfaces", RfInterfaces.toJson(registeredRfInterfaces));
                params.put("confirmationMethod", confirmationMethod);
                params.put("sdkVersion", sdkVersion);
                // osType was validated non-null, so its label can be read here without a further
                // check.
                params.put("osType", osType.getLabel());
                params.put("osVersion", osVersion);
                params.put("phoneVendor", phoneVendor);
                params.put("phoneModel", phoneModel);
            } catch (JSONException e) {
                // Converting the JSON error into a SyncException sends it to the outer catch, so
                // the observer is still notified.
                throw ApiUtils.fromThrowable(e);
            }

            backend.send("initiateRegistration", params, new SyncCallback() {
                @Override
                public void onResponse(Result<JSONObject> result) {
                    // A fresh SdkStatus stands for success; it is replaced only when the response
                    // or its parsing fails.
                    SdkStatus exceptionStatus = new SdkStatus();
                    try {
                        final JSONObject data = ApiUtils.unwrapResponse(result);
                        try {
                            final String mobileAppInstanceId = data.getString("mobileAppInstanceId");
                            registrationListener.onDeployFailed(exceptionStatus, mobileAppInstanceId);
                        } catch (JSONException e) {
                            // A response without mobileAppInstanceId is mapped to BACKEND_ERROR
                            // and rethrown, so it lands in the catch below instead of reaching
                            // onDeployFailed.
                            exceptionStatus = ApiUtils.mapError(SdkStatus.Code.BACKEND_ERROR, e);
                            throw  new SyncException(exceptionStatus);
                        }
                    } catch (SyncException e) {
                        registrationListener.onDeployStarted(e.getStatus());
                    }
                }
            });

        } catch (SyncException e) {

            // Synchronous failures, such as a missing client or an invalid argument, are reported
            // here and nothing is sent.
            registrationListener.onDeployStarted(e.getStatus());
        }
    }

    /**
     * initialize reads this field when it builds the SyncManager, so set it beforehand.
     */
    public void setSettingsListener(FileRepository settingsListener) {
        this.settingsListener = settingsListener;
    }

    /**
     * Stored as eventListener, which initialize passes to the SyncManager, so it must be set
     * before initialize.
     */
    public void setServerConnector(ServerConnector eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Called by the add and remove file callbacks and by addFiles without a null check, so it must
     * be set before those calls. initialize also hands it to the SyncManager.
     */
    public void setFileListener(FileObserver fileListener) {
        this.fileListener = fileListener;
    }

    /**
     * The registration, unregister, updateDeviceInfo and register paths all call this observer
     * without a null check, so it must be set before any of them run.
     */
    public void setEventListener(DeploymentObserver listener) {
        this.registrationListener = listener;
    }

    /**
     * Rejects only null; an empty string passes, unlike requireNonEmpty.
     */
    void requireNonNull(Object value, String name) throws SyncException {
        if (value == null) {
            throw ApiUtils.newBackendException(ResultCode.INVALID_BACKEND_PARAMETERS, "Invalid parameter: " + name + " must not be null");
        }
    }

    /**
     * Sends only the instance id. Success passes a fresh SdkStatus and failure passes the error's
     * status, both through onRemoveStarted.
     */
    public void unregister(String mobileAppInstanceId) {
        try {
            checkBackend();
            validateInstanceId(mobileAppInstanceId);

            JSONObject params = new JSONObject();

            try {
                params.put("mobileAppInstanceId", mobileAppInstanceId);
            } catch (JSONException e) {
                throw ApiUtils.fromThrowable(e);
            }

            backend.send("unregister", params, new SyncCallback() {
                @Override
                public void onResponse(Result<JSONObject> result) {
                    SdkStatus exceptionStatus = new SdkStatus();
                    try {
                        ApiUtils.unwrapResponse(result);
                    } catch (SyncException e) {
                        exceptionStatus = e.getStatus();
                    }

                    // Reached on both outcomes, since the catch above only swaps in the error
                    // status.
                    registrationListener.onRemoveStarted(exceptionStatus);
                }
            });

        } catch (SyncException e) {

            registrationListener.onRemoveStarted(e.getStatus());
        }
    }

    /**
     * Asks the back end to add the file described by the definition identifier, with optional
     * name/value parameters; the outcome goes to fileListener.onFileAdded.
     */
    public void requestAddFile(String mobileAppInstanceId,
            FileDefinitionIdentifier fileDefinitionIdentifier,
            List<NameValuePair> parameters) {
        try {
            checkBackend();
            validateFileAddParams(mobileAppInstanceId, fileDefinitionIdentifier, parameters);

            JSONObject params = new JSONObject();

            try {
                params.put("mobileAppInstanceId", mobileAppInstanceId);
                params.put("fileDefinitionIdentifier", FileDefinitionIdentifier.toJson(fileDefinitionIdentifier));

                // A null or empty list leaves the "parameters" key out, so two entries become a
                // two-element JSON array and zero entries send no array at all.
                if (parameters != null && parameters.size() > 0) {
                    final JSONArray jsonArray = new JSONArray();
                    for (NameValuePair param : parameters) {
                        jsonArray.put(param.toJson());
                    }
                    params.put("parameters", jsonArray);
                }
            } catch (JSONException e) {
                throw ApiUtils.fromThrowable(e);
            }

            backend.send("requestAddFile", params, new SyncCallback() {
                @Override
                public void onResponse(Result<JSONObject> result) {
                    SdkStatus exceptionStatus = new SdkStatus();
                    try {
                        ApiUtils.unwrapResponse(result);
                    } catch (SyncException e) {
                        exceptionStatus = e.getStatus();
                    }

                    fileListener.onFileAdded(exceptionStatus);
                }
            });

        } catch (SyncException e) {

            fileListener.onFileAdded(e.getStatus());
        }
    }

    /**
     * Same request pattern as requestAddFile, but the outcome goes to fileListener.onFileRemoved.
     */
    public void requestRemoveFile(String mobileAppInstanceId, FileId fileName) {
        try {
            checkBackend();
            validateFileRemoveParams(mobileAppInstanceId, fileName);

            JSONObject params = new JSONObject();

            try {
                params.put("mobileAppInstanceId", mobileAppInstanceId);
                params.put("fileName", FileId.toJson(fileName));
            } catch (JSONException | FileIdException e) {
                throw ApiUtils.fromThrowable(e);
            }

            backend.send("requestRemoveFile", params, new SyncCallback() {
                @Override
                public void onResponse(Result<JSONObject> result) {
                    SdkStatus exceptionStatus = new SdkStatus();
                    try {
                        ApiUtils.unwrapResponse(result);
                    } catch (SyncException e) {
                        exceptionStatus = e.getStatus();
                    }

                    fileListener.onFileRemoved(exceptionStatus);
                }
            });

        } catch (SyncException e) {

            fileListener.onFileRemoved(e.getStatus());
        }
    }

    /**
     * Only the instance id is required; other fields may be null and are then mostly left out of
     * the body. The result goes to registrationListener.onDeployed.
     */
    public void updateDeviceInfo(String mobileAppInstanceId,
            RfInterfaces supportedRfInterfaces,
            String pushId, PushProvider pushType, String sdkVersion,
            String osVersion, String phoneVendor, String phoneModel) {
        try {
            checkBackend();
            validateDeviceInfoParams(mobileAppInstanceId, supportedRfInterfaces, pushId, pushType,
                    sdkVersion, osVersion, phoneVendor, phoneModel);

            final JSONObject params = new JSONObject();

            try {
                params.put("mobileAppInstanceId", mobileAppInstanceId);

                // Interfaces are optional here, unlike in startRegistration, so a null value omits
                // the key.
                if (supportedRfInterfaces != null) {
                    params.put("supportedRfInterfaces", RfInterfaces.toJson(supportedRfInterfaces));
                }

                // pushId is put unconditionally; org.json drops a key whose value is null, so a
                // null pushId is simply not sent, and the same holds for the version, vendor and
                // model fields below.
                params.put("pushId", pushId);
                // pushType is not validated on this path, so null is checked here as well as NONE.
                if (pushType != null && pushType != PushProvider.NONE) {
                    params.put("pushType", pushType);
                }

                params.put("sdkVersion", sdkVersion);
                params.put("osVersion", osVersion);
                params.put("phoneVendor", phoneVendor);
                params.put("phoneModel", phoneModel);
            } catch (JSONException e) {
                throw ApiUtils.fromThrowable(e);
            }

            backend.send("updateDeviceInfo", params, new SyncCallback() {
                @Override
                public void onResponse(final Result<JSONObject> result) {
                    SdkStatus exceptionStatus = new SdkStatus();
                    try {
                        ApiUtils.unwrapResponse(result);
                    } catch (SyncException e) {
                        exceptionStatus = e.getStatus();
                    }

                    registrationListener.onDeployed(exceptionStatus);
                }
            });
        } catch (SyncException e) {

            registrationListener.onDeployed(e.getStatus());
        }
    }

    public void reportOperationStatus(String mobileAppInstanceId, SdkException ex) {
        try {
            checkBackend();
            // Only the reason of the exception's status is sent. A SyncException from checkBackend
            // or JSON building is caught and dropped, so this method never notifies an observer.
            StatusReason status = ex.getStatus().getReason();

            JSONObject params = new JSONObject();

            try {
                params.put("mobileAppInstanceId", mobileAppInstanceId);
                params.put("status", StatusReason.toJson(status));
            } catch (JSONException e) {
                throw ApiUtils.fromThrowable(e);
            }

            // fire and forget: the response is ignored
            backend.send("lastOperationResult", params, new SyncCallback() {
                @Override
                public void onResponse(Result<JSONObject> result) {
                }
            });
        } catch (SyncException e) {
        }
    }

    /**
     * The id is final because the anonymous callback captures it for reportOperationStatus. On
     * success the returned deviceId goes to onRemoveFailed with an untouched status; any failure
     * goes to onRemoved.
     */
    public void register(final String mobileAppInstanceId, String token) {
        try {
            checkBackend();
            validateRegisterParams(mobileAppInstanceId, token);

            JSONObject params = new JSONObject();

            try {
                params.put("mobileAppInstanceId", mobileAppInstanceId);
                params.put("token", token);
            } catch (JSONException e) {
                throw ApiUtils.fromThrowable(e);
            }

            backend.send("register", params, new SyncCallback() {
                @Override
                public void onResponse(Result<JSONObject> result) {
                    SdkStatus exceptionStatus = new SdkStatus();
                    try {
                        final JSONObject data = ApiUtils.unwrapResponse(result);
                        try {
                            String deviceId = data.getString("deviceId");
                            // A StatusException raised in this block is turned into a
                            // SyncException below, so it follows the same failure path as a
                            // missing deviceId.
                            registrationListener.onRemoveFailed(exceptionStatus, deviceId);
                        } catch (JSONException e) {
                            exceptionStatus = ApiUtils.mapError(SdkStatus.Code.BACKEND_ERROR, e);
                            throw  new SyncException(exceptionStatus);
                        } catch (StatusException e) {
                            throw new SyncException(e.getStatus());
                        }
                    } catch (SyncException e) {
                        // Only CORE_ERROR failures are echoed to the back end through
                        // lastOperationResult. For example, a missing deviceId is mapped to
                        // BACKEND_ERROR and is not reported.
                        if (e.getStatus().getCode() == SdkStatus.Code.CORE_ERROR) {
                            reportOperationStatus(mobileAppInstanceId, e);
                        }
                        // Called for every failure, after any report, so the observer is notified
                        // even when the report cannot be sent.
                        registrationListener.onRemoved(e.getStatus());
                    }
                }
            });
        } catch (SyncException e) {

            registrationListener.onRemoved(e.getStatus());
        }
    }

    /**
     * Builds the client and the SyncManager and wraps a construction failure in ApiException. Both
     * fields are replaced on each call, and the SyncManager gets the observers set at that moment.
     */
    public void initialize(String baseUrl, String apiKey, String signatureKey,
            boolean ignoreCert, Certificate[] pinnedCerts)
            throws ApiException {

        // Null arguments become "" so the concatenation below and the client get strings; empty
        // values are not rejected here, and an empty base is caught later by checkBackend.
        if (baseUrl == null) { baseUrl = ""; }
        if (apiKey == null) { apiKey = ""; }
        if (signatureKey == null) { signatureKey = ""; }

        // all back-end endpoints live below "<base>/sdk"
        baseUrl += baseUrl.endsWith("/") ? "sdk" : "/sdk";

        try {
            backend = new SecureHttpClient(baseUrl, apiKey, signatureKey, ignoreCert, pinnedCerts);
            // Passes this service and the client to the SyncManager along with the three
            // observers, which is why the setters must run first.
            fileManager = new SyncManager(this, backend, fileListener, eventListener, settingsListener);
        } catch (SyncException e) {
            throw new ApiException(e.getStatus());
        }
    }

    /**
     * Only the instance id is checked here; the file list is passed on to the SyncManager as
     * given.
     */
    void validateFileRequest(String mobileAppInstanceId, List<FileInfo> files) throws SyncException {
        requireNonEmpty(mobileAppInstanceId, "mobileAppInstanceId");
    }

    /**
     * Unlike the other request methods, this sends nothing itself and hands the work to the
     * SyncManager. Validation or client errors are reported through fileListener.onFileAdded
     * instead of being thrown.
     */
    public void addFiles(String mobileAppInstanceId, boolean isStrongAuth, List<FileInfo> files) throws ApiException {
        try {
            checkBackend();
            validateFileRequest(mobileAppInstanceId, files);
            fileManager.start(mobileAppInstanceId, isStrongAuth, files);

        } catch (SyncException ex) {
            fileListener.onFileAdded(ex.getStatus());
        }
    }

    /**
     * Checks only the listed fields. mobileAppId, pushId, osVersion, phoneVendor and phoneModel
     * are accepted as given, so null strings there pass validation.
     */
    void validateRegistrationParams(long mobileAppId, String pushId, PushProvider pushType,
            String publicRegistrationId, RfInterfaces registeredRfInterfaces,
            NotificationChannel confirmationMethod, String sdkVersion, Platform osType,
            String osVersion, String phoneVendor, String phoneModel) throws SyncException {
        requireNonNull(pushType, "pushType");
        requireNonEmpty(publicRegistrationId, "publicRegistrationId");
        requireNonNull(registeredRfInterfaces, "registeredRfInterfaces");
        requireNonNull(confirmationMethod, "confirmationMethod");
        requireNonEmpty(sdkVersion, "sdkVersion");
        requireNonNull(osType, "osType");
    }

    void validateInstanceId(String mobileAppInstanceId) throws SyncException {
        requireNonEmpty(mobileAppInstanceId, "mobileAppInstanceId");
    }

    void validateFileAddParams(String mobileAppInstanceId,
            FileDefinitionIdentifier fileDefinitionIdentifier,
            List<NameValuePair> parameters)
            throws SyncException {
        requireNonEmpty(mobileAppInstanceId, "mobileAppInstanceId");
        requireNonNull(fileDefinitionIdentifier, "fileDefinitionIdentifier");
    }

    void validateFileRemoveParams(String mobileAppInstanceId, FileId fileName)
            throws SyncException {
        requireNonEmpty(mobileAppInstanceId, "mobileAppInstanceId");
        requireNonNull(fileName, "fileName");
    }

    void validateDeviceInfoParams(String mobileAppInstanceId,
            RfInterfaces supportedRfInterfaces,
            String pushId, PushProvider pushType, String sdkVersion,
            String osVersion, String phoneVendor, String phoneModel)
            throws SyncException {
        requireNonEmpty(mobileAppInstanceId, "mobileAppInstanceId");

    }

    /**
     * The token must be non-null but may be empty, while the instance id must be neither.
     */
    void validateRegisterParams(String mobileAppInstanceId, String token)
            throws SyncException {
        requireNonEmpty(mobileAppInstanceId, "mobileAppInstanceId");
        requireNonNull(token, "token");
    }

    /**
     * Catches null and "" only; a whitespace-only value such as " " passes.
     */
    void requireNonEmpty(String value, String name) throws SyncException {
        if (value == null || "".equals(value)) {
            throw ApiUtils.newBackendException(ResultCode.INVALID_BACKEND_PARAMETERS, "Invalid parameter: " + name + " must not be empty or null");
        }
    }
}
