/*
 * Represents a framework failure as a parcelable value: a TRFrameworkError code, a readable
 * message, a recovery suggestion, an optional exception and a string map of extra details. The
 * main constructor fills in a default message and suggestion from per-code tables when none is
 * given. The default message also gets the code in hex and, when the map holds one, an underlying
 * numeric code. Static factories turn device exit codes, HTTP responses and server JSON into
 * instances, usually by calling a constructor and then overwriting the message or suggestion
 * fields directly. Device and broker integers are folded into framework codes by toFrameworkError,
 * and writeToParcel and the private parcel constructor must keep the same field order.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Error class wraps TRFrameworkErrorCode and associated information to help identify the issue.
 */
public final class TRError implements Parcelable
{
    /**
     * Android's Parcelable contract finds instances through this static field; it delegates to the
     * private parcel constructor, so the parcel layout is defined in one place.
     */
    public static final Creator<TRError> CREATOR = new Creator<TRError>() {
        public TRError createFromParcel(Parcel parcel) {
            return new TRError(parcel);
        }

        public TRError[] newArray(int size) {
            return new TRError[size];
        }
    };
    public static final String kTRFrameworkErrorDomain = "TRFrameworkErrorDomain";
    /**
     * Keys under which invalidApiCall stores the method name and its reason; invalidParam uses the
     * next pair of keys the same way.
     */
    public static final String kTRFrameworkInvalidApiCallMethodKey = "TRFrameworkInvalidApiCallMethodKey";
    public static final String kTRFrameworkInvalidApiCallReasonKey = "TRFrameworkInvalidApiCallReasonKey";
    public static final String kTRFrameworkInvalidParamKey = "TRFrameworkInvalidParamKey";
    public static final String kTRFrameworkInvalidParamReasonKey = "TRFrameworkInvalidParamReasonKey";
    /**
     * Key for the session's elapsed time, which fromErrorInfo stores as decimal text.
     */
    public static final String kTRFrameworkKeyboxSessionTimeKey = "TRFrameworkKeyboxSessionTimeKey";
    /**
     * Key for an underlying code: the from* factories store a decimal integer string, the server
     * factories store errorCode.toString(), and the main constructor reads it back to append a hex
     * line to the default message.
     */
    public static final String kTRFrameworkUnderlyingErrorCodeKey = "TRFrameworkUnderlyingError";
    /**
     * Set only by a constructor; buildErrorMessage, toString and writeToParcel all call methods on
     * it, so those paths need it non-null.
     */
    private TRFrameworkError errorCode;
    /**
     * Many factories below overwrite this field and recoverySuggestion after construction,
     * replacing the defaults the constructor built.
     */
    private String errorMessage;
    private String recoverySuggestion;
    private Exception exception;
    /**
     * May be null; getAdditionalInfo hands out this same reference, and a null or empty map comes
     * back as null after a parcel round trip.
     */
    private HashMap<String, String> additionalInfo;

    /**
     * Zero means the parcel written by writeToParcel carries no file descriptors.
     */
    @Override
    public int describeContents()
    { return 0; }

    private TRError() {}

    /**
     * A null message or suggestion selects the default text for errorCode, and that lookup
     * switches on the enum, so errorCode must be non-null in that case. A message passed in is
     * kept exactly as given, without the hex code lines added below.
     */
    public TRError(TRFrameworkError errorCode, String errorMessage, String recoverySuggestion, Exception exception, HashMap<String, String> additionalInfo)
    {
        this.errorCode = errorCode;

        this.errorMessage = errorMessage;
        if (errorMessage == null)
        {
            // Build a default/detailed error message.
            this.errorMessage = TRError.buildErrorMessage(this.errorCode);
            if (this.errorMessage != null)
            {
                // Appends the framework code in upper-case hex; for example, a code whose intVal()
                // is 26 adds the line TRFrameworkError: 1A.
                this.errorMessage += "\n" + "TRFrameworkError: " + Integer.toHexString(this.errorCode.intVal()).toUpperCase();

                // The from* factories store the underlying code in decimal, so
                // fromErrorCode(0x9027) stores "36903", which parses to 36903 and is shown here as
                // UnderlyingErrorCode: 9027.
                if (additionalInfo != null && additionalInfo.containsKey(kTRFrameworkUnderlyingErrorCodeKey))
                {
                    String underlyingErrorStr = additionalInfo.get(kTRFrameworkUnderlyingErrorCodeKey);
                    if (underlyingErrorStr != null)
                    {
                        // Long.MAX_VALUE is the fallback handed to the parse, so a value equal to
                        // it is treated as unparsed and adds no underlying-code line.
                        final long LONG_ERR_NOT_FOUND = Long.MAX_VALUE;

                        long underlyingError = StringUtil.parseLongOr(underlyingErrorStr, LONG_ERR_NOT_FOUND);
                        if (underlyingError != LONG_ERR_NOT_FOUND)
                        {
                            this.errorMessage += "\n" + "UnderlyingErrorCode: " + Long.toHexString(underlyingError).toUpperCase();
                        }
                    }
                }
            }
        }

        this.recoverySuggestion = recoverySuggestion;
        // The default suggestion is an empty string rather than null for codes with no entry in
        // the suggestion table.
        if (recoverySuggestion == null)
        {
            // Build a default recovery suggestion
            this.recoverySuggestion = TRError.buildRecoverySuggestion(this.errorCode);
        }

        this.exception = exception;
        // The map reference is stored as given, so the caller and this error share one map.
        this.additionalInfo = additionalInfo;
    }

