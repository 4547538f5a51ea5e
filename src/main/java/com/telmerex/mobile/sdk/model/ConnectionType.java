package com.telmerex.mobile.sdk.model;

public enum ConnectionType
{	
	/**
	 * The numeric code is only stored; no method here reads it.
	 */
	UNKNOWN(0),
	BLE(1),
	HCE(2);
	
	// The internal number representation for the given enum type.
	private int code;
	
	private ConnectionType(final int code)
	{
		this.code = code;
	}
}
