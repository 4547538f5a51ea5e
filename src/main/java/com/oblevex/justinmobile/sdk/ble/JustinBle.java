/*
 * Runs one BLE lock opening at a time through an inner Opening that also serves as its GATT
 * callback. startOpening makes sure nothing else is running and that an adapter, the permission,
 * Bluetooth and a scanner are all available, then starts an Opening. The Opening scans for the
 * service, connects to the first hit, enables TX notifications, writes the key to RX and reports
 * the first byte of the TX answer. A main-thread timeout covers both the search and the exchange.
 * Every outcome goes through end(), which cleans up once and frees current before the callbacks
 * are called.
 */
package com.oblevex.justinmobile.sdk.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.oblevex.justinmobile.sdk.BleUuids;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.MobileKey;
import com.oblevex.justinmobile.sdk.model.Result;

import java.util.Collections;
import java.util.UUID;

/**
 * Opens a lock over Bluetooth LE: scans for the lock service ({@link BleUuids}), connects, enables
 * notifications on TX, writes the key to RX and reads the lock's answer (first byte: the op result)
 * from TX. One opening runs at a time.
 */
public class JustinBle implements JustinBleFacade {

    private static final String TAG = "JustinBle";
    /**
     * Used twice: 10 s to find a lock, then a fresh 10 s from discovery until the answer arrives.
     */
    static final long TIMEOUT_MS = 10_000L;

    private static final UUID SERVICE = UUID.fromString(BleUuids.SERVICE_UUID);
    private static final UUID RX = UUID.fromString(BleUuids.RX_CHARACTERISTIC_UUID);
    private static final UUID TX = UUID.fromString(BleUuids.TX_CHARACTERISTIC_UUID);
    private static final UUID CLIENT_CONFIG = UUID.fromString(BleUuids.CLIENT_CONFIG_DESCRIPTOR_UUID);

    private final Context context;
    /**
     * The main-looper handler only schedules the timeout, so a timeout failure is reported on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the running opening, or null. It is read and written only under this object's lock, by
     * startOpening and finished.
     */
    private Opening current;

