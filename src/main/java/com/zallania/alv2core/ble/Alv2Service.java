/*
 * A started foreground service that runs one BLE exchange with a lock at a time. onStartCommand
 * checks the serial, ends any running Operation, and builds a frame: for auth from the stored key,
 * for recv from the room id. An Operation scans for the lock's service UUID, connects to the first
 * result at or above the RSSI threshold, enables notifications, writes the frame and waits for the
 * answer. Every path ends in Operation.end, which closes the connection, stores a received key,
 * broadcasts the result and stops the service when idle. The operation and replacing fields decide
 * when it stops.
 */
package com.zallania.alv2core.ble;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.zallania.alv2core.data.Alv2Key;
import com.zallania.alv2core.data.Alv2KeyDatabase;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.UUID;

/**
 * Talks to ALV2 locks for {@link Alv2ServiceStart}: "action_auth" sends the stored key of a room to
 * the nearest lock, "action_recv" fetches a room's key from a lock and stores it, "action_scan_stop"
 * ends the running operation. Each operation ends with a broadcast {@link #ACTION_RESULT}.
 *
 * Frames written to the lock: auth = 0x01, key id (8 bytes), then each key part as length byte and
 * bytes; recv = 0x02, room id (8 bytes). The lock answers on its notify characteristic with the
 * command byte, a status byte (0 = done) and, for recv, the key parts in the same form.
 */
public class Alv2Service extends Service {

	private static final String TAG = Alv2Service.class.getSimpleName();
	/**
	 * The lock's GATT service, the characteristic frames are written to, and the one answers
	 * arrive on.
	 */
	public static final UUID SERVICE_UUID = UUID.fromString("a1c20001-5e7d-4b9a-8f3c-2d6e0b4a7c15");
	public static final UUID WRITE_UUID = UUID.fromString("a1c20002-5e7d-4b9a-8f3c-2d6e0b4a7c15");
	public static final UUID NOTIFY_UUID = UUID.fromString("a1c20003-5e7d-4b9a-8f3c-2d6e0b4a7c15");
	/**
	 * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
	 * to it turns the lock's answers on.
	 */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static final String ACTION_RESULT = "com.zallania.alv2core.ble.action_result";
	public static final String EXT_ACTION = "ext_action";
	public static final String EXT_RESULT = "ext_result";
	public static final String EXT_ID = "ext_id";
	public static final int RESULT_OK = 0;
	public static final int RESULT_REJECTED = 1;
	public static final int RESULT_TIMEOUT = 2;
	public static final int RESULT_NO_KEY = 3;
	public static final int RESULT_ERROR = 4;
	public static final int RESULT_STOPPED = 5;

	private static final byte CMD_AUTH = 0x01;
	private static final byte CMD_RECV = 0x02;
	private static final String CHANNEL = "alv2";
	private static final int NOTIFICATION_ID = 0xA1F2;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Alv2KeyDatabase database;
	/**
	 * The single running exchange, null when idle; set in start and cleared in Operation.end.
	 */
	private Operation operation;
	/**
	 * True while an exchange is ended on purpose, so its end() does not stop the service under the
	 * command replacing it or during onDestroy.
	 */
	private boolean replacing;

