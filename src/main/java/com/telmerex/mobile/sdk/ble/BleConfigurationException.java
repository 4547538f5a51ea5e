/*
 * Checked BleException subtype that carries only a message, with no cause.
 */
package com.telmerex.mobile.sdk.ble;

public class BleConfigurationException extends BleException {
	public BleConfigurationException(String message) {
		super(message);
	}
}
