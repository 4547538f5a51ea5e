package com.telmerex.mobile.sdk.model;

/**
 * Existing configuration scopes.
 */
public enum ConfigScope
{
	/**
	 * The numeric code is only stored; no method here reads it.
	 */
	GLOBAL_DEFAULT(0),
	PROJECT_DEFAULT(1);
	
	// The internal number representation for the given enum type.
	private int code;
	
	private ConfigScope(final int code)
	{
		this.code = code;
	}
}
