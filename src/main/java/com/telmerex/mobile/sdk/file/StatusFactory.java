/*
 * Turns core-layer statuses and throwables into the public TelmerexMobileSdkStatus. fromThrowable
 * first makes any Throwable into a core SdkStatus. It takes the status carried by an SdkException,
 * or builds a generic one otherwise, and passes it to fromCoreStatus. fromCoreStatus picks a
 * reason category and a code from the core status code. It maps core, backend and plugin sub-codes
 * onto the public SdkError set and wraps the result with the caller's top-level error.
 */
package com.telmerex.mobile.sdk.file;

import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkError;
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkErrorReason;
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkStatus;
import com.telmerex.mobile.sdk.core2.SdkException;
import com.telmerex.mobile.sdk.core2.StatusReason;
import com.telmerex.mobile.sdk.core.CoreErrorCode;

public class StatusFactory {

	// ##########   Public Methods   ##########

	public static TelmerexMobileSdkStatus fromCoreStatus(final TelmerexMobileSdkError error, final com.telmerex.mobile.sdk.core2.SdkStatus status) {
		// These defaults cover GENERAL_ERROR and any code without its own case: the SDK_ERROR
		// category with the GENERAL_ERROR code.
		TelmerexMobileSdkErrorReason.Type reasonType = TelmerexMobileSdkErrorReason.Type.SDK_ERROR;
		int errorCode = TelmerexMobileSdkErrorReason.SdkError.GENERAL_ERROR.getValue();

		switch (status.getCode()) {
			case OK:
				reasonType = TelmerexMobileSdkErrorReason.Type.OK;
				errorCode = TelmerexMobileSdkErrorReason.SdkError.OK.getValue();
				break;
			// Placing default beside GENERAL_ERROR keeps the defaults above. The cases below still
			// match, since a switch selects by label, not by position.
			case GENERAL_ERROR:
			default:
				break;
			case CORE_ERROR:
				reasonType = TelmerexMobileSdkErrorReason.Type.SDK_ERROR;
				// The core sub-code is converted to a public code. A sub-code not listed keeps the
				// GENERAL_ERROR default.
				CoreErrorCode coreCode = CoreErrorCode.fromInt(status.getReason().getCode());
				switch (coreCode) {
					case OK:
					case GENERAL_ERROR:
					case FILE_INVALID:
					case FILE_CONVERSION_ERROR:
					case INVALID_STORAGE_DATA:
						errorCode = TelmerexMobileSdkErrorReason.SdkError.GENERAL_ERROR.getValue();
						break;
					case WRONG_PARAMETER:
						errorCode = TelmerexMobileSdkErrorReason.SdkError.WRONG_PARAMETER.getValue();
						break;
					case WRONG_FILE_STATE:
						errorCode = TelmerexMobileSdkErrorReason.SdkError.FILE_IN_WRONG_STATE.getValue();
						break;
					case FILE_NOT_FOUND:
						errorCode = TelmerexMobileSdkErrorReason.SdkError.FILE_NOT_FOUND.getValue();
						break;
					case SDK_NOT_REGISTERED:
						errorCode = TelmerexMobileSdkErrorReason.SdkError.SDK_NOT_REGISTERED.getValue();
						break;
					case INTERFACE_NOT_REGISTERED:
						errorCode = TelmerexMobileSdkErrorReason.SdkError.INTERFACE_NOT_REGISTERED.getValue();
						break;
					case NOT_STARTED:
						errorCode = TelmerexMobileSdkErrorReason.SdkError.NOT_STARTED.getValue();
						break;
					default:
						break;
				}
				break;
			// Backend-remote and HTTP errors pass the reason code through unchanged under their
			// own categories. For example, HTTP reason code 404 becomes HTTP_ERROR with code 404.
			case BACKEND_REMOTE_ERROR:
				reasonType = TelmerexMobileSdkErrorReason.Type.BACKEND_ERROR;
				errorCode = status.getReason().getCode();
				break;
			case BACKEND_HTTP_ERROR:
				reasonType = TelmerexMobileSdkErrorReason.Type.HTTP_ERROR;
				errorCode = status.getReason().getCode();
				break;
			case BACKEND_ERROR:
				reasonType = TelmerexMobileSdkErrorReason.Type.SDK_ERROR;
				// Backend result codes fall into three groups. INVALID_BACKEND_PARAMETERS maps to
				// a configuration error. Bad responses and network, SSL, timeout and pinning
				// problems map to a communication error. The rest map to a general error or keep
				// the default.
				com.telmerex.mobile.sdk.api.model.ResultCode backendCode = com.telmerex.mobile.sdk.api.model.ResultCode.fromCode(status.getReason().getCode());
				switch (backendCode) {
					case OK:
					case GENERAL_ERROR:
					case UNKNOWN_OPERATION:
						errorCode = TelmerexMobileSdkErrorReason.SdkError.GENERAL_ERROR.getValue();
						break;
					case INVALID_BACKEND_PARAMETERS:
						errorCode = TelmerexMobileSdkErrorReason.SdkError.BACKEND_CONFIGURATION_ERROR.getValue();
						break;
					case INVALID_RESPONSE:
					case HTTP_NETWORK_PROBLEM:
					case HTTP_SSL_PROBLEM:
					case HTTP_TIMEOUT:
					case HTTP_SSL_PINNING:
						errorCode = TelmerexMobileSdkErrorReason.SdkError.BACKEND_COMMUNICATION_ERROR.getValue();
						break;
					default:
						break;
				}
				break;
			case PLUGIN_ERROR:
				reasonType = TelmerexMobileSdkErrorReason.Type.SDK_ERROR;
				com.telmerex.mobile.sdk.types.ResultCode pluginCode = com.telmerex.mobile.sdk.types.ResultCode.fromValue(status.getReason().getCode());
				// Unlike the other sub-code switches, this default sets GENERAL_ERROR explicitly.
				switch (pluginCode) {
					case FILE_NOT_FOUND:
						errorCode = TelmerexMobileSdkErrorReason.SdkError.FILE_NOT_FOUND.getValue();
						break;
					case LC_MESSAGE_QUEUE_FULL:
						errorCode = TelmerexMobileSdkErrorReason.SdkError.LC_MESSAGE_QUEUE_FULL.getValue();
						break;
					case LC_SERVICE0_QUEUE_FULL:
						// LC_SERVICE0_QUEUE_FULL is reported to callers as PASSWORD_QUEUE_FULL.
						errorCode = TelmerexMobileSdkErrorReason.SdkError.PASSWORD_QUEUE_FULL.getValue();
						break;
					default:
						errorCode = TelmerexMobileSdkErrorReason.SdkError.GENERAL_ERROR.getValue();
						break;
				}
				break;
		}

		// The description always comes from the core status reason, including for OK, so
		// status.getReason() must be non-null on every path.
		TelmerexMobileSdkErrorReason reason = new ErrorReason(reasonType, errorCode, status.getReason().getDescription());
		return new SdkStatus(error, reason);
	}

	public static TelmerexMobileSdkStatus fromThrowable(final TelmerexMobileSdkError error, final Throwable throwable) {
		com.telmerex.mobile.sdk.core2.SdkStatus status;
		if (throwable instanceof SdkException) {
			SdkException exception = (SdkException)throwable;
			status = exception.getStatus();
		} else {
			String msg;
			// A null or empty message falls back to the text "GENERAL ERROR".
			if (throwable.getMessage() != null && throwable.getMessage().length() > 0) {
				msg = throwable.getMessage();
			} else {
				msg = "GENERAL ERROR";
			}
			// A non-SDK throwable becomes a core GENERAL_ERROR status with reason code 1.
			// fromCoreStatus then reports it as SDK_ERROR with the GENERAL_ERROR code.
			StatusReason reason = new StatusReason(1, msg);
			status = new com.telmerex.mobile.sdk.core2.SdkStatus(com.telmerex.mobile.sdk.core2.SdkStatus.Code.GENERAL_ERROR, reason);
		}
		return fromCoreStatus(error, status);
	}
}