    /**
     * Passing null for message and suggestion makes the main constructor build both defaults.
     */
    public TRError(TRFrameworkError errorCode, Exception exception, HashMap<String, String> additionalInfo)
    {
        this(errorCode, null, null, exception, additionalInfo);
    }

    public TRError(TRFrameworkError errorCode, Exception exception)
    {
        this(errorCode, exception, null);
    }

    /**
     * No exception and no map, so the default message ends at the TRFrameworkError line.
     */
    public TRError(TRFrameworkError errorCode)
    {
        this(errorCode, null, null);
    }

    /**
     * The map's underlying-code entry, if any, is what adds the extra hex line to the default
     * message.
     */
    public TRError(TRFrameworkError errorCode, HashMap<String, String> additionalInfo)
    {
        this(errorCode, null, additionalInfo);
    }

    public final TRFrameworkError getErrorCode()
	{
        return errorCode;
    }

    public final String getErrorMessage()
    {
    	return this.errorMessage;
    }

    public final String getRecoverySuggestion()
    {
        return this.recoverySuggestion;
    }

    /**
     * The null check comes first, so a null map yields null instead of throwing; an absent key
     * also yields null.
     */
    public final String getAdditionalInfoString(String key) {
        return additionalInfo != null && additionalInfo.containsKey(key) ? additionalInfo.get(key) : null;
    }

    /**
     * Parses the string value with null as the fallback, which is why the result is a boxed Long
     * rather than a primitive.
     */
    public final Long getAdditionalInfoLong(String key) {
        final Long LONG_ERR_NOT_FOUND = null;
        return StringUtil.parseLongOrBoxed(getAdditionalInfoString(key), LONG_ERR_NOT_FOUND);
    }

    /**
     * Formats the code in hex before the message; an intVal() of 26 with message Sync failure.
     * gives 0x1A: Sync failure., and a null message prints the literal text null. Any exception
     * while formatting, such as a null errorCode, falls back to Object's default string.
     */
    @Override
    public String toString()
    {
        try {
            return String.format(Locale.US, "0x%X: %s",
                    errorCode.intVal(),
                    errorMessage != null ? errorMessage : "null");
        } catch (Exception e) {
            return super.toString();
        }
    }

    /**
     * Both checks accept null and return false for it, so callers can pass an optional error
     * directly.
     */
    static boolean isAuthorizationInvalidated(final TRError error) {
        return error != null && error.getErrorCode() == TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated;
    }

    static boolean isSerialNumberDisabled(final TRError error) {
        return error != null && error.getErrorCode() == TRFrameworkError.TRFrameworkErrorSerialNumberDisabled;
    }

    /**
     * Compares against the ErrorCode entry, which serverError copies from the caller's map; with
     * no map or no such key the looked-up value is null.
     */
    boolean isDeviceExistsAlready() {
        return StringUtil.matches("DeviceExistsAlready", getAdditionalInfoString("ErrorCode"));
    }

    boolean isFirmwareSetNotFound() {
        return StringUtil.matches("FirmwareSetNotFound", getAdditionalInfoString("ErrorCode"));
    }

    /**
     * Package-private so framework code can replace the suggestion after construction, for example
     * when the default text does not fit the situation.
     */
    void setRecoverySuggestion(final String recoverySuggestion) {
        this.recoverySuggestion = recoverySuggestion;
    }