	@Override
	public void onCreate() {
		super.onCreate();
		database = new Alv2KeyDatabase(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs before any check, so even an ignored start is in the foreground before stopIfIdle
		// may stop it.
		goForeground();
		String action = intent == null ? null : intent.getAction();
		if (action == null || !Alv2Utility.checkSerial(intent.getStringExtra("ext_serial"))) {
			Log.w(TAG, "Ignored start: " + action);
			stopIfIdle();
			return START_NOT_STICKY;
		}
		if (operation != null) {
			// The running operation gives way to the new command; the service keeps running for it.
			replacing = true;
			// The old exchange broadcasts RESULT_STOPPED for action_scan_stop and RESULT_ERROR for
			// any other command, before the new one starts.
			operation.end("action_scan_stop".equals(action) ? RESULT_STOPPED : RESULT_ERROR, null);
			replacing = false;
		}
		// A missing threshold is Integer.MIN_VALUE, so every result passes; with -70, a result at
		// -80 is skipped and one at -65 taken.
		int rssiTh = intent.getIntExtra("ext_rssi_th", Integer.MIN_VALUE);
		int scanTimeout = intent.getIntExtra("ext_scan_timeout", 0);
		if ("action_auth".equals(action)) {
			// A missing id reads as -1.
			long keyId = intent.getLongExtra("ext_key_id", -1);
			SendAlv2Key key = SendAlv2Key.find(database.getReadableDatabase(), keyId);
			if (key == null) {
				broadcast(action, keyId, RESULT_NO_KEY);
				stopIfIdle();
			} else {
				start(new Operation(action, keyId, authFrame(key), rssiTh), scanTimeout);
			}
		} else if ("action_recv".equals(action)) {
			long roomId = intent.getLongExtra("ext_recv_room", -1);
			// Nine bytes: CMD_RECV, then the room id as 8 big-endian bytes, ByteBuffer's default
			// order.
			start(new Operation(action, roomId, ByteBuffer.allocate(9).put(CMD_RECV).putLong(roomId).array(), rssiTh), scanTimeout);
		} else {
			// action_scan_stop and unknown actions land here; after a stop has ended the running
			// exchange, operation is null and the service stops.
			stopIfIdle();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// replacing stays true, so the end() of the stopped exchange does not call stopSelf during
		// destruction.
		if (operation != null) {
			replacing = true;
			operation.end(RESULT_STOPPED, null);
		}
		database.close();
		super.onDestroy();
	}

	private void goForeground() {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = getSystemService(NotificationManager.class);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "ALV2", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		startForeground(NOTIFICATION_ID, builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
				.setContentTitle("ALV2").build());
	}

	private void start(Operation next, int scanTimeout) {
		BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		// Bluetooth off or absent means no scanner, and the command fails at once with
		// RESULT_ERROR.
		BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
		if (scanner == null) {
			broadcast(next.action, next.id, RESULT_ERROR);
			stopIfIdle();
			return;
		}
		operation = next;
		next.scan(scanner, scanTimeout);
	}

	/**
	 * Example: parts of 16, 0, 0, 0 and 4 bytes give 1 + 8 + 17 + 1 + 1 + 1 + 5 = 34 bytes.
	 */
	private static byte[] authFrame(SendAlv2Key key) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(CMD_AUTH);
		out.write(ByteBuffer.allocate(8).putLong(key.getId()).array(), 0, 8);
		for (byte[] part : key.parts()) {
			out.write(part.length);
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	/** Stores the key parts a lock sent for a room; false if the answer is cut short. */
	private boolean storeKey(long roomId, byte[] answer) {
		ContentValues values = new ContentValues();
		values.put("_id", roomId);
		// Index 2 skips command and status. Example: 02 00 03 a b c 00 00 00 01 x gives basic abc,
		// three empty parts and pos x; an answer stopping after free returns false.
		int at = 2;
		for (String part : Alv2Key.PARTS) {
			if (at >= answer.length || at + 1 + (answer[at] & 0xff) > answer.length) {
				return false;
			}
			int length = answer[at] & 0xff;
			byte[] bytes = new byte[length];
			System.arraycopy(answer, at + 1, bytes, 0, length);
			values.put(part, bytes);
			at += 1 + length;
		}
		// _id is the primary key, so CONFLICT_REPLACE overwrites the room's earlier key.
		database.getWritableDatabase().insertWithOnConflict(Alv2Key.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		return true;
	}

	private void broadcast(String action, long id, int result) {
		// setPackage keeps the broadcast inside this app.
		sendBroadcast(new Intent(ACTION_RESULT).setPackage(getPackageName())
				.putExtra(EXT_ACTION, action).putExtra(EXT_ID, id).putExtra(EXT_RESULT, result));
	}

	private void stopIfIdle() {
		if (operation == null && !replacing) {
			stopForeground(true);
			stopSelf();
		}
	}

	/** One exchange with a lock: scan, connect, write the frame, wait for the answer. */
	private final class Operation extends BluetoothGattCallback {
		final String action;
		final long id;
		private final byte[] frame;
		private final int rssiTh;
		/**
		 * Posted when the scan starts and removed only in end, so it bounds scan, connection,
		 * write and answer together.
		 */
		private final Runnable timeout = () -> end(RESULT_TIMEOUT, null);
		private final ScanCallback scanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				if (result.getRssi() >= rssiTh) {
					connect(result);
				}
			}

			@Override
			public void onScanFailed(int errorCode) {
				end(RESULT_ERROR, null);
			}
		};
		private BluetoothLeScanner scanner;
		private BluetoothGatt gatt;
		private boolean ended;

		Operation(String action, long id, byte[] frame, int rssiTh) {
			this.action = action;
			this.id = id;
			this.frame = frame;
			this.rssiTh = rssiTh;
		}

		void scan(BluetoothLeScanner scanner, int scanTimeout) {
			this.scanner = scanner;
			handler.postDelayed(timeout, scanTimeout);
			ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build();
			scanner.startScan(Collections.singletonList(filter),
					new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
		}

		private void connect(ScanResult result) {
			// Scan results can still arrive before stopScan takes effect; only the first one over
			// the threshold is connected.
			if (ended || gatt != null) {
				return;
			}
			scanner.stopScan(scanCallback);
			gatt = result.getDevice().connectGatt(Alv2Service.this, false, this);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			// A disconnect at any stage ends the exchange; the one that end() itself causes meets
			// ended and does nothing.
			if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				end(RESULT_ERROR, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattService service = g.getService(SERVICE_UUID);
			BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
			// write() looks both characteristics up again and relies on this check.
			if (notify == null || service.getCharacteristic(WRITE_UUID) == null) {
				end(RESULT_ERROR, null);
				return;
			}
			g.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG);
			// With the descriptor, the frame waits for onDescriptorWrite so the two GATT
			// operations do not overlap.
			if (config == null) {
				write(g);
			} else {
				config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				g.writeDescriptor(config);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			write(g);
		}

		private void write(BluetoothGatt g) {
			BluetoothGattCharacteristic characteristic = g.getService(SERVICE_UUID).getCharacteristic(WRITE_UUID);
			characteristic.setValue(frame);
			if (!g.writeCharacteristic(characteristic)) {
				end(RESULT_ERROR, null);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			byte[] answer = characteristic.getValue();
			// Other characteristics, answers under 2 bytes or answers for another command are
			// ignored, and the wait goes on.
			if (!NOTIFY_UUID.equals(characteristic.getUuid()) || answer == null || answer.length < 2 || answer[0] != frame[0]) {
				return;
			}
			end(answer[1] == 0 ? RESULT_OK : RESULT_REJECTED, answer);
		}

		void end(int result, byte[] answer) {
			// Only the first end counts; later ones, such as a late timeout, are dropped.
			if (ended) {
				return;
			}
			ended = true;
			handler.removeCallbacks(timeout);
			if (gatt == null) {
				if (scanner != null) {
					scanner.stopScan(scanCallback);
				}
			} else {
				gatt.disconnect();
				gatt.close();
			}
			// A successful recv whose key is cut short turns RESULT_OK into RESULT_ERROR before
			// the broadcast.
			if (result == RESULT_OK && frame[0] == CMD_RECV && !storeKey(id, answer)) {
				result = RESULT_ERROR;
			}
			// Clears the slot only if it still holds this exchange, leaving a newer one in place.
			if (operation == this) {
				operation = null;
			}
			broadcast(action, id, result);
			// Runs after the broadcast, so the result goes out before the service may stop.
			stopIfIdle();
		}
	}
}
