package com.telmerex.mobile.sdk.ble;

import android.bluetooth.BluetoothDevice;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * BleDevice class is a simple container for a BluetoothDevice and a UUID
 * {@link android.bluetooth.BluetoothDevice}
 * <p>
 */
public final class BleDevice {
	/**
	 * Holds an optional BluetoothDevice and a UUID; the UUID is stable per address and random when
	 * there is no device.
	 */
	private static BleLogger logger = BleLogger.getInstance();
	private static String tag = "BluetoothDevice";
	private BluetoothDevice device = null;
	private UUID uuid;

	public BleDevice() {
		this((BluetoothDevice) null);
	}

	/**
	 * @param device
	 */
	public BleDevice(final BluetoothDevice device) {
		this.device = device;
		// Runs after the device is assigned, because the UUID is derived from its address.
		generateUuid();
	}

	/**
	 * @return true, if a device is set
	 */
	public boolean hasDevice() {
		return this.device != null ? true : false;
	}

	/**
	 * Reset the device
	 */
	public void reset() {
		// After a reset both fields are null, and nothing shown recomputes the UUID.
		this.device = null;
		this.uuid = null;
	}

	public final BluetoothDevice getDevice() {
		return this.device;
	}

	public final UUID getUuid() {
		return this.uuid;
	}

	@Override
	public String toString() {
		String out = new String();
		out += "Bluetooth Device with UUID " +
				this.uuid;
		return out;
	}

	/**
	 * Derives the UUID from the device address, or uses a random one.
	 */
	private void generateUuid() {
		if (this.device != null) {
			try {
				// A name-based UUID means the same address always gives the same UUID under the
				// same default charset.
				this.uuid = UUID.nameUUIDFromBytes(this.device.getAddress().getBytes(Charset.defaultCharset()));
			} catch (Exception e) {
				// If reading the address fails, a random UUID is used so the device still has one.
				this.uuid = UUID.randomUUID();
			}
		} else {
			this.uuid = UUID.randomUUID();
		}
	}
}