    /**
     * A very-detailed error message to classify the error
     * @param errorCode error code
     * @return error message
     */
    private static String buildErrorMessage(TRFrameworkError errorCode)
    {
        String message = null;

        // Switching on a null errorCode throws NullPointerException; each listed code gets a fixed
        // sentence and every other code reaches the default branch.
        switch (errorCode)
        {
            case TRFrameworkErrorApiNotInitialized:
                message = "An API method was used prior to initializing TRFramework with an authorization code.";
                break;
            case TRFrameworkErrorAlreadyAuthorized:
                message = "Framework already authorized. You must remove authorizations to reset.";
                break;
            case TRFrameworkErrorSyncActive:
                message = "A sync is already active.";
                break;
            case TRFrameworkErrorDeviceActive:
                message = "A device operation is already active.";
                break;
            case TRFrameworkErrorOpenDeviceCardDataNotAccepted:
                message = "Card Data not accepted by lock.";
                break;
            case TRFrameworkErrorDeviceCommunicationFailure:
                message = "Device communication failure.";
                break;
            case TRFrameworkErrorSyncFailure:
                message = "Sync failure.";
                break;
            case TRFrameworkErrorDeviceConnectionFailure:
                message = "Device connection failure.";
                break;
            case TRFrameworkErrorDeviceCredentialsNotFound:
                message = "Device credentials not found.";
                break;
            case TRFrameworkErrorDiscoveryCancelled:
                message = "Discovery cancelled.";
                break;
            case TRFrameworkErrorBTLENotSupported:
                message = "Bluetooth LE Not supported on this device.";
                break;
            case TRFrameworkErrorBTLEOff:
                message = "Bluetooth is Off.";
                break;
            case TRFrameworkErrorBTLEDisconnected:
                message = "BTLE Link Disconnected.";
                break;
            case TRFrameworkErrorTimeValidationFailed:
                message = "Time validation failure.";
                break;
            case TRFrameworkErrorInvalidParam:
                message = "Invalid Param.";
                break;
            case TRFrameworkErrorAuthorizationInvalidated:
                message = "Authorization Invalidated.";
                break;
            case TRFrameworkErrorScanningTooFrequently:
                message = "Scanning Too Frequently";
                break;
            case TRFrameworkErrorSerialNumberDisabled:
                message = "LSN Disabled.";
                break;
            case TRFrameworkErrorInitFailureIncorrectPassword:
                message = "Incorrect database password.";
                break;
            case TRFrameworkErrorIncorrectPinCode:
                message = "Incorrect pin code.";
                break;
            case TRFrameworkErrorPrivacyModeEnabled:
                message = "Open denied by host lock.";
                break;
            case TRFrameworkErrorBrokerLockout:
                message = "Broker Lockout.";
                break;
            case TRFrameworkErrorBrokerMaintenanceRequired:
                message = "Maintenance required.";
                break;
            case TRFrameworkErrorServerTimeout:
                message = "Server call timed out.";
                break;
            case TRFrameworkErrorRemoteRtcUpdateDownloadFailed:
                message = "Remote RTC Download Failed.";
                break;
            case TRFrameworkErrorUndefinedDeviceFailure:
                message = "Undefined Device Error.";
                break;
            case TRFrameworkErrorHostCommandNotSupported:
                message = "Host command passthru not supported by broker.";
                break;
            case TRFrameworkErrorUserCancelled:
                message = "Operation cancelled";
                break;
            case TRFrameworkErrorDeviceCommandPending:
                message = "Device Command Pending";
                break;
            case TRFrameworkErrorUndefined:
                message = "Undefined Error.";
                break;
            case TRFrameworkErrorBadPin:
                message = "Bad Pin";
                break;
            default:
                // Fallback for errors without a dedicated message.
                message  = String.format(Locale.US, "Unknown-%X", errorCode.intVal());
            break;
        }

        return message;
    }