    public JustinBle(final Context context) {
        // Only the application context is kept, so this instance holds no reference to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public synchronized void startOpening(final MobileKey mobileKey, final IJustinBleResultAndDiscoverCallbacks callbacks) {
        // A second request while one is running fails at once through its own callbacks and leaves
        // the running opening untouched.
        if (current != null) {
            callbacks.onFailure(new JustinException(JustinException.COMMAND_ALREADY_RUNNING_ERROR, "Another opening is running"));
            return;
        }
        // The remaining checks run in order: adapter, permission, enabled state, scanner. Each one
        // fails synchronously on the caller's thread without setting current.
        final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            callbacks.onFailure(new JustinException(JustinException.BLUETOOTH_NOT_SUPPORTED_ERROR, "No Bluetooth adapter"));
            return;
        }
        if (!hasScanPermission()) {
            callbacks.onFailure(new JustinException(JustinException.COARSE_LOCATION_PERMISSION_DENIED_ERROR, "Scan permission denied"));
            return;
        }
        if (!adapter.isEnabled()) {
            callbacks.onFailure(new JustinException(JustinException.BLUETOOTH_FEATURE_NOT_ENABLED_ERROR, "Bluetooth is off"));
            return;
        }
        final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callbacks.onFailure(new JustinException(JustinException.BLUETOOTH_NOT_INITIALIZED_ERROR, "No LE scanner"));
            return;
        }
        current = new Opening(mobileKey, callbacks, scanner);
        current.start();
    }

    private boolean hasScanPermission() {
        // From Android 12 both the scan and connect permissions are needed; earlier versions can
        // scan with either location permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return granted(Manifest.permission.BLUETOOTH_SCAN) && granted(Manifest.permission.BLUETOOTH_CONNECT);
        }
        return granted(Manifest.permission.ACCESS_COARSE_LOCATION) || granted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean granted(final String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private synchronized void finished(final Opening opening) {
        // The identity check means only the opening that holds the slot can free it.
        if (current == opening) {
            current = null;
        }
    }

    /** One opening: scan, connect, write the key, wait for the answer. */
    private final class Opening extends BluetoothGattCallback {
        private final MobileKey key;
        private final IJustinBleResultAndDiscoverCallbacks callbacks;
        private final BluetoothLeScanner scanner;
        /**
         * Before discovery gatt is null, so the timeout means no lock was found; after discovery
         * it means the lock did not finish answering.
         */
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                fail(new JustinException(gatt == null ? JustinException.NO_PERIPHERAL_FOUND_ERROR
                        : JustinException.COMMUNICATION_ERROR, gatt == null ? "No lock found" : "Lock did not answer"));
            }
        };
        private final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(final int callbackType, final ScanResult result) {
                // Every matching advertisement arrives here, and found keeps only the first one.
                found(result.getDevice());
            }

            @Override
            public void onScanFailed(final int errorCode) {
                fail(new JustinException(JustinException.BLUETOOTH_NOT_INITIALIZED_ERROR, "Scan failed: " + errorCode));
            }
        };
        /**
         * Set once in found and closed in end; a non-null value marks that a lock was found.
         */
        private BluetoothGatt gatt;
        /**
         * Tracks whether the scan is still running, so the scanner is stopped only once.
         */
        private boolean scanning;
        /**
         * Set once by end under this object's lock; it stops a second success or failure from
         * being reported.
         */
        private boolean done;

        Opening(final MobileKey key, final IJustinBleResultAndDiscoverCallbacks callbacks, final BluetoothLeScanner scanner) {
            this.key = key;
            this.callbacks = callbacks;
            this.scanner = scanner;
        }

        void start() {
            final ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE)).build();
            final ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // The timer is armed before scanning starts, so a scan that never reports anything
            // still ends in time.
            handler.postDelayed(timeout, TIMEOUT_MS);
            scanning = true;
            scanner.startScan(Collections.singletonList(filter), settings, scanCallback);
        }

        private synchronized void found(final BluetoothDevice device) {
            // Synchronized together with this check so two quick scan results cannot both connect,
            // and any result after the end is dropped.
            if (done || gatt != null) {
                return;
            }
            stopScan();
            handler.removeCallbacks(timeout);
            // Restarting the timer gives connection, discovery, key write and answer their own 10
            // s.
            handler.postDelayed(timeout, TIMEOUT_MS);
            callbacks.onPeripheralFound();
            // autoConnect false makes a direct connection attempt now, and this Opening receives
            // every GATT event.
            gatt = device.connectGatt(context, false, this);
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            // A successful connection moves on to discovery and a disconnect at any stage fails
            // the opening. A connection reported with an error status is left to the timeout.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!g.discoverServices()) {
                    fail(new JustinException(JustinException.BLUETOOTH_SERVICE_NOT_FOUND_ERROR, "Service discovery failed"));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                fail(new JustinException(JustinException.COMMUNICATION_ERROR, "Lock disconnected, status " + status));
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            final BluetoothGattService service = g.getService(SERVICE);
            final BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(TX);
            // Both TX and RX must exist; when the service is null, tx is null and the RX lookup is
            // skipped.
            if (tx == null || service.getCharacteristic(RX) == null) {
                fail(new JustinException(JustinException.BLUETOOTH_SERVICE_NOT_FOUND_ERROR, "Lock service not found"));
                return;
            }
            // Notifications are enabled locally first; a lock without the client configuration
            // descriptor gets the key immediately.
            g.setCharacteristicNotification(tx, true);
            final BluetoothGattDescriptor config = tx.getDescriptor(CLIENT_CONFIG);
            if (config == null) {
                writeKey(g);
                return;
            }
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Android runs one GATT operation at a time, so the key is written in
            // onDescriptorWrite rather than here.
            if (!g.writeDescriptor(config)) {
                fail(new JustinException(JustinException.COMMUNICATION_ERROR, "Could not enable notifications"));
            }
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(new JustinException(JustinException.COMMUNICATION_ERROR, "Notification setup failed: " + status));
                return;
            }
            writeKey(g);
        }

        private void writeKey(final BluetoothGatt g) {
            final BluetoothGattCharacteristic rx = g.getService(SERVICE).getCharacteristic(RX);
            rx.setValue(key.getData());
            // The default write type asks for a response, and onCharacteristicWrite reports its
            // status.
            rx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            if (!g.writeCharacteristic(rx)) {
                fail(new JustinException(JustinException.COMMUNICATION_ERROR, "Key write failed"));
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final int status) {
            // A successful write does nothing more here; the outcome arrives as a TX notification.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(new JustinException(JustinException.COMMUNICATION_ERROR, "Key write failed: " + status));
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
            if (!TX.equals(characteristic.getUuid())) {
                return;
            }
            final byte[] answer = characteristic.getValue();
            if (answer == null || answer.length == 0) {
                fail(new JustinException(JustinException.COMMUNICATION_ERROR, "Empty answer"));
                return;
            }
            // Only the first byte is used, read as unsigned: 0xF0 gives 240, not -16.
            final Result result = new Result(answer[0] & 0xff);
            // An answer that arrives after a timeout or failure is dropped, because end() then
            // returns false.
            if (end()) {
                callbacks.onSuccess(result);
            }
        }

        private void fail(final JustinException e) {
            // Only the call that actually ends the opening logs and reports; later failures, such
            // as the disconnect that cleanup causes, are ignored.
            if (end()) {
                Log.w(TAG, "Opening failed: " + e.getMessage());
                callbacks.onFailure(e);
            }
        }

        /** Ends the opening once; false if it had already ended. */
        private boolean end() {
            // Only the done flag is set under the lock, and the cleanup after it runs exactly
            // once.
            synchronized (this) {
                if (done) {
                    return false;
                }
                done = true;
            }
            handler.removeCallbacks(timeout);
            stopScan();
            // Disconnect and close release the GATT client; close also stops any further events to
            // this callback.
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
            // The slot is freed before the caller hears the outcome, so a callback can start the
            // next opening immediately.
            finished(this);
            return true;
        }

        private void stopScan() {
            // Lets both found and end call this method while the scanner is stopped only once.
            if (scanning) {
                scanning = false;
                scanner.stopScan(scanCallback);
            }
        }
    }
}
