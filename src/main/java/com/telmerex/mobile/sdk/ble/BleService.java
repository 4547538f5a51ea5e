/*
 * Wraps an Android primary GATT service built from a copied list of characteristics, along with a
 * service state and an extra UUID. Two services are equal when their GATT service UUIDs match, and
 * hashCode hashes that same UUID.
 */
package com.telmerex.mobile.sdk.ble;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.UUID;

final class BleService {
	private static BleLogger logger = BleLogger.getInstance();
	private static String tag = "BluetoothService";
	private ArrayList<BleCharacteristic> characteristics = new ArrayList<BleCharacteristic>(10);
	private BluetoothGattService gattService;
	private BleEnums.ServiceState state;
	private UUID extraUuid;
	/**
	 * @param uuid  UUID
	 * @param characteristics Characteristic list for the new Bluetooth Service
	 * @param extra Additional UUID of the service
	 * @throws BleServiceException
	 */
	public BleService(final UUID uuid, final ArrayList<BleCharacteristic> characteristics, final UUID extra) throws BleServiceException {
		// The entries are copied into this service's own list, so later adds or removes on the
		// caller's list do not change it; the characteristic objects themselves are shared.
		for (final BleCharacteristic entry : characteristics) {
			this.characteristics.add(entry);
		}

		// The state is set before createGattService because that method refuses to build while the
		// state is Enabled.
		this.state = BleEnums.ServiceState.ServiceStateInit;

		// A failed build throws, so a constructed service always has a gattService.
		if (!createGattService(uuid)) {
			throw new BleServiceException("Error while create the Bluetooth Service");
		}
		// The extra UUID is stored only after the GATT service was built.
		this.extraUuid = extra;
	}

	/**
	 * Creates the primary GATT service with all characteristics, unless the service is already enabled.
	 */
	private boolean createGattService(final UUID uuid) {
		// An enabled service is never rebuilt; the existing gattService is kept and false is
		// returned.
		if (getState() == BleEnums.ServiceState.ServiceStateEnabled)
			return false;

		gattService = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (final BleCharacteristic ch : characteristics) {
			// Each characteristic's GATT object is attached in list order.
			gattService.addCharacteristic(ch.getGattCharacteristic());
		}
		return true;

	}

	public boolean initialize(final UUID extra) throws BleException {
		// The given UUID becomes the new service's own UUID, and a new gattService replaces the
		// old one unless the state is Enabled.
		return createGattService(extra);
	}

	/**
	 * @param extra_
	 */
	public void setExtraUuid(final UUID extra_) {
		this.extraUuid = extra_;
	}

	public final UUID getUuid() {
		return gattService.getUuid();
	}

	public BluetoothGattService getGattService() {
		return gattService;
	}

	public final ArrayList<BleCharacteristic> getCharacteristics() {
		return characteristics;
	}

	public void setState(final BleEnums.ServiceState serviceState) {
		this.state = serviceState;
	}

	public BleEnums.ServiceState getState() {
		return state;
	}

	@Override
	public String toString() {
		String out = new String();
		out += "Bluetooth Service with UUID" +
				this.getUuid();
		return out;
	}

	@Override
	public int hashCode() {
		// Hashes the service UUID, matching the UUID comparison in equals.
		return this.getUuid().hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof BleService)) {
			return false;
		} else {
			final BleService service = (BleService) obj;
			// Only the UUIDs are compared; characteristics, state and the extra UUID do not affect
			// equality.
			return service.getUuid().equals(this.getUuid());
		}
	}
}