    /**
     * Maps a code to advice text, returning an empty string for codes not listed; SyncFailure,
     * DeviceCommunicationFailure, DiscoveryCancelled, UserCancelled, InvalidApiCall and Undefined
     * all get an empty suggestion this way. Like buildErrorMessage it switches on the enum, so a
     * null code throws.
     */
    private static String buildRecoverySuggestion(TRFrameworkError errorCode)
    {
        String greeting = "";

        switch (errorCode)
        {
            case TRFrameworkErrorApiNotInitialized:
                greeting = "Call TRFramework setAuthorizationCode to initialize the framework.";
                break;
            case TRFrameworkErrorAlreadyAuthorized:
                greeting = "Call TRFramework removeAuthorization to reset the framework.";
                break;
            case TRFrameworkErrorSyncActive:
                greeting = "Wait for the current sync to finish.";
                break;
            case TRFrameworkErrorDeviceActive:
                greeting = "Wait for the device action to finish.";
                break;
            case TRFrameworkErrorOpenDeviceCardDataNotAccepted:
                greeting = "Retry the operation or re-sync credentials.";
                break;
            case TRFrameworkErrorDeviceConnectionFailure:
                // fall thru
            case TRFrameworkErrorBTLEDisconnected:
                // Connection failures and dropped BLE links share this one retry suggestion
                // through the fall-through above.
                greeting = "Try the device operation again.";
                break;
            case TRFrameworkErrorDeviceCredentialsNotFound:
                greeting = "Re-sync credentials.";
                break;
            case TRFrameworkErrorBTLENotSupported:
                greeting = "TRFramework will not work on this device.";
                break;
            case TRFrameworkErrorBTLEOff:
                greeting = "Turn on Bluetooth and try again.";
                break;
            case TRFrameworkErrorTimeValidationFailed:
                greeting = "Re-sync credentials and try again.  Then check broker time and/or credential access window.";
                break;
            case TRFrameworkErrorInvalidParam:
                greeting = "Check parameters.";
                break;
            case TRFrameworkErrorAuthorizationInvalidated:
                greeting = "Call removeAuthorization, generate a new auth code, and then call setAuthorizationCode.";
                break;
            case TRFrameworkErrorScanningTooFrequently:
                greeting = "Scan will continue automatically when OS allows.";
                break;
            case TRFrameworkErrorSerialNumberDisabled:
                greeting = "LSN has been disabled.  Re-enable and retry the sync.";
                break;
            case TRFrameworkErrorInitFailureIncorrectPassword:
                greeting = "Check user pin code and try again.  If error persists, call [TRFramework resetSharedFramework] and re-authorize.";
                break;
            case TRFrameworkErrorIncorrectPinCode:
                greeting = "Check user pin code and try again.";
                break;
            case TRFrameworkErrorPrivacyModeEnabled:
                greeting = "Lock either has privacy mode enabled, or an out of shift payload was used.";
                break;
            case TRFrameworkErrorBrokerLockout:
                greeting = "Wait 15 minutes and try again.";
                break;
            case TRFrameworkErrorBrokerMaintenanceRequired:
                greeting = "Check the lock with a DKT to further diagnose the problem.";
                break;
            case TRFrameworkErrorServerTimeout:
                greeting = "Check sync timeout interval and/or network connection.";
                break;
            case TRFrameworkErrorRemoteRtcUpdateDownloadFailed:
                greeting = "Verify the server supports remote RTC update or check network connection.";
                break;
            case TRFrameworkErrorUndefinedDeviceFailure:
                greeting = "Try the operation again. If the problem persists, contact developer support.";
                break;
            case TRFrameworkErrorHostCommandNotSupported:
                greeting = "Check the firmware of the broker and upgrade if needed.";
                break;
            case TRFrameworkErrorDeviceCommandPending:
                greeting = "Wait for the previous command to finish.";
                break;
            case TRFrameworkErrorBadPin:
                greeting = "Pending Pin is invalid.";
                break;
            default:
                greeting = "";
            break;
        }

        return greeting;
    }

    public final Exception getException()
	{
		return this.exception;
	}

    /**
     * Returns the stored map itself, so changes made by the caller show up in this error and in a
     * later writeToParcel.
     */
    public final HashMap<String, String> getAdditionalInfo()
    {
        return this.additionalInfo;
    }

    /**
     * Goes through the map constructor first, so the default Invalid Param. message and Check
     * parameters. suggestion exist briefly before both are replaced with text naming the
     * parameter; param pin with reason empty yields Invalid param: pin, Reason: empty and Check
     * param pin.
     */
    static TRError invalidParam(String param, String reason) {
        HashMap<String, String> additionalInfo = new HashMap<String, String>();
        additionalInfo.put(kTRFrameworkInvalidParamKey, param);
        additionalInfo.put(kTRFrameworkInvalidParamReasonKey, reason);
        TRError error = new TRError(TRFrameworkError.TRFrameworkErrorInvalidParam, additionalInfo);
        error.errorMessage = String.format(Locale.US, "Invalid param: %s, Reason: %s", param, reason);
        error.recoverySuggestion = String.format(Locale.US, "Check param %s", param);
        return error;
    }

