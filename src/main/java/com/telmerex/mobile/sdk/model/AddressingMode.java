package com.telmerex.mobile.sdk.model;

/**
 * Defines the addressing modes for a mobile phone.
 * 
 *
 */
public enum AddressingMode
{
	/**
	 * Unknown addressing mode.
	 */
	Unknown(0),
	
	/**
	 * Addressing mode ProjectIdMode.
	 */
	ProjectIdMode(1),
	
	
	/**
	 * Addressing mode MobileAppIdMode.
	 */
	MobileAppIdMode(2);
	
	// The internal number representation for the given enum type.
	private int code;
	
	private AddressingMode(final int code)
	{
		this.code = code;
	}
	
	@Override
	public String toString()
	{
		String res = "Unknown Addressing Mode";		
		
		// The text is chosen by the numeric code rather than by constant name, so the default
		// label stays only as a fallback.
		switch (this.code)
		{
			case 0:
				res = "Unknown";
				break;
			case 1:
				res = "Addressing Mode Project Id";
				break;
			case 2:
				res = "Addressing Mode Mobile App Id";
				break;
		}
		
		return res;
	}
}
