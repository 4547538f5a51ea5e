// Stand-in for a Bluetooth LE lock (a GATT peripheral) under Robolectric's Bluetooth shadows: it advertises a
// service, accepts a connection, and answers each write on its write characteristic with a notification
// computed by the lock's own logic (a Responder).
package standin.locks;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class BleLock {

    /** The lock's logic: the answer (sent as a notification) to bytes written to it, or null for none. */
    public interface Responder {
        byte[] onWrite(byte[] written);
    }

    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String address;
    private final UUID service;
    private final UUID writeCharacteristic;
    private final UUID notifyCharacteristic;
    private final Responder responder;
    private final List<byte[]> written = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private byte[] manufacturerData;
    private int manufacturerId;
    private int rssi = -50;

    public BleLock(String address, UUID service, UUID writeCharacteristic, UUID notifyCharacteristic, Responder responder) {
        this.address = address;
        this.service = service;
        this.writeCharacteristic = writeCharacteristic;
        this.notifyCharacteristic = notifyCharacteristic;
        this.responder = responder;
    }

    public BleLock withManufacturerData(int id, byte[] data) {
        manufacturerId = id;
        manufacturerData = data;
        return this;
    }

    public BleLock withRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    /** Turns the phone's Bluetooth on and starts advertising: scans started from now on see the lock. */
    public BluetoothDevice powerOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setGattConnectionInterceptor(this::accept);
        // The lock is advertised once, as one scan result carrying the RSSI and timestamp of this
        // call. A later withRssi does not change what scans see, unlike a real lock that keeps
        // advertising.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), rssi, SystemClock.elapsedRealtimeNanos()));
        return device;
    }

    /** Everything written to the lock, in order. */
    public List<byte[]> written() {
        return written;
    }

    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        out.write(17);
        out.write(0x07);
        out.write(uuid.array(), 0, 16);
        if (manufacturerData != null) {
            out.write(manufacturerData.length + 3);
            out.write(0xff);
            out.write(manufacturerId & 0xff);
            out.write((manufacturerId >> 8) & 0xff);
            out.write(manufacturerData, 0, manufacturerData.length);
        }
        return out.toByteArray();
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic in = new BluetoothGattCharacteristic(writeCharacteristic,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        gattService.addCharacteristic(in);
        BluetoothGattCharacteristic out = in;
        if (!notifyCharacteristic.equals(writeCharacteristic)) {
            out = new BluetoothGattCharacteristic(notifyCharacteristic,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            gattService.addCharacteristic(out);
        }
        out.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(gattService);
        shadowGatt.allowCharacteristicNotification(out);
        BluetoothGattCharacteristic notify = out;
        BluetoothGattCallback app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Relay(app, notify));
        main.post(() -> shadowGatt.notifyConnection(address));
    }

    /** Passes the phone's GATT events on and answers writes to the lock's write characteristic. */
    private final class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;

        Relay(BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (!writeCharacteristic.equals(characteristic.getUuid())) {
                return;
            }
            byte[] value = characteristic.getValue().clone();
            written.add(value);
            byte[] answer = responder.onWrite(value);
            if (answer != null) {
                // The answer is notified whether or not the app enabled notifications. A real GATT
                // peripheral notifies only after the client has written the client configuration
                // descriptor.
                main.post(() -> {
                    notify.setValue(answer);
                    app.onCharacteristicChanged(gatt, notify);
                });
            }
        }
    }
}