    /**
     * TRFrameworkErrorInvalidApiCall has no entry in either table, so the constructor's defaults
     * would be Unknown-<hex> and an empty suggestion; both are overwritten here, and the reason
     * itself becomes the recovery suggestion.
     */
    static TRError invalidApiCall(String method, String reason) {
        HashMap<String, String> additionalInfo = new HashMap<String, String>();
        additionalInfo.put(kTRFrameworkInvalidApiCallMethodKey, method);
        additionalInfo.put(kTRFrameworkInvalidApiCallReasonKey, reason);
        TRError error = new TRError(TRFrameworkError.TRFrameworkErrorInvalidApiCall, additionalInfo);
        error.errorMessage = String.format(Locale.US, "Error %X, invalid API Call to method %s.", error.errorCode.intVal(), method);
        error.recoverySuggestion = reason;
        return error;
    }

    /**
     * Records the timeout server code plus the request method and URL, and keeps the constructor's
     * default ServerTimeout message and suggestion. Both response and its request are
     * dereferenced, so neither may be null.
     */
    static TRError serverTimeout(final HttpResponse response) {
        final ServerErrorCode errorCode = ServerErrorCode.TRServerErrorCodeTimeout;
        final HashMap<String, String> additionalInfo = new HashMap<String, String>();
        additionalInfo.put(kTRFrameworkUnderlyingErrorCodeKey, errorCode.toString());
        additionalInfo.put("HTTPMethod", response.getRequest().getMethod());
        additionalInfo.put("URL", response.getRequest().getUrl());
        return new TRError(TRFrameworkError.TRFrameworkErrorServerTimeout, additionalInfo);
    }

    /**
     * Reports the failure as SyncFailure, a code with no default suggestion, so recoverySuggestion
     * stays empty. The message is rebuilt from the response's exception text, the HTTP method, the
     * formatted response and both codes in hex.
     */
    static TRError networkFailure(final HttpResponse response) {
        final ServerErrorCode errorCode = ServerErrorCode.TRServerErrorCodeNetworkFailure;
        final HashMap<String, String> additionalInfo = new HashMap<String, String>();
        additionalInfo.put(kTRFrameworkUnderlyingErrorCodeKey, errorCode.toString());
        additionalInfo.put("HTTPMethod", response.getRequest().getMethod());
        additionalInfo.put("URL", response.getRequest().getUrl());
        final String formattedResponse = ResponseFormatter.formatResponse(response);
        TRError error = new TRError(TRFrameworkError.TRFrameworkErrorSyncFailure, additionalInfo);
        // The exception is taken from the response rather than passed in, and it is set before the
        // message because the message reads it.
        error.exception = response.getException();
        // A missing exception leaves the first section empty while the blank lines around it stay
        // in place.
        final String err = error.exception != null ? error.exception.getMessage() : "";
        error.errorMessage = String.format(Locale.US,
                "Network failure\n\n%s\n\n%s %s\nTRFramework Error: %X\nTRServer Error: %X",
                err,
                response.getRequest().getMethod(),
                formattedResponse,
                TRFrameworkError.TRFrameworkErrorSyncFailure.intVal(),
                errorCode.getCode());
        return error;
    }

    /**
     * Starts from serverError, so the code is TRFrameworkErrorUndefined and the map holds the
     * underlying server code plus these entries, then replaces the exception and the message. The
     * method, status and URL put here repeat the same values serverError adds itself.
     */
    static TRError unexpectedResponse(final String errMsg, final HttpResponse response, final Exception exception) {
        HashMap<String, String> additionalInfo = new HashMap<String, String>();
        additionalInfo.put("HTTPMethod", response.getRequest().getMethod());
        additionalInfo.put("HTTPStatusCode", String.valueOf(response.getStatusCode()));
        additionalInfo.put("URL", response.getRequest().getUrl());
        final ServerErrorCode errorCode = ServerErrorCode.TRServerErrorCodeUnexpectedResponse;
        TRError error = serverError(errorCode, response, additionalInfo);
        error.exception = exception;
        final String formattedResponse = ResponseFormatter.formatResponse(response);
        // Exception text, when present, is prefixed with a blank line so it sits under errMsg;
        // otherwise nothing is inserted.
        final String err = error.exception != null ? "\n\n" + error.exception.getMessage() : "";
        // The TRFramework Error line prints Undefined, which matches the code serverError gave
        // this error.
        error.errorMessage = String.format(Locale.US,
                "Unexpected server response:\n\n%s%s\n\n%s %s\nHTTP %d\nTRFramework Error: %X\nTRServer Error: %X",
                errMsg,
                err,
                response.getRequest().getMethod(),
                formattedResponse,
                response.getStatusCode(),
                TRFrameworkError.TRFrameworkErrorUndefined.intVal(),
                errorCode.getCode());
        return error;
    }

