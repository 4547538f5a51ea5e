/*
 * Status value that pairs a top-level SDK error with its detailed reason. Both are set by the
 * constructor, and no member shown changes them. Success is judged from the error alone, so a
 * status whose error is OK counts as success whatever its reason holds.
 */
package com.telmerex.mobile.sdk.file;

import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkError;
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkErrorReason;
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkStatus;

public final class SdkStatus implements TelmerexMobileSdkStatus {

	// ##########   Private Properties   ##########

	private TelmerexMobileSdkError error;
	private TelmerexMobileSdkErrorReason reason;


	// ##########   Public Properties   ##########

	@Override
	public TelmerexMobileSdkError getError() {
		return error;
	}

	@Override
	public TelmerexMobileSdkErrorReason getReason() {
		return reason;
	}

	@Override
	public boolean isSuccess() {
		// Reference comparison works because enum constants are singletons; a null error gives
		// false.
		return error == TelmerexMobileSdkError.OK;
	}


	// ##########   Overrides   ##########

	@Override
    public String toString() {
		return "TELMEREX Mobile SDK status, status: " + error + " " + reason;
    }


	// ##########   Constructor   ##########

	public SdkStatus(final TelmerexMobileSdkError error, final TelmerexMobileSdkErrorReason reason) {
		this.error = error;
		this.reason = reason;
	}
}
