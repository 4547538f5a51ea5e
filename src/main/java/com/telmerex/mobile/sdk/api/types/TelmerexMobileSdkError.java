package com.telmerex.mobile.sdk.api.types;

/**
 * Interface for property errorCode that will be used in case of an error.
 */
public enum TelmerexMobileSdkError {
	/**
	 * Each constant carries a fixed numeric code from getValue(); the codes are grouped in ranges
	 * and are not contiguous, so never use ordinal() in place of getValue().
	 */
	OK(0),
	GENERAL_ERROR(1),
	REGISTRATION_FAILED(10),
	UNREGISTER_FAILED(11),
	REQUEST_ADD_FILE_FAILED(31),
	REQUEST_REMOVE_FILE_FAILED(32),
	SYNCHRONIZE_FAILED(33),
	ACTIVATE_FILE_FAILED(34),
	DEACTIVATE_FILE_FAILED(35),
	ACTIVATE_RF_INTERFACE_FAILED(50),
	DEACTIVATE_RF_INTERFACE_FAILED(51),
	LC_MESSAGE_SEND_FAILED(70),
	PASSWORD_SEND_FAILED(71);


	private int mValue;


	TelmerexMobileSdkError(int value) {
		this.mValue = value;
	}

	/**
	 * Use this function to get the error value
	 * @return value of this error
	 */
	public int getValue() {
		return mValue;
	}

}