    /**
     * The JSON ErrorCode is tested before the HTTP status, so a KeyDisabled body on a 401 response
     * yields SerialNumberDisabled rather than AuthorizationInvalidated. Calling equalsIgnoreCase
     * on the literal means a null errCode simply fails both tests. The three special cases build
     * bare errors without any response details; everything else goes to serverError with the
     * caller's map.
     */
    static TRError appError(final JSONObject _json, final HttpResponse response, final HashMap<String, String> additionalInfo) {
        final String errCode = JsonUtil.getString(_json, "ErrorCode");
        if ("KeyDisabled".equalsIgnoreCase(errCode))
        {
            return new TRError(TRFrameworkError.TRFrameworkErrorSerialNumberDisabled);
        }
        else if ("BadPin".equalsIgnoreCase(errCode)) {
            return new TRError(TRFrameworkError.TRFrameworkErrorBadPin);
        }
        else if (response.getStatusCode() == 401) {
            return new TRError(TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated);
        }
        return TRError.serverError(ServerErrorCode.TRServerErrorCodeAppError, response, additionalInfo);
    }

    /**
     * Delegates to serverError, adding only the name of the absent header under its own key.
     */
    static TRError missingHeaderField(final String headerField, final HttpResponse response) {
        HashMap<String, String> additionalInfo = new HashMap<String, String>();
        additionalInfo.put("MissingHeaderField", headerField);
        return TRError.serverError(ServerErrorCode.TRServerErrorCodeMissingHeaderField, response, additionalInfo);
    }

    /**
     * Same as missingHeaderField, but records the absent body field under MissingBodyField.
     */
    static TRError missingBodyField(final String bodyField, final HttpResponse response) {
        HashMap<String, String> additionalInfo = new HashMap<String, String>();
        additionalInfo.put("MissingBodyField", bodyField);
        return TRError.serverError(ServerErrorCode.TRServerErrorCodeMissingBodyField, response, additionalInfo);
    }

    /**
     * Builds a fresh map, so the caller's map is left unchanged: the underlying server code,
     * method, status and URL go in first, then putAll lets caller entries with the same key
     * replace them. The caller's ErrorCode and Message entries feed the Server Code and Server Msg
     * lines; a caller map lacking them prints null there, while a null map prints empty strings.
     */
    static TRError serverError(final ServerErrorCode errorCode, final HttpResponse response, final HashMap<String, String> additionalInfo) {
        HashMap<String, String> error_info = new HashMap<String, String>();
        error_info.put(kTRFrameworkUnderlyingErrorCodeKey, errorCode.toString());
        error_info.put("HTTPMethod", response.getRequest().getMethod());
        error_info.put("HTTPStatusCode", String.valueOf(response.getStatusCode()));
        error_info.put("URL", response.getRequest().getUrl());
        final String formattedResponse = ResponseFormatter.formatResponse(response);
        final String errServerCode;
        final String errMsg;
        if (additionalInfo != null) {
            error_info.putAll(additionalInfo);
            errServerCode = additionalInfo.get("ErrorCode");
            errMsg = additionalInfo.get("Message");
        } else {
            errServerCode = errMsg = "";
        }
        final String errorMessage = String.format(Locale.US,
                "%s %s\nHTTP %d\nServer Code: %s\nServer Msg: %s\nTRFramework Error: %X\nTRServer Error: %X",
                response.getRequest().getMethod(),
                formattedResponse,
                response.getStatusCode(),
                errServerCode,
                errMsg,
                TRFrameworkError.TRFrameworkErrorUndefined.intVal(),
                errorCode.getCode());
        // Error ctor
        TRError error = new TRError(TRFrameworkError.TRFrameworkErrorUndefined, error_info);
        // Replaces the constructor's default Undefined Error. text with the HTTP summary built
        // above; the empty default suggestion for Undefined is kept.
        error.errorMessage = errorMessage;
        return error;
    };

