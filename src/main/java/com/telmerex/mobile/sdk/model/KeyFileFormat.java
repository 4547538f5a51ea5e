package com.telmerex.mobile.sdk.model;

public enum KeyFileFormat
{
	/**
	 * The numeric code is only stored; no method here reads it.
	 */
	UNKNOWN(0),
	PLAIN(1),
	ENCRYPTED_MACED_FILE_KEYS(2);
	
	// The internal number representation for the given enum type.
	private int code;
	
	private KeyFileFormat(final int code)
	{
		this.code = code;
	}
}
