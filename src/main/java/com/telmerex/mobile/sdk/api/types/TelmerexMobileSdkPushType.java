package com.telmerex.mobile.sdk.api.types;

/**
 * Interface for possible push notification systems
 */
public enum TelmerexMobileSdkPushType {

	/**
	 * Use Google Cloud Messaging. This is the only supported push system
	 */
	GCM(1);

	/**
	 * GCM is the only constant, so getValue() always returns 1.
	 */
	private int mValue;


	TelmerexMobileSdkPushType(int value) {
		this.mValue = value;
	}

	/**
	 * Use this function to get the push type value
	 * @return value of this push type
	 */
	public int getValue() {
		return mValue;
	}

}