    /**
     * Keeps the empty default suggestion and swaps in the caller's message, which may be null;
     * toString then prints the literal text null.
     */
    static TRError undefinedWithMessage(String message) {
        TRError error = new TRError(TRFrameworkError.TRFrameworkErrorUndefined);
        error.errorMessage = message;
        return error;
    }

    /**
     * An exit code of zero yields null. When the exit code is 0x9A29 and a start-session error was
     * captured, that earlier error object is returned unchanged, without the elapsed time.
     * Otherwise the code is mapped and stored in decimal with the elapsed time; exit code 0x9041
     * stores 36929 and maps to BrokerLockout, and 0x9A29 with no captured error maps to Undefined.
     */
    static TRError fromErrorInfo(final SessionState _info) {
        if (_info.exitCode == 0)
            return null;

        if (_info.exitCode == 0x9A29 && _info.startSessionError != null)
            return _info.startSessionError;
        final TRFrameworkError frameworkError = toFrameworkError(_info.exitCode);
        final HashMap<String, String> additionalInfo = new HashMap<String, String>();
        additionalInfo.put(kTRFrameworkUnderlyingErrorCodeKey, String.valueOf(_info.exitCode));
        additionalInfo.put(kTRFrameworkKeyboxSessionTimeKey, String.valueOf(_info.elapsed));
        return new TRError(frameworkError, additionalInfo);
    }

    /**
     * Same mapping as fromErrorInfo without session timing; zero yields null, and 0x9A17 gives
     * BTLEDisconnected with the default message ending in UnderlyingErrorCode: 9A17.
     */
    static TRError fromErrorCode(final int errorCode) {
        if (errorCode == 0)
            return null;
        final TRFrameworkError frameworkError = toFrameworkError(errorCode);
        HashMap<String, String> additionalInfo = new HashMap<String, String>();
        additionalInfo.put(kTRFrameworkUnderlyingErrorCodeKey, String.valueOf(errorCode));
        return new TRError(frameworkError, additionalInfo);
    }

    static TRError fromDeviceErrorCode(int errorCode) {
        if (errorCode == 0)
            return null;
        TRFrameworkError frameworkError = toFrameworkError(errorCode);
        // The override runs after the lookup because the table has no case for 0x902C and its
        // range check would otherwise class it as UndefinedDeviceFailure.
        frameworkError = (errorCode == 0x902C) ? TRFrameworkError.TRFrameworkErrorHostCommandNotSupported : frameworkError;
        HashMap<String, String> additionalInfo = new HashMap<String, String>();
        additionalInfo.put(kTRFrameworkUnderlyingErrorCodeKey, String.valueOf(errorCode));
        return new TRError(frameworkError, additionalInfo);
    }

