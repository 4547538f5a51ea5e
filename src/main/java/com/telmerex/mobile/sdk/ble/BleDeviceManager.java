package com.telmerex.mobile.sdk.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Stores the active device.
 * <p>
 */
public class BleDeviceManager {
	/**
	 * Holds one current device; createDevice replaces it and clearDevice empties it without
	 * dropping the reference.
	 */
	private static BleLogger logger = BleLogger.getInstance();
	private static String tag = "BluetoothDeviceManager";
	private BleDevice device;

	/**
	 * Create a new device and hold a reference
	 *
	 * @param bluetoothDevice
	 */
	public void createDevice(BluetoothDevice bluetoothDevice) {
		// Replaces the previous device instead of reusing it, so old references keep their own
		// data.
		this.device = new BleDevice(bluetoothDevice);
	}

	/**
	 * @param device
	 */
	public void setDevice(BleDevice device) {
		this.device = device;
	}

	/**
	 * @return Current device or null
	 */
	public BleDevice getDevice() {
		// Returns null only before any device has been created or set; after clearDevice it
		// returns an emptied device.
		return this.device != null ? this.device : null;
	}

	/**
	 * Reset the current device
	 */
	public void clearDevice() {
		// Already without device reference
		if (this.device == null) {
			return;
		}

		// Reset device
		this.device.reset();
	}
}
