/*
 * Value object for the reason behind an SDK status: a reason category, a numeric code and an
 * optional text. The constructor sets all three, and no member shown changes them afterwards.
 * getSdkErrorCode reads the numeric code as an SdkError only in the SDK_ERROR category, and
 * toString prints it the same way.
 */
package com.telmerex.mobile.sdk.file;

import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkErrorReason;

public class ErrorReason implements TelmerexMobileSdkErrorReason {

	// ##########   Private Properties   ##########

	private Type reasonType;
	private int errorCode;
	private String description;


	// ##########   Public Properties   ##########

	@Override
	public Type getReasonType() {
		return reasonType;
	}

	@Override
    public int getErrorCode() {
	    return errorCode;
    }

	@Override
	public SdkError getSdkErrorCode() {
		// Codes in other categories, such as backend or HTTP codes, are raw numbers from
		// elsewhere, so they are never looked up in SdkError; callers get GENERAL_ERROR for them
		// instead.
		if (reasonType == TelmerexMobileSdkErrorReason.Type.SDK_ERROR) {
			return SdkError.fromInt(errorCode);
		}
		return SdkError.GENERAL_ERROR;
	}

	@Override
	public String getErrorDescription() {
		return description;
	}


	// ##########   Overrides / Constructor   ##########

	@Override
    public String toString() {
		String errorCodeString;
		String descriptionString;
		// A null description prints as "None", so an HTTP reason with code 404 and no text prints
		// as "Type: HTTP_ERROR Error: 404 Description: None".
		if (description == null) {
			descriptionString = "None";
		} else {
			descriptionString = description;
		}
		if (reasonType == TelmerexMobileSdkErrorReason.Type.SDK_ERROR) {
			errorCodeString = getSdkErrorCode().toString();
		} else {
			errorCodeString = Integer.toString(errorCode);
		}
		return "Type: " + reasonType + " Error: " + errorCodeString + " Description: " + descriptionString;
    }

	public ErrorReason(final Type reasonType, final int errorCode, final String description) {
		this.reasonType = reasonType;
		this.errorCode = errorCode;
		this.description = description;
	}
}