    /**
     * Explicit cases are checked first; the default branch then separates unlisted codes from
     * 0x9000 to 0x90FF, which give UndefinedDeviceFailure, from everything else, including
     * unlisted 0x9Axx codes and negative values, which give Undefined. For example 0x9050 becomes
     * UndefinedDeviceFailure and 0x9A50 becomes Undefined.
     */
    static TRFrameworkError toFrameworkError(final int errorCode) {
        // Maps device/broker error codes to framework errors
        switch (errorCode) {
            case 0x9027:
            case 0x904B:
            case 0x9076:
                return TRFrameworkError.TRFrameworkErrorTimeValidationFailed;
            case 0x9028:
            case 0x9086:
            case 0x90FF:
            case 0x9A02:
            case 0x9A03:
            case 0x9A11:
            case 0x9A12:
                return TRFrameworkError.TRFrameworkErrorDeviceCommunicationFailure;
            case 0x9041:
            case 0x9074:
            case 0x9075:
                return TRFrameworkError.TRFrameworkErrorBrokerLockout;
            case 0x9042:
            case 0x9043:
            case 0x9046:
            case 0x9A07:
            case 0x9A0B:
            case 0x9A30:
                return TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated;
            case 0x907B:
                return TRFrameworkError.TRFrameworkErrorPrivacyModeEnabled;
            case 0x9080:
            case 0x90DC:
            case 0x90F0:
            case 0x90F1:
            case 0x90F2:
            case 0x90F3:
            case 0x90F4:
            case 0x90F5:
            case 0x90F6:
            case 0x90F7:
            case 0x90F8:
                return TRFrameworkError.TRFrameworkErrorBrokerMaintenanceRequired;
            case 0x9A17:
                return TRFrameworkError.TRFrameworkErrorBTLEDisconnected;
            case 0x9A21:
            case 0x9A2A:
            case 0x9A2C:
            case 0x9A2D:
            case 0x9A2E:
            case 0x9A2F:
                return TRFrameworkError.TRFrameworkErrorDeviceConnectionFailure;
            case 0x9A23:
            case 0x9A13:
                return TRFrameworkError.TRFrameworkErrorDeviceCredentialsNotFound;
            case 0x9AFE:
                return TRFrameworkError.TRFrameworkErrorUserCancelled;
            case 0x904C:
                return TRFrameworkError.TRFrameworkErrorOpenDeviceCardDataNotAccepted;
            case 0x9071:
            case 0x9072:
            case 0x9073:
                return TRFrameworkError.TRFrameworkErrorIncorrectPinCode;
            case 0x9A25:
                return TRFrameworkError.TRFrameworkErrorRemoteRtcUpdateDownloadFailed;
            case 0x9A26:
                return TRFrameworkError.TRFrameworkErrorDeviceCommandPending;
            case 0x9A27:
            case 0x9A28:
                return TRFrameworkError.TRFrameworkErrorDeviceActive;
            default:
                // 0x90FF also has its own case above, so only codes with no case reach this range
                // test.
                if ((errorCode >= 0x9000 && errorCode <= 0x90FF)) // backup catch for unmapped device error codes
                    return TRFrameworkError.TRFrameworkErrorUndefinedDeviceFailure;

                return TRFrameworkError.TRFrameworkErrorUndefined;
        }
    }

    /*
     * Bluetooth hardware/state check
     */
    static TRError checkBluetoothAvailability(final Context context) {
        // Hardware support is checked before the on or off state, so a device without the LE
        // feature reports BTLENotSupported; a null result means both checks passed.
        if (!TRError.hasBluetoothLe(context))
            return new TRError(TRFrameworkError.TRFrameworkErrorBTLENotSupported);
        if (!TRError.isBluetoothEnabled(context))
            return new TRError(TRFrameworkError.TRFrameworkErrorBTLEOff);
        return null;
    }

    private static boolean hasBluetoothLe(final Context context) {
        // Asks the package manager whether the system declares the Bluetooth LE feature.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private static boolean isBluetoothEnabled(final Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        // Only a non-null, enabled adapter counts as on; a missing adapter reads as Bluetooth off.
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must match the parcel constructor: code as int, exception as
        // Serializable, message, suggestion, then the map as a Bundle. The code goes out through
        // intVal() and comes back through TRFrameworkError.fromInt.
        parcel.writeInt(errorCode.intVal());
        parcel.writeSerializable(exception);
        parcel.writeString(errorMessage);
        parcel.writeString(recoverySuggestion);

        // toBundle returns a Bundle even for a null map, so a Bundle is always written at this
        // point.
        Bundle bundle = toBundle(additionalInfo);
        parcel.writeBundle(bundle);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the bundle holds only string
     * values.
     */
    private TRError(Parcel parcel) {
        errorCode = TRFrameworkError.fromInt(parcel.readInt());
        exception = (Exception) parcel.readSerializable();
        errorMessage = parcel.readString();
        recoverySuggestion = parcel.readString();

        Bundle bundle = parcel.readBundle(Bundle.class.getClassLoader());
        additionalInfo = fromBundle(bundle);
    }

    /**
     * Copies each entry into the Bundle as a string; a null map gives an empty Bundle.
     */
    private static Bundle toBundle(HashMap<String, String> hashMap)
    {
        Bundle bundle = new Bundle();
        if (hashMap != null)
        {
            Set<String> keys = hashMap.keySet();
            for (String key : keys) {
                bundle.putString(key, hashMap.get(key));
            }
        }

        return bundle;
    }

    /**
     * Returns null for a null or empty bundle, so an error written with an empty map is read back
     * with a null map.
     */
    private static HashMap<String, String> fromBundle(Bundle bundle)
    {
        if (bundle != null)
        {
            Set<String> keys = bundle.keySet();

            if (keys.size() > 0)
            {
                HashMap<String, String> hashMap = new HashMap<String, String>();

                for (String key : keys) {
                    hashMap.put(key, bundle.getString(key));
                }

                return hashMap;
            }
        }

        return null;
    }

}
