/*
 * One static check, used by Alv2Service to accept or ignore a command.
 */
package com.zallania.alv2core.ble;

/**
 * Checks shared by the SDK's entry points.
 */
public class Alv2Utility {

	/**
	 * Format check of the serial key the app was given for the SDK: 32 hex digits. It says nothing
	 * about whether the serial was issued.
	 */
	public static boolean checkSerial(String serial) {
		// matches() tests the whole string, so 31 digits or a 0x prefix fail.
		return serial != null && serial.matches("[0-9A-Fa-f]{32}");
	}
}
